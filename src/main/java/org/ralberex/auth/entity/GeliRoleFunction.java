/*
 * Maps gl_role_function rows, each linking one role to one function. hasRight joins this table to
 * gl_acl on roleId to see whether a user's role carries a function. Both references are raw ids,
 * and getRole and getFunction fetch the referenced rows through the DAO on each call.
 */
package org.ralberex.auth.entity;

import org.ralberex.dao.Entity;
import org.ralberex.dao.GeliUtils;
import org.ralberex.dao.Id;
import org.ralberex.dao.Label;
import org.ralberex.dao.Refer;
import org.ralberex.dao.ReferNotNull;
import org.hibernate.validator.constraints.NotEmpty;

@Entity(tableName = "gl_role_function", secondLevelCache = false, logChange = true)
@Label("角色功能")
public class GeliRoleFunction {
    /**
     * Key of the link row itself, separate from roleId and functionId.
     */
    @Id
    @Label("内部编号")
    long id;
    @Refer(type = GeliRole.class, fieldPath = "role.roleId")
    @Label("角色")
    @ReferNotNull
    long roleId;
    @Refer(type = GeliFunction.class, fieldPath = "function.functionId")
    @Label("拥有功能")
    @NotEmpty
    String functionId;

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public GeliRole getRole() {
        return GeliUtils.getDao().find(GeliRole.class, roleId);
    }

    public GeliFunction getFunction() {
        return GeliUtils.getDao().find(GeliFunction.class, functionId);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
