/*
 * Second-level cache that passes each get, multi-get, set and delete straight to a Memcached
 * client.
 */
package org.ralberex.web;

import com.danga.MemCached.MemCachedClient;

import org.ralberex.dao.CacheSecondLevel;

public class MemCachedProvider implements CacheSecondLevel {

    /**
     * Injected through the setter; calls made before it is set fail with NullPointerException.
     */
    MemCachedClient memCachedClient;

    public void setMemCachedClient(MemCachedClient memCachedClient) {
        this.memCachedClient = memCachedClient;
    }

    @Override
    public void delete(String key) {
        memCachedClient.delete(key);
    }

    @Override
    public Object get(String key) {
        return memCachedClient.get(key);
    }

    @Override
    public Object[] gets(String[] keys) {
        return memCachedClient.getMultiArray(keys);
    }

    @Override
    public void set(String key, Object obj) {
        memCachedClient.set(key, obj);
    }
}
