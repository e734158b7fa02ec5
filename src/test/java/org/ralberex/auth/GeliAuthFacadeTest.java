/*
 * Integration tests of GeliAuthFacade against the configured test data and database. One test
 * checks token and user lookups and the admin cache. The other grants a role's function through
 * ACL rows and checks rights by user id, by resource and, inside a request, for the user behind
 * the session cookie.
 */
package org.ralberex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.ralberex.GeliTestSupport;
import org.ralberex.auth.entity.GeliAcl;
import org.ralberex.auth.entity.GeliFunction;
import org.ralberex.auth.entity.GeliResource;
import org.ralberex.auth.entity.GeliRole;
import org.ralberex.auth.entity.GeliRoleFunction;
import org.ralberex.auth.entity.GeliSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class GeliAuthFacadeTest extends GeliTestSupport {

    @Autowired
    GeliAuthFacade auth;

    @Test
    public void usersAndAdminsFromTheSecurityServer() {
        // The test data must know this token as user 1, an admin marked safe; an unknown token
        // gives null.
        Map<String, Object> admin = auth.getAuthResult("token-admin");
        assertEquals(1L, admin.get("userId"));
        assertEquals("管理员", admin.get("name"));
        assertEquals(Boolean.TRUE, admin.get("safe"));
        assertNull(auth.getAuthResult("no-such-token"));
        Map<String, Object> user = auth.getUser(3);
        assertEquals("lisi", user.get("account"));
        assertEquals("技术部", user.get("department"));
        assertEquals(Boolean.TRUE, user.get("parttime"));
        // searchUser returns an encoded list that decodeList turns into maps; two matches are
        // expected.
        List<Map<String, Object>> found = GeliAuthFacade.decodeList(auth.searchUser("zhangsan"));
        assertEquals(2, found.size());
        assertEquals("张三丰", found.get(1).get("name"));

        auth.updateAt.set(System.currentTimeMillis()); // no background refresh during the test
        assertTrue(auth.isAdmin(1L));
        assertFalse(auth.isAdmin(2L));
        // isAdmin is checked right after the map is emptied, so it must not rely on the map being
        // filled already.
        auth.clearCache();
        assertTrue(auth.adminMap.isEmpty());
        assertTrue(auth.isAdmin(1L));
    }

    @Test
    public void rightsThroughAclsAndRoles() throws Exception {
        GeliRole role = role("作者");
        final GeliFunction function = new GeliFunction();
        // The nanoTime suffix keeps the function id new on each run against a shared database.
        function.setFunctionId("write" + System.nanoTime());
        dao.create(function);
        GeliRoleFunction roleFunction = new GeliRoleFunction();
        roleFunction.setRoleId(role.getRoleId());
        roleFunction.setFunctionId(function.getFunctionId());
        dao.create(roleFunction);
        // User 2 gets the role on root; user 3 gets it only on the column resource, whose
        // ancestors are itself and then root.
        acl(2, role, "root");
        // The resource id reuses the function id's suffix, so each run has a fresh resource.
        GeliResource column = new GeliResource() {
            public String getResourceId() {
                return "column" + function.getFunctionId();
            }

            public String getName() {
                return "栏目";
            }

            public List<String> getAncestors() {
                return Arrays.asList(getResourceId(), "root");
            }
        };
        acl(3, role, column.getResourceId());

        // User 2's root grant covers the function on its own and under the column, because root is
        // among the column's ancestors. User 3's grant covers only the column, so the check
        // without a resource fails. User 1 passes with no ACL row here, as does the admin of the
        // first test.
        assertTrue(auth.hasRight(function, 2));
        assertTrue(auth.hasRight(column, function, 2));
        assertFalse(auth.hasRight(function, 3));
        assertTrue(auth.hasRight(column, function, 3));
        assertTrue(auth.hasRight(function, 1));
        // Users 2 and 1 count as application users; user 4 is expected to have no grant.
        assertTrue(auth.isApplicationUser(2));
        assertTrue(auth.isApplicationUser(1));
        assertFalse(auth.isApplicationUser(4));

        // User 2's row is made fresh before the session refers to it.
        user(2, "张三");
        GeliSession session = new GeliSession();
        session.setSessionId("s" + System.nanoTime());
        session.setUserId(2);
        dao.create(session);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(new Cookie(GeliSession.GELI_SESSION_COOKIE, session.getSessionId()));
        // Inside the request the facade takes the user from the session cookie, so the overloads
        // without a user act for user 2: rights through the root grant, but not admin.
        inRequest(request, new Runnable() {
            public void run() {
                assertTrue(auth.hasRight(function));
                assertTrue(auth.hasRight(GeliResource.RootResource, function));
                assertFalse(auth.isAdmin());
            }
        });
    }

    void acl(long userId, GeliRole role, String resourceId) {
        GeliAcl acl = new GeliAcl();
        acl.setUserId(userId);
        acl.setRoleId(role.getRoleId());
        acl.setResourceId(resourceId);
        dao.create(acl);
    }
}
