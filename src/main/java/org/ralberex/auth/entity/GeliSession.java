/*
 * Persists login sessions in gl_session and ties each one to a browser through the geli-session
 * cookie or a request parameter of the same name. recognize resolves the session for a request and
 * caches it as a request attribute, so later calls in that request skip the lookup. saveSession
 * stores a new row and sets the cookie; clearSession deletes the row and expires the cookie.
 * getCurrentUser, which GeliAuthFacade uses, calls recognize with the environment's current
 * request and response.
 */
package org.ralberex.auth.entity;

import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ralberex.dao.Entity;
import org.ralberex.dao.GeliUtils;
import org.ralberex.dao.Id;
import org.ralberex.dao.Label;
import org.ralberex.web.EnvUtils;
import org.springframework.dao.EmptyResultDataAccessException;

@Entity(tableName = "gl_session")
@Label("会话")
public class GeliSession {

    /**
     * Request attribute key under which recognize caches the resolved session.
     */
    public static final String GELI_SESSION = "__GELI_SESSION__";
    public static final String GELI_SESSION_COOKIE = "geli-session";
    @Id
    String sessionId;
    long userId;
    Date createAt;
    /**
     * Cached user object, loaded lazily from userId by getUser.
     */
    GeliUser user;

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    /**
     * Loads the user by userId on the first call and keeps it; a userId of 0 means no user and
     * yields null.
     */
    public GeliUser getUser() {
        if (user == null && userId != 0) {
            user = GeliUtils.getDao().find(GeliUser.class, userId);
        }
        return user;
    }

    /**
     * Sets the cached user directly without touching userId.
     */
    public void setAuthUser(GeliUser user) {
        this.user = user;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public static GeliUser getCurrentUser() {
        GeliSession session = recognize(EnvUtils.getEnv().getRequest(), EnvUtils.getEnv().getResponse());
        if (session != null) {
            return session.getUser();
        } else {
            return null;
        }
    }

    /**
     * The cookie has path / and no max age, so it is sent for every path of the site until the
     * browser session ends.
     */
    public static void saveSession(GeliSession session, HttpServletResponse response) {
        GeliUtils.getDao().create(session);
        Cookie cookie = new Cookie(GELI_SESSION_COOKIE, session.getSessionId());
        cookie.setPath("/");
        response.addCookie(cookie);
    }

    public static GeliSession recognize(HttpServletRequest request, HttpServletResponse response) {
        GeliSession session = (GeliSession) request.getAttribute(GeliSession.GELI_SESSION);
        if (session != null) {
            return session;
        }
        // The cookie is checked first; the request parameter is read only when no cookie carries
        // the id.
        String sessionId = null;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (GELI_SESSION_COOKIE.equals(cookie.getName())) {
                    sessionId = cookie.getValue();
                    break;
                }
            }
        }
        if (sessionId == null) {
            sessionId = request.getParameter(GELI_SESSION_COOKIE);
            if (sessionId == null) {
                return null;
            }
        }
        // A missing row may surface as EmptyResultDataAccessException, which is swallowed so it is
        // handled like a null result.
        try {
            session = GeliUtils.getDao().find(GeliSession.class, sessionId);
        } catch (EmptyResultDataAccessException ex) {
        }
        // An unknown id gets a max-age 0 cookie on path /, matching the one saveSession set, so
        // the browser deletes it.
        if (session == null) {
            Cookie cookie = new Cookie(GELI_SESSION_COOKIE, "");
            cookie.setPath("/");
            cookie.setMaxAge(0);
            response.addCookie(cookie);
        } else {
            request.setAttribute(GeliSession.GELI_SESSION, session);
        }
        return session;
    }

    /**
     * Expires the cookie even when no session was found.
     */
    public static void clearSession(HttpServletRequest request, HttpServletResponse response) {
        GeliSession session = recognize(request, response);
        if (session != null) {
            GeliUtils.getDao().delete(session, session.getSessionId());
        }
        Cookie cookie = new Cookie(GELI_SESSION_COOKIE, "");
        cookie.setPath("/");
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }
}
