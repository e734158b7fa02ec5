package com.danga.MemCached;

/**
 * Stand-in for the old com.danga memcached client, which no registry serves: it hands every call
 * (get, set, delete, getMultiArray) on to its served successor, com.whalin:Memcached-Java-Client,
 * whose servers are set on com.whalin.MemCached.SockIOPool.
 */
public class MemCachedClient extends com.whalin.MemCached.MemCachedClient {
}
