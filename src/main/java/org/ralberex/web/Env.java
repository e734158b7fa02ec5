/*
 * Per-request state: the servlet objects, a plain map cache, and timing for one cache operation. A
 * cache operation opens with startCacheRead or startCacheUpdate and closes with
 * stopCacheOperation, which logs the elapsed microseconds at debug level. Nothing here is
 * synchronized; EnvFilter binds one Env to each request's thread.
 */
package org.ralberex.web;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The environment of the current request: the request and response (null outside a request), the
 * Spring beans, and a cache that lives as long as this Env.
 */
public class Env {

    static final Log LOG = LogFactory.getLog(Env.class);
    final HttpServletRequest request;
    final HttpServletResponse response;
    final Map<String, Object> cache = new HashMap<String, Object>();
    /**
     * Only one operation is timed at a time: a new start overwrites the one in progress, and stop
     * clears it.
     */
    String cacheOperation;
    long cacheOperationStart;

    public Env(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ServletContext getServletContext() {
        return request == null ? null : request.getServletContext();
    }

    /**
     * Needs a request. Matching is by prefix in enum order, so the first constant whose name
     * starts the method wins; a method matching none gives null.
     */
    public HttpMethod getHttpMethod() {
        for (HttpMethod method : HttpMethod.values()) {
            // "OPTIONS" is HttpMethod.OPTION
            if (request.getMethod().toUpperCase().startsWith(method.name())) {
                return method;
            }
        }
        return null;
    }

    /**
     * EnvUtils must have received the application context first.
     */
    public <T> T getBean(Class<T> type) {
        return EnvUtils.applicationContext.getBean(type);
    }

    /**
     * A new formatter per call, since SimpleDateFormat is not thread safe; it prints 24-hour time
     * to the second in the JVM's default time zone.
     */
    public String formatDatetime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public Object getCache(String key) {
        return cache.get(key);
    }

    public void setCache(String key, Object value) {
        cache.put(key, value);
    }

    public void deleteCache(String key) {
        cache.remove(key);
    }

    public void startCacheRead(String key) {
        startCacheOperation("cache read " + key);
    }

    public void startCacheUpdate(String key) {
        startCacheOperation("cache update " + key);
    }

    void startCacheOperation(String operation) {
        cacheOperation = operation;
        cacheOperationStart = System.nanoTime();
    }

    public void stopCacheOperation() {
        if (cacheOperation != null && LOG.isDebugEnabled()) {
            // Integer division drops the remainder, e.g. 2,500,900 ns logs 2500 us.
            LOG.debug(cacheOperation + " took " + (System.nanoTime() - cacheOperationStart) / 1000 + " us");
        }
        // Cleared even when debug is off, so a second stop without a start logs nothing.
        cacheOperation = null;
    }
}
