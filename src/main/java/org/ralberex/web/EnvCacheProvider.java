/*
 * Serves as both the first-level cache and the cache listener by forwarding every call to the Env
 * returned by EnvUtils.getEnv() at call time, so entries and read/update tracking live in that Env
 * rather than in this stateless object.
 */
package org.ralberex.web;

import org.ralberex.dao.CacheFirstLevel;
import org.ralberex.dao.CacheListener;

public class EnvCacheProvider implements CacheFirstLevel, CacheListener {

    @Override
    public Object get(String key) {
        return EnvUtils.getEnv().getCache(key);
    }

    @Override
    public void set(String key, Object obj) {
        EnvUtils.getEnv().setCache(key, obj);
    }

    @Override
    public void delete(String key) {
        EnvUtils.getEnv().deleteCache(key);
    }

    @Override
    public void read(String key) {
        EnvUtils.getEnv().startCacheRead(key);
    }

    @Override
    public void update(String key) {
        EnvUtils.getEnv().startCacheUpdate(key);
    }

    @Override
    public void end() {
        EnvUtils.getEnv().stopCacheOperation();
    }
}
