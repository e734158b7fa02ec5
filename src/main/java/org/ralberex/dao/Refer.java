/*
 * Field annotation naming a referenced class and a field path, with suggest false unless set;
 * GeliLog's userId points at GeliUser through user.userId.
 */
package org.ralberex.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Refer {
	Class type();
	String fieldPath();
	boolean suggest() default false;
}
