/*
 * Maps gl_acl rows, each granting one user one role on one resource; hasRight counts these rows
 * when checking permissions. References are held as raw ids. The getRole, getUser and getResource
 * accessors fetch the referenced object anew on every call, through the DAO or the
 * GeliResourceProvider bean.
 */
package org.ralberex.auth.entity;

import org.ralberex.auth.GeliResourceProvider;
import org.ralberex.dao.Entity;
import org.ralberex.dao.GeliUtils;
import org.ralberex.dao.Id;
import org.ralberex.dao.Label;
import org.ralberex.dao.Refer;
import org.ralberex.dao.ReferNotNull;
import org.ralberex.web.EnvUtils;
import org.hibernate.validator.constraints.NotEmpty;

@Entity(tableName = "gl_acl", logChange = true, secondLevelCache = false)
@Label("权限控制")
public class GeliAcl {
    @Id
    @Label("内部编号")
    long aclId;
    @Refer(type = GeliResource.class, fieldPath = "resource.resourceId")
    @Label("资源编号")
    @NotEmpty
    String resourceId = GeliResource.RootResource.getResourceId();
    @Refer(type = GeliUser.class, fieldPath = "user.userId")
    @Label("用户")
    @ReferNotNull
    long userId;
    @Refer(type = GeliRole.class, fieldPath = "role.roleId")
    @Label("担当角色")
    @ReferNotNull
    long roleId;

    public long getAclId() {
        return aclId;
    }

    public void setAclId(long aclId) {
        this.aclId = aclId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Queries on every call, with no caching of the result.
     */
    public GeliRole getRole() {
        return GeliUtils.getDao().find(GeliRole.class, roleId);
    }

    public GeliUser getUser() {
        return GeliUtils.getDao().find(GeliUser.class, userId);
    }

    /**
     * Resolves through whatever GeliResourceProvider bean the environment holds; with
     * GeliDefaultResourceProvider, any id but root throws.
     */
    public GeliResource getResource() {
        return EnvUtils.getEnv().getBean(GeliResourceProvider.class).getResource(resourceId);
    }
}
