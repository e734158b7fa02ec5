/*
 * Plain bean mapped to table t_memo for the dao and web tests: an @Id key, a flag, two @Refer
 * fields, a @NotUpdate title, and create and update stamps, all reached through getters and
 * setters.
 */
package org.ralberex.dao;

import java.util.Date;

import org.ralberex.auth.entity.GeliRole;

/** A test entity with the audit fields, a boolean, a role and a Select reference. */
@Entity(tableName = "t_memo")
public class Memo {
	@Id
	long memoId;
	boolean done;
	@Refer(type = GeliRole.class, fieldPath = "role.roleId")
	long roleId;
	/**
	 * WebTest expects level 2 to display as the label stored under key "2" of the Select list
	 * named level.
	 */
	@Refer(type = Select.class, fieldPath = "level")
	int level;
	/**
	 * WebTest expects notOper to keep title when the request method is create and to exclude it
	 * when it is update.
	 */
	@NotUpdate
	String title;
	Date createAt;
	long createBy;
	Date updateAt;
	long updateBy;

	public long getMemoId() { return memoId; }
	public void setMemoId(long memoId) { this.memoId = memoId; }
	public boolean isDone() { return done; }
	public void setDone(boolean done) { this.done = done; }
	public long getRoleId() { return roleId; }
	public void setRoleId(long roleId) { this.roleId = roleId; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public Date getCreateAt() { return createAt; }
	public void setCreateAt(Date createAt) { this.createAt = createAt; }
	public long getCreateBy() { return createBy; }
	public void setCreateBy(long createBy) { this.createBy = createBy; }
	public Date getUpdateAt() { return updateAt; }
	public void setUpdateAt(Date updateAt) { this.updateAt = updateAt; }
	public long getUpdateBy() { return updateBy; }
	public void setUpdateBy(long updateBy) { this.updateBy = updateBy; }
}
