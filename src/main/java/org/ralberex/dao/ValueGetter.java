package org.ralberex.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads one field of an entity through its getter; the field's @Refer tells what it refers to.
 */
public class ValueGetter {
	/**
	 * The field is kept for its type and annotations. The method is used for the value.
	 */
	final Field field;
	final Method method;

	ValueGetter(Field field, Method method) {
		this.field = field;
		this.method = method;
	}

	public Object get(Object entity) {
		try {
			// Checked reflection failures come out as RuntimeException.
			return method.invoke(entity);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public Method getMethod() {
		return method;
	}

	public Class getReferType() {
		Refer refer = field.getAnnotation(Refer.class);
		return refer == null ? null : refer.type();
	}

	public String getFieldPath() {
		Refer refer = field.getAnnotation(Refer.class);
		return refer == null ? null : refer.fieldPath();
	}
}
