/*
 * Hands out ids per table.column. The first call queries max(column), or 0 for an empty table, and
 * later calls add step to the value kept in memory. E.g. a max of 41 with step 1 gives 42, then
 * 43; generate is synchronized, so concurrent callers each get a distinct value.
 */
package org.ralberex.dao;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Ids held in memory per table and column, starting after the highest id already in the table.
 */
public class GeliIdGenerator implements IdGenerator {
	JdbcTemplate jdbcTemplate;
	final Map<String, Long> lastIds = new HashMap<String, Long>();

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public long generate(String table, String column) {
		return generate(table, column, 1);
	}

	@Override
	public synchronized long generate(String table, String column, int step) {
		String key = table + "." + column;
		Long last = lastIds.get(key);
		if (last == null) {
			last = jdbcTemplate.queryForObject("select coalesce(max(" + column + "), 0) from " + table, Long.class);
		}
		lastIds.put(key, last + step);
		return last + step;
	}
}
