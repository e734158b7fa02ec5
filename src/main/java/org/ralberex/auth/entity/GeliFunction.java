/*
 * Maps gl_function rows, each keyed by a function code of 2 to 45 characters and carrying a
 * display name; the static find and read look one up by code through the DAO.
 */
package org.ralberex.auth.entity;

import org.ralberex.dao.Entity;
import org.ralberex.dao.GeliUtils;
import org.ralberex.dao.Id;
import org.ralberex.dao.Label;
import org.hibernate.validator.constraints.Length;

@Entity(tableName = "gl_function", logChange = true)
@Label("功能")
public class GeliFunction {
    /**
     * The code that hasRight matches against gl_role_function.functionId.
     */
    @Id
    @Label("功能编码")
    @Length(min = 2, max = 45)
    String functionId;
    @Label("名称")
    @Length(min = 2, max = 45)
    String name;

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static GeliFunction find(String functionId) {
        return GeliUtils.getDao().find(GeliFunction.class, functionId);
    }

    public static GeliFunction read(String functionId) {
        return GeliUtils.getDao().read(GeliFunction.class, functionId);
    }
}
