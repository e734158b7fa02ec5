/*
 * Declares a string-keyed object store that can also read several keys in one call.
 */
package org.ralberex.dao;

public interface CacheSecondLevel {
	Object get(String key);
	
	Object[] gets(String[] keys);
	
	void set(String key, Object value);
	
	void delete(String key);
}
