package org.ralberex.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime marker of an entity type and its table; secondLevelCache says whether found entities go
 * to the second-level cache.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Entity {
	// This is the name without GeliOrm's table prefix.
	String tableName();
	boolean logChange() default false;
	// Every entity is cached at the second level unless it sets this to false.
	boolean secondLevelCache() default true;
}
