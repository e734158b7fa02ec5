/*
 * Maps gl_role rows, each a numeric id with a name of 2 to 45 characters, and lists the functions
 * granted to that role.
 */
package org.ralberex.auth.entity;

import java.util.List;

import org.ralberex.dao.Display;
import org.ralberex.dao.Entity;
import org.ralberex.dao.GeliUtils;
import org.ralberex.dao.Id;
import org.ralberex.dao.Label;
import org.hibernate.validator.constraints.Length;

@Entity(tableName = "gl_role", logChange = true)
@Label("角色")
public class GeliRole {
    @Id
    @Label("角色编号")
    long roleId;
    @Label("名称")
    @Length(min = 2, max = 45)
    String name;

    @Display
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    /**
     * Runs a fresh query per call, joining gl_role_function on this roleId to return the matching
     * gl_function rows.
     */
    public List<GeliFunction> getFunctions() {
        return GeliUtils.getDao().list(GeliFunction.class, "select f.* from gl_function f, gl_role_function rf where f.functionId = rf.functionId and rf.roleId = ?", roleId);
    }
}
