/*
 * Passes entity lifecycle events for one entity class to its added listeners, then fills audit
 * fields, but only when the current environment holds a request. On PreCreate it stamps a creation
 * time if none is set and sets the current user's id as creator; on PreUpdate it overwrites the
 * update time and updater id. Each field is touched only when the GeliOrm bean yields a setter for
 * it, and other events stop after the listeners.
 */
package org.ralberex.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ralberex.auth.entity.GeliSession;
import org.ralberex.auth.entity.GeliUser;
import org.ralberex.web.Env;
import org.ralberex.web.EnvUtils;
import org.springframework.util.StringUtils;

public class GeliDaoListener implements DaoListener {
	Class entityType;
	List<DaoListener> listenerList = new ArrayList<DaoListener>();
	public GeliDaoListener(Class entityType) {
		this.entityType = entityType;
	}
	public void addListener(DaoListener listener) {
		listenerList.add(listener);
	}
	@Override
	public Class getEntityType() {
		return entityType;
	}
	@Override
	public void onEvent(Event event, Object entity) {
		// Runs from the end, so the listener added last is called first, and all of them run even
		// outside a request.
		for(int i = listenerList.size() - 1; i > -1; i--) {
			listenerList.get(i).onEvent(event, entity);
		}
		Env env = EnvUtils.getEnv();
		
		if(env.getRequest() == null) {//Only handle events raised within a request.
			return;
		}
		
		GeliOrm geliOrm = env.getBean(GeliOrm.class);
		switch(event) {
			case PreCreate:{
				ValueSetter createAtSetter = geliOrm.getCreateAtSetter(entityType);
				if(createAtSetter != null && createAtSetter.getGetter().get(entity) == null) {
					createAtSetter.setValue(entity, new Date());
				}
				
				ValueSetter createByIdSetter = geliOrm.getCreateByIdSetter(entityType);
				GeliUser user = GeliSession.getCurrentUser();
				if(createByIdSetter != null && user != null) {
					Object id = createByIdSetter.getGetter().get(entity);
					// A null id, a numeric zero or an empty string counts as unset, so a long left
					// at 0 still gets the user; any other value is kept.
					if(id == null) {
						createByIdSetter.setValue(entity, user.getUserId());
					} else if(id instanceof Number && ((Number)id).longValue() == 0) {
						createByIdSetter.setValue(entity, user.getUserId());
					} else if(id instanceof String && StringUtils.isEmpty(id)) {
						createByIdSetter.setValue(entity, user.getUserId());
					}
				}
				break;
			}
		    case PreUpdate:{
				ValueSetter updateAtSetter = geliOrm.getUpdateAtSetter(entityType);
				// Unlike creation, an update stamps over whatever value was there.
				if(updateAtSetter != null) {
					updateAtSetter.setValue(entity, new Date());
				}
				ValueSetter updateByIdSetter = geliOrm.getUpdateByIdSetter(entityType);
				GeliUser user = GeliSession.getCurrentUser();
				if(updateByIdSetter != null && user != null) {
					updateByIdSetter.setValue(entity, user.getUserId());
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	
}
