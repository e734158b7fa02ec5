/*
 * Builds one Mapping per entity class by reflection on first request and keeps it in a concurrent
 * map. Every accessor goes through getMapping, so no explicit registration is needed. GeliDao uses
 * the column setters for SQL and row mapping, the property setters for the second-level cache and
 * field lookups, and the key field and column for ids. The columns keep declared field order,
 * which fixes the column order of inserts and updates.
 */
package org.ralberex.dao;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;

/**
 * Maps entity classes to tables: a column is a non-static field with a getter and a setter, less the
 * fields marked @Transient; its name is the field name or the one @Column gives.
 */
public class GeliOrm {
	final String tablePrefix;
	final Map<Class, Mapping> mappings = new ConcurrentHashMap<Class, Mapping>();

	public GeliOrm(String tablePrefix) {
		this.tablePrefix = tablePrefix;
	}

	static class Mapping {
		String tableName;
		Field keyField;
		String keyColumn;
		Method display;
		/** field name to setter, for every field with a getter and a setter */
		final Map<String, ValueSetter> properties = new LinkedHashMap<String, ValueSetter>();
		/** column name to setter */
		final Map<String, ValueSetter> columns = new LinkedHashMap<String, ValueSetter>();
	}

	public void registerEntity(Class type) {
		Mapping mapping = new Mapping();
		Entity entity = (Entity) type.getAnnotation(Entity.class);
		mapping.tableName = tablePrefix + entity.tableName();
		for (Field field : type.getDeclaredFields()) {
			// A field counts only if a bean property of the same name has both a read and a write
			// method.
			PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(type, field.getName());
			if (Modifier.isStatic(field.getModifiers()) || pd == null || pd.getReadMethod() == null || pd.getWriteMethod() == null) {
				continue;
			}
			ValueSetter setter = new ValueSetter(new ValueGetter(field, pd.getReadMethod()), pd.getWriteMethod());
			mapping.properties.put(field.getName(), setter);
			Column column = field.getAnnotation(Column.class);
			String columnName = column == null ? field.getName() : column.name();
			// The @Id check runs before the @Transient check. A transient field stays in
			// properties, where it can be read and cached, but not in columns, so SQL never
			// touches it.
			if (field.isAnnotationPresent(Id.class)) {
				mapping.keyField = field;
				mapping.keyColumn = columnName;
			}
			if (!field.isAnnotationPresent(Transient.class)) {
				mapping.columns.put(columnName, setter);
			}
		}
		// getMethods also returns inherited public methods; when several carry @Display, the last
		// one met is kept.
		for (Method method : type.getMethods()) {
			if (method.isAnnotationPresent(Display.class)) {
				mapping.display = method;
			}
		}
		mappings.put(type, mapping);
	}

	/**
	 * Registers on first use, so any accessor works on a class that was never registered
	 * explicitly.
	 */
	Mapping getMapping(Class type) {
		if (!mappings.containsKey(type)) {
			registerEntity(type);
		}
		return mappings.get(type);
	}

	/** column name to setter, in field order */
	Map<String, ValueSetter> getColumnSetters(Class type) {
		return getMapping(type).columns;
	}

	/** field name to setter, for every field with a getter and a setter */
	Map<String, ValueSetter> getPropertySetters(Class type) {
		return getMapping(type).properties;
	}

	public String getTableName(Class type) {
		return getMapping(type).tableName;
	}

	public String getKeyField(Class type) {
		return getMapping(type).keyField.getName();
	}

	public String getKeyColumn(Class type) {
		return getMapping(type).keyColumn;
	}

	public Class getObjectIdType(Class type) {
		return getMapping(type).keyField.getType();
	}

	/**
	 * Reads the key through its getter, e.g. a GeliUser with userId 5 gives the boxed Long 5.
	 */
	public Object getObjectId(Object entity) {
		return getFieldGetter(entity.getClass(), getKeyField(entity.getClass())).get(entity);
	}

	/**
	 * A new map of column name to Java type in field order; the caller may change it.
	 */
	public Map<String, Class> getColumnDefine(Class type) {
		Map<String, Class> define = new LinkedHashMap<String, Class>();
		for (Map.Entry<String, ValueSetter> column : getColumnSetters(type).entrySet()) {
			define.put(column.getKey(), column.getValue().getFieldType());
		}
		return define;
	}

	/**
	 * Gives null for an unmapped field instead of throwing.
	 */
	public ValueGetter getFieldGetter(Class type, String field) {
		ValueSetter setter = getFieldSetter(type, field);
		return setter == null ? null : setter.getGetter();
	}

	public ValueSetter getFieldSetter(Class type, String field) {
		return getPropertySetters(type).get(field);
	}

	public Object getDisplay(Object entity) {
		Method display = getMapping(entity.getClass()).display;
		try {
			return display == null ? null : display.invoke(entity);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public boolean isFieldNotCreate(Class type, String field) {
		return isMarked(type, field, NotCreate.class);
	}

	public boolean isFieldNotUpdate(Class type, String field) {
		return isMarked(type, field, NotUpdate.class);
	}

	/** the annotation on the type or on that field */
	boolean isMarked(Class type, String field, Class<? extends Annotation> marker) {
		ValueSetter setter = getFieldSetter(type, field);
		return type.isAnnotationPresent(marker) || (setter != null && setter.getter.field.isAnnotationPresent(marker));
	}

	/**
	 * The audit lookups use fixed field names and give null when the class has no such property.
	 */
	public ValueSetter getCreateAtSetter(Class type) {
		return getFieldSetter(type, "createAt");
	}

	public ValueSetter getCreateByIdSetter(Class type) {
		return getFieldSetter(type, "createBy");
	}

	public ValueSetter getUpdateAtSetter(Class type) {
		return getFieldSetter(type, "updateAt");
	}

	public ValueSetter getUpdateByIdSetter(Class type) {
		return getFieldSetter(type, "updateBy");
	}
}
