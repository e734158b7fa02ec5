/*
 * Declares rewriting an SQL string for a given page number and page size.
 */
package org.ralberex.dao;

public interface SqlPageBuilder {
	String buildPageSql(String sql, int pageNo, int pageSize);
}
