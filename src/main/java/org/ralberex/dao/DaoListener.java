/*
 * Declares a callback for entity lifecycle events, bound to one entity class.
 */
package org.ralberex.dao;

public interface DaoListener {
	enum Event {
		PreCreate,
		PostCreate,
		
		PostSelect,
		
		PreUpdate,
		
		PostUpdate,
		
		PreDelete,
		
		PostDelete
	}
	
	Class getEntityType();
	
	void onEvent(Event event, Object entity);
}
