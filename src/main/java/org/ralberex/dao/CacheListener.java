/*
 * Declares callbacks for a key being read or updated, plus an end signal.
 */
package org.ralberex.dao;

public interface CacheListener {
	void read(String key);
	
	void update(String key);
	
	void end();
}
