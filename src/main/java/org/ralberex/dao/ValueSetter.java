/*
 * Pairs a setter with the ValueGetter of the same field, so one object from GeliOrm writes values
 * and also gives the field's type and getter; reflective failures become RuntimeExceptions.
 */
package org.ralberex.dao;

import java.lang.reflect.Method;

/**
 * Writes one field of an entity through its setter.
 */
public class ValueSetter {
	final ValueGetter getter;
	final Method method;

	ValueSetter(ValueGetter getter, Method method) {
		this.getter = getter;
		this.method = method;
	}

	public void setValue(Object entity, Object value) {
		try {
			method.invoke(entity, value);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public ValueGetter getGetter() {
		return getter;
	}

	public Class getFieldType() {
		return getter.field.getType();
	}
}
