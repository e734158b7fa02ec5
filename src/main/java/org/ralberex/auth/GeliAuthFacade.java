/*
 * Answers login, admin and permission questions by combining a remote security server, queried by
 * HTTP GET, with local ACL tables. Server replies are plain text that decodeList parses into maps
 * keyed userId, account, name, department, parttime and safe. Admin ids are cached in adminMap,
 * which is filled synchronously when empty and reloaded in the background once updateAt is over
 * five minutes old. Permission checks pass for admins and otherwise count gl_acl rows joined to
 * gl_role_function through the GeliUtils DAO, taking the current GeliSession user when no id is
 * given.
 */
package org.ralberex.auth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.ralberex.auth.entity.GeliFunction;
import org.ralberex.auth.entity.GeliResource;
import org.ralberex.auth.entity.GeliSession;
import org.ralberex.auth.entity.GeliUser;
import org.ralberex.dao.GeliUtils;

public class GeliAuthFacade {
    String application = "geli";
    String authServer;
    String authUri;
    /**
     * Used as a set of admin user ids: keys come from the server's userId values and every value
     * is TRUE.
     */
    final Map<Long, Boolean> adminMap = new ConcurrentHashMap<Long, Boolean>();
    /**
     * Epoch milliseconds when the last background refresh started; it starts at 0, so the first
     * isAdmin call always finds it stale.
     */
    AtomicLong updateAt = new AtomicLong();

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setAuthServer(String authServer) {
        this.authServer = authServer;
    }

    public void setAuthUri(String authUri) {
        this.authUri = authUri;
    }

    public String getAuthUri() {
        return authUri;
    }

    /**
     * Sends the trimmed, URL-encoded token as st and returns the first decoded record, or null on
     * a non-200 reply or no records.
     */
    public Map<String, Object> getAuthResult(String securityToken) {
        return decode(httpGet(authServer + "/security-server/authResult.do?st=" + trimAndEncode(securityToken)));
    }

    /**
     * Empties the admin cache, so the next isAdmin call reloads it on the calling thread.
     */
    public void clearCache() {
        adminMap.clear();
    }

    public boolean isAdmin() {
        return isAdmin(getGeliUserId());
    }

    /**
     * An empty cache is fetched on the calling thread. A stale cache is still answered from and
     * only reloaded in the background; for example, 5 min 1 s after updateAt a thread starts while
     * this call reads the old entries.
     */
    public boolean isAdmin(Long userId) {
        if (adminMap.isEmpty()) {
            refreshAdminMap();
        }
        // refresh the admin list in the background every five minutes
        if (System.currentTimeMillis() - updateAt.get() > 5L * 60 * 1000) {
            new Thread() {

                public void run() {
                    // The timestamp is set before the slow HTTP fetch, so calls arriving after
                    // this point see a recent updateAt.
                    updateAt.set(System.currentTimeMillis());
                    refreshAdminMap();
                }
            }.start();
        }
        // Reads under the same lock refreshAdminMap holds while clearing and refilling, so a
        // lookup never sees the map half rebuilt.
        synchronized (adminMap) {
            return adminMap.containsKey(userId);
        }
    }

    private void refreshAdminMap() {
        // A non-200 reply decodes to null and leaves the previous admin set untouched.
        List<Map<String, Object>> adminList = decodeList(httpGet(authServer + "/security-server/getAdmins.do?app=" + trimAndEncode(application)));
        if (adminList == null) {
            return;
        }
        synchronized (adminMap) {
            adminMap.clear();
            for (Map<String, Object> admin : adminList) {
                adminMap.put((Long) admin.get("userId"), Boolean.TRUE);
            }
        }
    }

    public String searchUser(String account) {
        return httpGet(authServer + "/security-server/sel-user.jsp?account2=" + trimAndEncode(account));
    }

    public Map<String, Object> getUser(long userId) {
        return decode(httpGet(authServer + "/security-server/getUsers.do?ids=" + userId));
    }

    /**
     * Uses a fresh client per call and shuts its connection manager down afterwards. Returns the
     * body decoded as GBK, or null for any status other than 200, and wraps I/O and parse failures
     * in RuntimeException.
     */
    private String httpGet(String uri) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet get = new HttpGet(uri);
        try {
            HttpResponse response = httpClient.execute(get);
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                return null;
            }
            return EntityUtils.toString(response.getEntity(), "gbk");
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        } finally {
            get.releaseConnection();
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static Map<String, Object> decode(String text) {
        if (text == null) {
            return null;
        }
        List<Map<String, Object>> result = decodeList(text);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Splits the text on newlines. A line starting with user closes the current record and opens a
     * new one, four-space-indented lines set fields, and other lines are ignored. Example: user,
     * then id=42 and parttime=true yields one map {userId=42L, parttime=true}, added after the
     * loop.
     */
    public static List<Map<String, Object>> decodeList(String text) {
        if (text == null) {
            return null;
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        StringTokenizer st = new StringTokenizer(text, "\n", false);
        Map<String, Object> user = new HashMap<String, Object>();

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.startsWith("user")) {
                if (!user.isEmpty()) {
                    result.add(user);
                }
                user = new HashMap<String, Object>();
            } else if (token.startsWith("    id=")) {
                user.put("userId", Long.parseLong(token.substring(token.indexOf('=') + 1)));
            } else if (token.startsWith("    account=")) {
                user.put("account", token.substring(token.indexOf('=') + 1));
            } else if (token.startsWith("    name=")) {
                user.put("name", token.substring(token.indexOf('=') + 1));
            } else if (token.startsWith("    department=")) {
                user.put("department", token.substring(token.indexOf('=') + 1));
            } else if (token.startsWith("    parttime=")) {
                user.put("parttime", Boolean.valueOf(token.substring(token.indexOf('=') + 1)));
            } else if (token.startsWith("    isSafe=")) {
                user.put("safe", Boolean.valueOf(token.substring(token.indexOf('=') + 1)));
            }
        }

        if (!user.isEmpty()) {
            if (result.isEmpty()) {
                result.add(user);
            } else if (user.get("userId") != result.get(result.size() - 1).get("userId")) {
                result.add(user);
            }
        }

        return result;
    }

    public boolean hasRight(GeliResource resource, GeliFunction function) {
        return hasRight(resource, function, getGeliUserId());
    }

    /**
     * The IN list gets one placeholder per ancestor id, added to params in order after functionId
     * and userId, and the trailing comma becomes the closing parenthesis. Ancestors [root, a] give
     * (?,?) with params [functionId, userId, root, a], so a grant on any ancestor matches.
     */
    public boolean hasRight(GeliResource resource, GeliFunction function, long userId) {
        if (isAdmin(userId)) {
            return true;
        }
        List<String> ancs = resource.getAncestors();
        String sql = "select count(*) from gl_acl a, gl_role_function r where a.roleId = r.roleId and r.functionId = ? and a.userId = ? and a.resourceId in (";
        List<Object> params = new ArrayList<Object>();
        params.add(function.getFunctionId());
        params.add(userId);
        StringBuilder buf = new StringBuilder(sql);
        for (String res : ancs) {
            buf.append("?,");
            params.add(res);
        }
        buf.setCharAt(buf.length() - 1, ')');
        return GeliUtils.getDao().count(buf.toString(), params.toArray()) > 0;
    }

    public boolean hasRight(GeliFunction function) {
        return hasRight(function, getGeliUserId());
    }

    public boolean hasRight(GeliFunction function, long userId) {
        if (isAdmin(userId)) {
            return true;
        }
        return hasRight(GeliResource.RootResource, function, userId);
    }

    public boolean isApplicationUser(long userId) {
        if (isAdmin(userId)) {
            return true;
        }
        return GeliUtils.getDao().count("select count(*) from gl_acl where userId = ?", userId) > 0;
    }

    /**
     * Falls back to 0 when the current request has no session user.
     */
    private long getGeliUserId() {
        GeliUser user = GeliSession.getCurrentUser();
        if (user == null) {
            return 0;
        } else {
            return user.getUserId();
        }
    }

    /**
     * Null becomes the empty string; otherwise the value is trimmed and UTF-8 URL-encoded, so " a
     * b " becomes a+b.
     */
    private static String trimAndEncode(String uriVal) {
        if (uriVal == null) {
            return "";
        }
        try {
            return URLEncoder.encode(uriVal.trim(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
}
