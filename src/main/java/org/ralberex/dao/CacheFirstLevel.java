/*
 * Declares a string-keyed object store: read, write and remove by key.
 */
package org.ralberex.dao;

public interface CacheFirstLevel {
	Object get(String key);
	
	void set(String key, Object value);
	
	void delete(String key);
}
