/*
 * Integration tests for the web layer on GeliTestSupport's dao and Spring beans. They cover the
 * GeliSession cookie cycle, the EnvFilter-then-authFilter chain guarding admin URIs, and the
 * GeliFunctions helpers used by pages, plus RequestMap. The anonymous authFilter returns whatever
 * the answer field holds, so guard sets answer before each chain run. The chain ends in a servlet
 * that prints passed, so content "passed" means the request got through, and an error message of
 * post or get means sendAuthFail ran.
 */
package org.ralberex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.ralberex.GeliTestSupport;
import org.ralberex.auth.entity.GeliAcl;
import org.ralberex.auth.entity.GeliRole;
import org.ralberex.auth.entity.GeliSession;
import org.ralberex.dao.Memo;
import org.ralberex.dao.Select;
import org.ralberex.log.entity.GeliLog;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class WebTest extends GeliTestSupport {

    /**
     * Injected Select whose lists pageFunctions replaces; Memo's level field refers to it.
     */
    @Autowired
    Select select;
    /**
     * Written by guard and read by authFilter.hasRight, so each guard call decides the filter's
     * answer for that one run.
     */
    int answer;

    /**
     * sendAuthFail answers 403 with message post or get according to the method, which lets the
     * asserts tell the two denial paths apart.
     */
    final AbstractAuthFilter authFilter = new AbstractAuthFilter() {
        public void sendAuthFail(HttpServletResponse response, boolean isPost) throws IOException {
            response.sendError(403, isPost ? "post" : "get");
        }

        public int hasRight(HttpServletRequest request) {
            return answer;
        }
    };

    /**
     * Stores a session for the user, with an id made unique by System.nanoTime so that several
     * sessions in one test do not collide.
     */
    GeliSession session(long userId) {
        GeliSession session = new GeliSession();
        session.setSessionId("s" + System.nanoTime());
        session.setUserId(userId);
        dao.create(session);
        return session;
    }

    @Test
    public void sessions() throws Exception {
        user(2, "张三");
        final GeliSession session = new GeliSession();
        session.setSessionId("s" + System.nanoTime());
        session.setUserId(2);
        // saveSession takes the response from the EnvUtils environment, so it runs inside
        // inRequest, and the mock response that comes back holds the cookie it set.
        MockHttpServletResponse saved = inRequest(new MockHttpServletRequest(), new Runnable() {
            public void run() {
                GeliSession.saveSession(session, EnvUtils.getEnv().getResponse());
            }
        });
        assertEquals(session.getSessionId(), saved.getCookie(GeliSession.GELI_SESSION_COOKIE).getValue());
        // Saving also wrote the session row with createAt filled in.
        assertNotNull(dao.read(GeliSession.class, session.getSessionId()).getCreateAt());

        // This request carries only the saved cookie, and getCurrentUser resolves it to user 2's
        // name.
        final MockHttpServletRequest byCookie = new MockHttpServletRequest();
        byCookie.setCookies(saved.getCookies());
        inRequest(byCookie, new Runnable() {
            public void run() {
                assertEquals("张三", GeliSession.getCurrentUser().getName());
            }
        });
        // The lookup leaves the session on the request as an attribute.
        assertNotNull(byCookie.getAttribute(GeliSession.GELI_SESSION));
        MockHttpServletRequest byParameter = new MockHttpServletRequest();
        // The session id is also accepted as a request parameter with the cookie's name.
        byParameter.setParameter(GeliSession.GELI_SESSION_COOKIE, session.getSessionId());
        assertEquals(2, GeliSession.recognize(byParameter, new MockHttpServletResponse()).getUserId());

        // An unknown id gives null, and the response gets the cookie back with max-age 0, which
        // makes a browser drop it.
        MockHttpServletRequest unknown = new MockHttpServletRequest();
        unknown.setCookies(new Cookie(GeliSession.GELI_SESSION_COOKIE, "no-such-session"));
        MockHttpServletResponse cleared = new MockHttpServletResponse();
        assertNull(GeliSession.recognize(unknown, cleared));
        assertEquals(0, cleared.getCookie(GeliSession.GELI_SESSION_COOKIE).getMaxAge());

        // byCookie still holds the cookie and the attribute; after clearSession the row is gone
        // from gl_session.
        GeliSession.clearSession(byCookie, new MockHttpServletResponse());
        assertEquals(0, dao.count("select count(*) from gl_session where sessionId = ?", session.getSessionId()));
    }

    /**
     * Runs one request under context path /app through EnvFilter and then authFilter to a servlet
     * that prints passed; a given session is sent as the session cookie.
     */
    MockHttpServletResponse guard(int answer, String method, String uri, GeliSession session) throws Exception {
        this.answer = answer;
        MockServletContext context = new MockServletContext();
        context.setContextPath("/app");
        MockHttpServletRequest request = new MockHttpServletRequest(context, method, uri);
        if (session != null) {
            request.setCookies(new Cookie(GeliSession.GELI_SESSION_COOKIE, session.getSessionId()));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        new MockFilterChain(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print("passed");
            }
        }, new EnvFilter(), authFilter).doFilter(request, response);
        return response;
    }

    @Test
    public void adminUriGuard() throws Exception {
        GeliAcl acl = new GeliAcl();
        acl.setUserId(2);
        acl.setRoleId(role("编辑").getRoleId());
        dao.create(acl);
        GeliSession applicationUser = session(2);
        user(4, "张三丰");
        GeliSession otherUser = session(4);

        // A double slash after the context path gives 404 even with HAS_RIGHT.
        assertEquals(404, guard(AbstractAuthFilter.HAS_RIGHT, "GET", "/app//admin/a.do", null).getStatus());
        // HAS_RIGHT lets an anonymous POST through.
        assertEquals("passed", guard(AbstractAuthFilter.HAS_RIGHT, "POST", "/app/admin/a.do", null).getContentAsString());
        // HAS_NOT_RIGHT denies both methods even for user 2, who holds an acl.
        assertEquals("post", guard(AbstractAuthFilter.HAS_NOT_RIGHT, "POST", "/app/admin/a.do", applicationUser).getErrorMessage());
        assertEquals("get", guard(AbstractAuthFilter.HAS_NOT_RIGHT, "GET", "/app/admin/a.do", applicationUser).getErrorMessage());
        // With DEFAULT_RIGHT, POST is still denied; GET passes for user 2, who holds an acl, but
        // gives 403 for user 4, who has none, and for a request with no session.
        assertEquals("post", guard(AbstractAuthFilter.DEFAULT_RIGHT, "POST", "/app/admin/a.do", applicationUser).getErrorMessage());
        assertEquals("passed", guard(AbstractAuthFilter.DEFAULT_RIGHT, "GET", "/app/admin/a.do", applicationUser).getContentAsString());
        assertEquals(403, guard(AbstractAuthFilter.DEFAULT_RIGHT, "GET", "/app/admin/a.do", otherUser).getStatus());
        assertEquals(403, guard(AbstractAuthFilter.DEFAULT_RIGHT, "GET", "/app/admin/a.do", null).getStatus());
        // An answer outside the three constants also gives 403.
        assertEquals(403, guard(-1, "GET", "/app/admin/a.do", applicationUser).getStatus());
        // Paths outside /admin/ and pages not ending in .do pass even with HAS_NOT_RIGHT and no
        // session.
        assertEquals("passed", guard(AbstractAuthFilter.HAS_NOT_RIGHT, "POST", "/app/news/a.do", null).getContentAsString());
        assertEquals("passed", guard(AbstractAuthFilter.HAS_NOT_RIGHT, "POST", "/app/admin/a.jsp", null).getContentAsString());
    }

    @Test
    public void pageFunctions() throws Exception {
        Map<String, String> levels = new LinkedHashMap<String, String>();
        levels.put("1", "高");
        levels.put("2", "<低>");
        // Replaces the Select lists with a single one named level; LinkedHashMap keeps the options
        // in the order 1 then 2.
        select.setSelects(Collections.singletonMap("level", levels));
        GeliRole role = role("审核");
        GeliAcl acl = new GeliAcl();
        acl.setAclId(7);
        acl.setRoleId(role.getRoleId());
        Memo memo = new Memo();
        memo.setDone(true);
        memo.setLevel(2);
        memo.setCreateAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 03:04:05"));

        // An unset resourceId shows 整个系统, roleId shows the name of the role it refers to, and the
        // unset userId shows empty.
        assertEquals("整个系统", GeliFunctions.display(acl, "resourceId"));
        assertEquals("审核", GeliFunctions.display(acl, "roleId"));
        assertEquals("", GeliFunctions.display(acl, "userId"));
        // An unknown field on a role falls back to the role's own name, and a null object gives
        // empty.
        assertEquals("审核", GeliFunctions.display(role, "noSuchField"));
        assertEquals("", GeliFunctions.display(null, "roleId"));
        // Dates are formatted yyyy-MM-dd HH:mm:ss, and a null date gives empty.
        assertEquals("2026-01-02 03:04:05", GeliFunctions.display(memo, "createAt"));
        assertEquals("", GeliFunctions.display(memo, "updateAt"));
        // Level 2 is looked up in Select's level list and returned without escaping; booleans show
        // as 是 or 否.
        assertEquals("<低>", GeliFunctions.display(memo, "level"));
        assertEquals("是", GeliFunctions.display(memo, "done"));
        assertEquals("否", GeliFunctions.display(new Memo(), "done"));
        // Labels are escaped, and the option whose key equals the value's text, here "2", is
        // marked selected; an unknown list gives empty.
        assertEquals("<option value=\"1\">高</option>\n<option value=\"2\" selected>&lt;低&gt;</option>\n", GeliFunctions.selectOptions(2, "level"));
        assertEquals("", GeliFunctions.selectOptions(2, "noSuchList"));
        // oid returns the @Id value, 7, as a long.
        assertEquals(7L, GeliFunctions.oid(acl));
        assertEquals("&lt;a title=&quot;x&quot;&gt;&'", GeliFunctions.escapeXml("<a title=\"x\">&'"));
        // The JSON error list becomes a count line followed by numbered label-and-message items,
        // with the message escaped.
        assertEquals("数据验证错误，共1个字段有错误：<br/>1. 名称&lt;太长</br>",
                GeliFunctions.fmtValidateErrorMessage("{\"errors\":[{\"label\":\"名称\",\"message\":\"<太长\"}]}"));
        // Only a bare direction such as desc passes; text with anything appended gives empty.
        assertEquals("desc", GeliFunctions.orderDirection("desc"));
        assertEquals("", GeliFunctions.orderDirection("desc; drop table gl_acl"));

        final MockHttpServletRequest request = new MockHttpServletRequest();
        // notOper reads domain_clazz and method from the current request, so it must run inside
        // inRequest. On create the @Id aclId is excluded and roleId is not; Memo's @NotUpdate
        // title is kept on create and excluded on update.
        inRequest(request, new Runnable() {
            public void run() {
                request.setAttribute("domain_clazz", GeliAcl.class);
                request.setAttribute("method", "create");
                assertTrue(GeliFunctions.notOper("aclId"));
                assertFalse(GeliFunctions.notOper("roleId"));
                request.setAttribute("domain_clazz", Memo.class);
                assertFalse(GeliFunctions.notOper("title"));
                request.setAttribute("method", "update");
                assertTrue(GeliFunctions.notOper("title"));
                request.setAttribute("domain_clazz", GeliLog.class);
                assertTrue(GeliFunctions.notOper("uri"));
            }
        });
    }

    @Test
    public void requestMapGivesTheFirstValue() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("tag", "一", "二");
        // With two values for tag, get returns the first one, 一.
        assertEquals("一", new RequestMap<String, String>(request).get("tag"));
    }
}
