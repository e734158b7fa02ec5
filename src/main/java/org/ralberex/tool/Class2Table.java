/*
 * Builds DDL text for an entity class, in Oracle syntax or, for any other database name, in MySQL
 * style. getTableSql registers the class on a new GeliOrm built with the table prefix and writes a
 * create table with every column in the orm's column map, a key column typed from the id type, and
 * a primary key clause. syncTableSql works on a GeliOrm passed in and writes an alter table that
 * adds only the columns not in the given list, or returns null when none are missing. Both map
 * non-key columns through javaType2SqlType.
 */
package org.ralberex.tool;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.ralberex.dao.GeliOrm;

public class Class2Table {
	public static String getTableSql(Class clazz, String tablePrefix, String databaseType) {
		GeliOrm orm = new GeliOrm(tablePrefix);
		orm.registerEntity(clazz);
		StringBuilder buf = new StringBuilder();
		buf.append("create table ");
		buf.append(orm.getTableName(clazz));
		buf.append(" (\n");
		// The map's key iteration order sets the order of the columns in the statement.
		Map<String, Class> columnDefine = orm.getColumnDefine(clazz);
		for (String column : columnDefine.keySet()) {
			buf.append("  ").append(column).append(' ');
			// The key column is always not null: a long key becomes number(19,0) or bigint
			// unsigned, any other key type becomes a 255-character string.
			if(column.equals(orm.getKeyColumn(clazz))) {
				if(orm.getObjectIdType(clazz) == long.class) {
					if(databaseType.equalsIgnoreCase("Oracle")) {
						buf.append("number(19,0) not null");
					} else {
						buf.append("bigint unsigned not null");
					}
				} else {
					if(databaseType.equalsIgnoreCase("Oracle")) {
						buf.append("varchar2(255) not null");
					} else {
						buf.append("varchar(255) not null");
					}
				}
			} else {
				buf.append(javaType2SqlType(columnDefine.get(column), databaseType));
			}
			// Every column line ends with a comma, which is valid only because the primary key
			// clause always follows.
			buf.append(",\n");
		}
		// Oracle names the key constraint pk_ plus the table name, e.g. constraint pk_t  primary
		// key (id) for table t; MySQL leaves it unnamed.
		if(databaseType.equalsIgnoreCase("Oracle")) {
			buf.append("  constraint ").append("pk_").append(orm.getTableName(clazz));
		}
		buf.append("  primary key (").append(orm.getKeyColumn(clazz)).append(')');
		buf.append("\n)");
		if(databaseType.equalsIgnoreCase("Oracle")) {
			buf.append(";");
		} else {
			buf.append(" engine=innodb default charset=gbk;");
		}
		return buf.toString();
	}
	
	public static String syncTableSql(Class clazz, String tableName, String databaseType, GeliOrm orm, Collection<String> fieldsExists) {
		// With an empty list nothing would be removed and every column, the key included, would be
		// added again, so the call is refused.
		if(fieldsExists.isEmpty()) {
			throw new IllegalArgumentException("fieldsExists must given!");
		}
		Map<String, Class> columnDefine = orm.getColumnDefine(clazz);
		// Each name already in the table is dropped from the map, leaving only the missing
		// columns.
		for(String c : fieldsExists) {
			columnDefine.remove(c);
		}
		// Returns null, not an empty statement, when every column already exists, so callers must
		// check for it.
		if(columnDefine.isEmpty()) {
			return null;
		}
		StringBuilder buf = new StringBuilder("alter table ");
		buf.append(tableName);
		// Oracle adds all the columns in one list, add (a type,b type); MySQL takes add column for each.
		boolean oracle = databaseType.equalsIgnoreCase("Oracle");
		buf.append(oracle ? " add (" : "");
		for (String column : columnDefine.keySet()) {
			buf.append(oracle ? "" : " add column ").append(column).append(' ');
			// The key column is typed the same way as in getTableSql.
			if(column.equals(orm.getKeyColumn(clazz))) {
				if(orm.getObjectIdType(clazz) == long.class) {
					if(oracle) {
						buf.append("number(19,0) not null");
					} else {
						buf.append("bigint unsigned not null");
					}
				} else {
					if(oracle) {
						buf.append("varchar2(255) not null");
					} else {
						buf.append("varchar(255) not null");
					}
				}
			} else {
				buf.append(javaType2SqlType(columnDefine.get(column), databaseType));
			}
			buf.append(',');
		}
		// Turns the final trailing comma into the statement terminator, after Oracle's closing parenthesis.
		buf.setCharAt(buf.length() - 1, ';');
		// Example: Oracle columns a (String) and b (long) end as add (a varchar2(255),b
		// number(19,0)); while MySQL gives add column a varchar(255), add column b bigint;.
		if(oracle) {
			buf.insert(buf.length() - 1, ')');
		}
		return buf.toString();
	}
	
	/**
	 * Maps a Java field type to a column type when the database name is MySQL or Oracle, in any
	 * letter case. A boxed type such as Long, any class not listed, or any other database name
	 * returns null. Oracle stores both double and float as plain number and boolean as
	 * number(1,0), while MySQL uses tinyint for boolean and integer for byte.
	 */
	static String javaType2SqlType(Class type, String database) {
		String sqlType = null;
		if(database.equalsIgnoreCase("MySQL")) {
			if(type == String.class) {
				sqlType = "varchar(255)";
			} else if(type == long.class) {
				sqlType = "bigint";
			} else if(type == Date.class) {
				sqlType = "datetime";
			} else if(type == int.class) {
				sqlType = "integer";
			} else if(type == boolean.class) {
				sqlType = "tinyint";
			} else if(type == byte.class) {
				sqlType = "integer";
			} else if(type == double.class) {
				sqlType = "double";
			} else if(type == float.class) {
				sqlType = "float";
			}
		} else  if(database.equalsIgnoreCase("Oracle")) {
			if(type == String.class) {
				sqlType = "varchar2(255)";
			} else if(type == long.class) {
				sqlType = "number(19,0)";
			} else if(type == Date.class) {
				sqlType = "date";
			} else if(type == int.class) {
				sqlType = "number(10,0)";
			} else if(type == boolean.class) {
				sqlType = "number(1,0)";
			} else if(type == byte.class) {
				sqlType = "number(3,0)";
			} else if(type == double.class) {
				sqlType = "number";
			} else if(type == float.class) {
				sqlType = "number";
			}
		}
		
		return sqlType;
	}
}
