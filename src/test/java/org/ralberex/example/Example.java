/*
 * Runs the library end to end against live services. It starts the Spring context and, through the
 * shared GeliDao, creates a role, a function, the link between the two and an acl that grants the
 * role to user 2. It then asks GeliAuthFacade whether users 2 and 3 hold the function, prints the
 * MySQL DDL for GeliAcl and closes the context.
 */
package org.ralberex.example;

import org.ralberex.auth.GeliAuthFacade;
import org.ralberex.auth.entity.GeliAcl;
import org.ralberex.auth.entity.GeliFunction;
import org.ralberex.auth.entity.GeliRole;
import org.ralberex.auth.entity.GeliRoleFunction;
import org.ralberex.dao.GeliDao;
import org.ralberex.dao.GeliUtils;
import org.ralberex.tool.Class2Table;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The library in short, on the services of scripts/services.sh: a role with a function, an acl that
 * gives the role to user 2, the rights of users 2 and 3, and the DDL of GeliAcl.
 */
public class Example {

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("geli-context.xml");
        GeliDao dao = GeliUtils.getDao();
        GeliRole role = new GeliRole();
        role.setName("编辑");
        dao.create(role);
        GeliFunction function = new GeliFunction();
        // role.getRoleId() is read only after dao.create(role), so the function id carries
        // whatever id create left on the role object.
        function.setFunctionId("article.edit." + role.getRoleId());
        function.setName("编辑文章");
        dao.create(function);
        GeliRoleFunction roleFunction = new GeliRoleFunction();
        roleFunction.setRoleId(role.getRoleId());
        roleFunction.setFunctionId(function.getFunctionId());
        dao.create(roleFunction);
        GeliAcl acl = new GeliAcl();
        acl.setUserId(2);
        acl.setRoleId(role.getRoleId());
        dao.create(acl);

        GeliAuthFacade auth = context.getBean(GeliAuthFacade.class);
        System.out.println("user 2 hasRight " + function.getFunctionId() + ": " + auth.hasRight(function, 2));
        // No acl is created here for user 3.
        System.out.println("user 3 hasRight " + function.getFunctionId() + ": " + auth.hasRight(function, 3));
        // The empty prefix leaves the table name as the entity declares it, as Class2TableTest
        // shows with gl_log.
        System.out.println(Class2Table.getTableSql(GeliAcl.class, "", "MySQL"));
        context.close();
    }
}
