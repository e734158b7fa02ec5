/*
 * Entity for table gl_user, after GeliOrm's prefix, keyed by userId. All three fields have a
 * getter and a setter, so each is a column, and a userId left at 0 gets a generated id on create.
 * display returns the name.
 */
package org.ralberex.auth.entity;

import org.ralberex.dao.Display;
import org.ralberex.dao.Entity;
import org.ralberex.dao.Id;
import org.ralberex.dao.Label;

@Entity(tableName = "gl_user")
@Label("用户")
public class GeliUser {
    @Id
    @Label("用户编号")
    long userId;
    @Label("帐号")
    String account;
    @Label("姓名")
    String name;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Display
    public String display() {
        return name;
    }
}
