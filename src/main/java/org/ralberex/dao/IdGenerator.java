/*
 * Declares producing a long value for a table and column, optionally with a step.
 */
package org.ralberex.dao;

public interface IdGenerator {
	long generate(String table, String column);
	
	long generate(String table, String column, int step);
}
