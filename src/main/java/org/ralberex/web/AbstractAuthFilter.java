/*
 * Guards admin action URLs in a servlet filter, leaving the access decision to subclasses. A URI
 * containing a double slash gets 404, and without a servlet context requests pass unchecked. For
 * non-admin users requesting a .do URI under the context's /admin/ path, the hasRight result
 * chooses between forwarding down the chain and sendAuthFail, and all other requests are
 * forwarded.
 */
package org.ralberex.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ralberex.auth.GeliAuthFacade;
import org.ralberex.auth.entity.GeliSession;
import org.ralberex.auth.entity.GeliUser;

public abstract class AbstractAuthFilter implements Filter {

    static final Log LOG = LogFactory.getLog(AbstractAuthFilter.class);
    /**
     * These are the allowed return values of hasRight; any other value is logged as an error and
     * treated as a failure.
     */
    public static final int HAS_RIGHT = 2;
    public static final int HAS_NOT_RIGHT = 1;
    public static final int DEFAULT_RIGHT = 0;

    /**
     * isPost is true only for POST, which lets subclasses answer form posts differently from page
     * loads.
     */
    public abstract void sendAuthFail(HttpServletResponse response, boolean isPost) throws IOException;

    public abstract int hasRight(final HttpServletRequest request);

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        String uri = req.getRequestURI();

        // This is checked first, so /app//admin/x.do gets a 404 rather than reaching the prefix
        // match below.
        if (uri.indexOf("//") > -1) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            resp.getWriter().println("//Not Found");
            return;
        }

        Env env = EnvUtils.getEnv();
        if (env.getServletContext() == null) {
            chain.doFilter(request, response);
            return;
        }

        GeliAuthFacade authFacade = env.getBean(GeliAuthFacade.class);

        // With context path /app this is /app/admin/, so /app/admin/user/list.do is checked but
        // /app/admin/a.css is not.
        final String adminPrefix = env.getServletContext().getContextPath() + "/admin/";
        if (uri.startsWith(adminPrefix) && uri.endsWith(".do")
                && !authFacade.isAdmin()) {
            HttpMethod method = env.getHttpMethod();
            switch (hasRight(req)) {
                case HAS_RIGHT:
                    chain.doFilter(request, response);
                    break;
                case HAS_NOT_RIGHT:
                    if (method == HttpMethod.POST) {
                        sendAuthFail(resp, true);
                    } else {
                        sendAuthFail(resp, false);
                    }
                    break;
                // With no explicit decision, POSTs always fail, while other methods succeed only
                // for a logged-in user the facade accepts as an application user.
                case DEFAULT_RIGHT:
                    if (method == HttpMethod.POST) {
                        sendAuthFail(resp, true);
                    } else {
                        GeliUser user = GeliSession.getCurrentUser();
                        if (user != null && authFacade.isApplicationUser(user.getUserId())) {
                            chain.doFilter(request, response);
                        } else {
                            sendAuthFail(resp, false);
                        }
                    }
                    break;
                default:
                    LOG.error("Invalid result by hasRight，must one of: 0, 1, 2");
                    sendAuthFail(resp, false);
                    break;
            }
        } else {
            chain.doFilter(request, response);
        }
    }
}
