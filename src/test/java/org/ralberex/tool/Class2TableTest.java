/*
 * Checks the SQL text that Class2Table builds: create-table statements for each dialect, and
 * alter-table statements from syncTableSql that add only the columns missing from a given list of
 * existing ones.
 */
package org.ralberex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.ralberex.auth.entity.GeliFunction;
import org.ralberex.dao.GeliOrm;
import org.ralberex.log.entity.GeliLog;

public class Class2TableTest {

	@Test
	public void tableSqlForMySqlAndOracle() {
		// The prefix t_ goes in front of the table name. Only the key column is not null, and on
		// MySQL it is bigint unsigned while the other long column is plain bigint.
		assertEquals("create table t_gl_log (\n  logId bigint unsigned not null,\n  userId bigint,\n  ip varchar(255),\n"
				+ "  logAt datetime,\n  uri varchar(255),\n  query_ varchar(255),\n  primary key (logId)\n) engine=innodb default charset=gbk;",
				Class2Table.getTableSql(GeliLog.class, "t_", "MySQL"));
		// Oracle maps the same fields to number(19,0), varchar2(255) and date, names the key
		// constraint pk_ plus the table name, and adds no engine clause.
		assertEquals("create table gl_log (\n  logId number(19,0) not null,\n  userId number(19,0),\n  ip varchar2(255),\n"
				+ "  logAt date,\n  uri varchar2(255),\n  query_ varchar2(255),\n  constraint pk_gl_log  primary key (logId)\n);",
				Class2Table.getTableSql(GeliLog.class, "", "Oracle"));
		// A String key comes out as varchar(255) not null, with no unsigned.
		assertEquals("create table gl_function (\n  functionId varchar(255) not null,\n  name varchar(255),\n  primary key (functionId)\n"
				+ ") engine=innodb default charset=gbk;", Class2Table.getTableSql(GeliFunction.class, "", "MySQL"));
	}

	@Test
	public void syncAddsOnlyMissingColumns() {
		GeliOrm orm = new GeliOrm("");
		// Four of the six columns exist, so uri and query_ are added, in the same order as in the
		// create statement.
		assertEquals("alter table gl_log add column uri varchar(255), add column query_ varchar(255);",
				Class2Table.syncTableSql(GeliLog.class, "gl_log", "MySQL", orm, Arrays.asList("logId", "userId", "ip", "logAt")));
		assertEquals("alter table gl_log add (uri varchar2(255),query_ varchar2(255));",
				Class2Table.syncTableSql(GeliLog.class, "gl_log", "Oracle", orm, Arrays.asList("logId", "userId", "ip", "logAt")));
		// When no column is missing the result is null, not an empty statement.
		assertNull(Class2Table.syncTableSql(GeliLog.class, "gl_log", "MySQL", orm, Arrays.asList("logId", "userId", "ip", "logAt", "uri", "query_")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void syncRefusesAnEmptyList() {
		Class2Table.syncTableSql(GeliLog.class, "gl_log", "MySQL", new GeliOrm(""), Collections.<String>emptyList());
	}
}
