/*
 * Turns entity objects into SQL on a JdbcTemplate and back, using GeliOrm for table, key and
 * column names and ValueSetter reflection for field access. list and read map rows through
 * EntityMapper, which fires PostSelect for each row, and find puts caches in front of read. Each
 * write first refuses a type carrying NotCreate, NotUpdate or NotDelete, fires the Pre event, runs
 * the SQL, evicts the table:id key and then fires the Post event. The data source, orm, id
 * generator, both caches and the cache listener must be set through the setters before the methods
 * that use them.
 */
package org.ralberex.dao;

import java.lang.annotation.Annotation;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.ralberex.dao.DaoListener.Event;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.StringUtils;

/**
 * Entity access on a JdbcTemplate, with table and column names from GeliOrm. find reads through the
 * first-level cache, then the second-level cache (for an @Entity with secondLevelCache), then the
 * database; create, update and delete evict the entity from both.
 */
public class GeliDao {
	JdbcTemplate jdbcTemplate;
	GeliOrm orm;
	IdGenerator idGenerator;
	CacheFirstLevel cacheFirstLevel;
	CacheSecondLevel cacheSecondLevel;
	CacheListener cacheListener;
	/**
	 * One GeliDaoListener per entity class. fire looks it up by the entity's exact runtime class,
	 * so a listener registered under a superclass is not reached for its subclasses.
	 */
	final Map<Class, GeliDaoListener> daoListeners = new ConcurrentHashMap<Class, GeliDaoListener>();

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public void setOrm(GeliOrm orm) {
		this.orm = orm;
	}

	public void setIdGenerator(IdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

	public void setCacheFirstLevel(CacheFirstLevel cacheFirstLevel) {
		this.cacheFirstLevel = cacheFirstLevel;
	}

	public void setCacheSecondLevel(CacheSecondLevel cacheSecondLevel) {
		this.cacheSecondLevel = cacheSecondLevel;
	}

	public void setCacheListener(CacheListener cacheListener) {
		this.cacheListener = cacheListener;
	}

	/**
	 * Each listener joins the GeliDaoListener of its entity type, where the newest runs first.
	 */
	public void setDaoListeners(List<DaoListener> listeners) {
		for (DaoListener listener : listeners) {
			getDaoListener(listener.getEntityType()).addListener(listener);
		}
	}

	/**
	 * Creates and stores an empty listener when none exists, so fire always has a target, even for
	 * types that no DaoListener names.
	 */
	GeliDaoListener getDaoListener(Class type) {
		GeliDaoListener listener = daoListeners.get(type);
		if (listener == null) {
			listener = new GeliDaoListener(type);
			daoListeners.put(type, listener);
		}
		return listener;
	}

	/**
	 * The query must yield exactly one numeric value; queryForObject throws on zero or several
	 * rows.
	 */
	public int count(String sql, Object... params) {
		return jdbcTemplate.queryForObject(sql, Integer.class, params);
	}

	public <T> List<T> list(Class<T> type, String sql, Object... params) {
		return jdbcTemplate.query(sql, new EntityMapper<T>(type), params);
	}

	/**
	 * The key is table plus id, e.g. gl_role:7. A first-level hit returns that same instance. A
	 * second-level hit builds a new entity from the cached map. A miss calls read, which throws
	 * EmptyResultDataAccessException when no row exists, so nothing is cached then.
	 */
	public <T> T find(Class<T> type, Object id) {
		String key = cacheKey(type, id);
		T entity = (T) cacheFirstLevel.get(key);
		if (entity != null) {
			return entity;
		}
		boolean secondLevel = isSecondLevelCached(type);
		if (secondLevel) {
			// Each second-level call is bracketed by read or update and then end; end sits in
			// finally, so it runs even when the cache throws.
			cacheListener.read(key);
			try {
				Map<String, Object> values = (Map<String, Object>) cacheSecondLevel.get(key);
				if (values != null) {
					entity = newEntity(type);
					for (Map.Entry<String, Object> value : values.entrySet()) {
						// The cached map's keys are field names from getPropertySetters, not
						// column names, so getFieldSetter resolves each of them.
						orm.getFieldSetter(type, value.getKey()).setValue(entity, value.getValue());
					}
				}
			} finally {
				cacheListener.end();
			}
		}
		if (entity == null) {
			entity = read(type, id);
			if (secondLevel) {
				Map<String, Object> values = new HashMap<String, Object>();
				// The map is built from properties rather than columns, so @Transient fields are
				// cached as well, unless their annotation sets cache to false.
				for (Map.Entry<String, ValueSetter> property : orm.getPropertySetters(type).entrySet()) {
					Transient trans = property.getValue().getter.field.getAnnotation(Transient.class);
					if (trans == null || trans.cache()) {
						values.put(property.getKey(), property.getValue().getGetter().get(entity));
					}
				}
				cacheListener.update(key);
				try {
					cacheSecondLevel.set(key, values);
				} finally {
					cacheListener.end();
				}
			}
		}
		// Fresh reads and second-level hits both land here, so later finds under the same key get
		// this same instance.
		cacheFirstLevel.set(key, entity);
		return entity;
	}

	/**
	 * The row straight from the database, past the caches.
	 */
	public <T> T read(Class<T> type, Object id) {
		// Table and key column come from GeliOrm; only the id is bound as a parameter.
		String sql = "select * from " + orm.getTableName(type) + " where " + orm.getKeyColumn(type) + " = ?";
		return jdbcTemplate.queryForObject(sql, new EntityMapper<T>(type), id);
	}

	/**
	 * Inserts the entity; a long key that is 0 is first given an id from the IdGenerator.
	 */
	public Object create(Object entity) {
		Class type = entity.getClass();
		refuse(type, NotCreate.class);
		ValueSetter key = orm.getFieldSetter(type, orm.getKeyField(type));
		// Only a primitive long key equal to 0 is generated; other key types must be set by the
		// caller. E.g. with GeliIdGenerator and a table whose highest id is 41, the entity gets
		// 42.
		if (key.getFieldType() == long.class && 0L == (Long) key.getGetter().get(entity)) {
			key.setValue(entity, idGenerator.generate(orm.getTableName(type), orm.getKeyColumn(type)));
		}
		// PreCreate runs after the key is set, so listeners see the final id, and before column
		// values are read, so values the listeners set are inserted.
		fire(Event.PreCreate, entity);
		List<String> columns = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<String, ValueSetter> column : orm.getColumnSetters(type).entrySet()) {
			// Columns whose field carries NotCreate are skipped in both lists, keeping names and
			// parameters in step.
			if (!orm.isFieldNotCreate(type, column.getValue().getter.field.getName())) {
				columns.add(column.getKey());
				params.add(column.getValue().getGetter().get(entity));
			}
		}
		// One placeholder per kept column, e.g. two columns give "(a, b) values (?, ?)".
		jdbcTemplate.update("insert into " + orm.getTableName(type) + " (" + StringUtils.collectionToCommaDelimitedString(columns)
				+ ") values (" + StringUtils.collectionToCommaDelimitedString(Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
		// The id is read back after the insert, so it is the generated one, and any stale cache
		// entry under it is dropped before PostCreate.
		Object id = orm.getObjectId(entity);
		evict(type, id);
		fire(Event.PostCreate, entity);
		return id;
	}

	public void update(Object entity) {
		Class type = entity.getClass();
		refuse(type, NotUpdate.class);
		fire(Event.PreUpdate, entity);
		StringBuilder sql = new StringBuilder("update ").append(orm.getTableName(type)).append(" set ");
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<String, ValueSetter> column : orm.getColumnSetters(type).entrySet()) {
			String field = column.getValue().getter.field.getName();
			// The key column never appears in the set clause; it only binds the where clause.
			if (!field.equals(orm.getKeyField(type)) && !orm.isFieldNotUpdate(type, field)) {
				sql.append(column.getKey()).append(" = ?, ");
				params.add(column.getValue().getGetter().get(entity));
			}
		}
		// Removes the trailing ", " left after the last assignment.
		sql.setLength(sql.length() - 2);
		sql.append(" where ").append(orm.getKeyColumn(type)).append(" = ?");
		Object id = orm.getObjectId(entity);
		// The id goes last, matching the where placeholder appended after the set list.
		params.add(id);
		jdbcTemplate.update(sql.toString(), params.toArray());
		evict(type, id);
		fire(Event.PostUpdate, entity);
	}

	/**
	 * The row is chosen by the id argument; the entity supplies only the type and the object
	 * handed to the listeners.
	 */
	public void delete(Object entity, Object id) {
		Class type = entity.getClass();
		refuse(type, NotDelete.class);
		fire(Event.PreDelete, entity);
		jdbcTemplate.update("delete from " + orm.getTableName(type) + " where " + orm.getKeyColumn(type) + " = ?", id);
		evict(type, id);
		fire(Event.PostDelete, entity);
	}

	/**
	 * Throws before any event fires or any SQL runs; GeliDaoTest expects this for GeliLog on all
	 * three writes.
	 */
	void refuse(Class type, Class<? extends Annotation> not) {
		if (type.isAnnotationPresent(not)) {
			throw new UnsupportedOperationException(type.getName() + " is @" + not.getSimpleName());
		}
	}

	void fire(Event event, Object entity) {
		getDaoListener(entity.getClass()).onEvent(event, entity);
	}

	boolean isSecondLevelCached(Class type) {
		// The type must carry @Entity; secondLevelCache defaults to true.
		return ((Entity) type.getAnnotation(Entity.class)).secondLevelCache();
	}

	/**
	 * E.g. table gl_role and id 7 give gl_role:7; the tests build this same key to inspect the
	 * second-level cache.
	 */
	String cacheKey(Class type, Object id) {
		return orm.getTableName(type) + ":" + id;
	}

	/**
	 * The first-level entry is removed directly; the second-level removal is bracketed by the
	 * listener as an update.
	 */
	void evict(Class type, Object id) {
		String key = cacheKey(type, id);
		cacheFirstLevel.delete(key);
		if (isSecondLevelCached(type)) {
			cacheListener.update(key);
			try {
				cacheSecondLevel.delete(key);
			} finally {
				cacheListener.end();
			}
		}
	}

	/**
	 * Needs an accessible no-argument constructor; any reflective failure is rethrown unchecked.
	 */
	static <T> T newEntity(Class<T> type) {
		try {
			return type.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * An inner class, so each mapper uses this DAO's orm and listeners.
	 */
	class EntityMapper<T> implements RowMapper<T> {
		final Class<T> type;

		EntityMapper(Class<T> type) {
			this.type = type;
		}

		@Override
		public T mapRow(ResultSet rs, int rowNum) throws SQLException {
			T entity = newEntity(type);
			for (Map.Entry<String, ValueSetter> column : orm.getColumnSetters(type).entrySet()) {
				// Every mapped column must be in the result set, or findColumn throws. The value
				// is fetched as the field's type, and SQL NULL leaves the field at its default.
				Object value = JdbcUtils.getResultSetValue(rs, rs.findColumn(column.getKey()), column.getValue().getFieldType());
				if (value != null) {
					column.getValue().setValue(entity, value);
				}
			}
			// Fires for every mapped row, including find's cache misses, but not for entities
			// rebuilt from the second-level cache.
			fire(Event.PostSelect, entity);
			return entity;
		}
	}
}
