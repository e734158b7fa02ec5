/*
 * Read-only map view over request parameters: get returns the parameter named by key.toString(),
 * cast to V.
 */
package org.ralberex.web;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class RequestMap<K, V> extends AbstractMap<K, V> implements Map<K, V>, Cloneable, Serializable {

    private final HttpServletRequest request;

    public RequestMap(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public V get(Object key) {
        return (V) request.getParameter(key.toString());
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // AbstractMap builds size, containsKey and iteration on entrySet, so those calls throw
        // too.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
