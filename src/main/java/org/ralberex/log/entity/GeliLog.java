/*
 * Log entity for table gl_log, marked NotCreate, NotUpdate and NotDelete at class level, with a
 * label on the class and on each field. The logId field is the Id, userId refers to GeliUser, and
 * the getters and setters are plain. display() turns one record into a single comma-separated text
 * line.
 */
package org.ralberex.log.entity;

import java.util.Date;

import org.ralberex.auth.entity.GeliUser;
import org.ralberex.dao.Column;
import org.ralberex.dao.Display;
import org.ralberex.dao.Entity;
import org.ralberex.dao.GeliUtils;
import org.ralberex.dao.Id;
import org.ralberex.dao.Label;
import org.ralberex.dao.NotCreate;
import org.ralberex.dao.NotDelete;
import org.ralberex.dao.NotUpdate;
import org.ralberex.dao.Refer;
import org.ralberex.web.EnvUtils;

@Entity(tableName = "gl_log")
@NotCreate
@NotUpdate
@NotDelete
@Label("操作日志")
public class GeliLog {
	@Id
	@Label("日志编号")
	long logId;
	
	@Refer(type = GeliUser.class, fieldPath = "user.userId") @Label("用户")
	long userId;
	
	@Label("IP地址")
	String ip;
	
	@Label("操作时间")
	Date logAt;
	
	@Label("操作URI")
	String uri;
	
    @Label("查询参数")
	@Column(name = "query_")
    String query;
	
	public long getLogId() {
		return logId;
	}
	public void setLogId(long logId) {
		this.logId = logId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public Date getLogAt() {
		return logAt;
	}
	public void setLogAt(Date logAt) {
		this.logAt = logAt;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	@Display
	public String display() {
		StringBuilder buf = new StringBuilder();
		buf.append(logId).append(',').append(EnvUtils.getEnv().formatDatetime(logAt)).append(',');
		buf.append(GeliUtils.getDao().find(GeliUser.class, userId).display());
		buf.append(',').append(ip).append(',').append(uri).append(',').append(query == null ? "" : query);
		return buf.toString();
	}
}
