package org.ralberex.web;

/**
 * Get, Post, Put, Delete ... Http Method
 */
public enum HttpMethod {

    /**
     * Request methods that can be compared with Env.getHttpMethod() in the auth filter.
     */
    GET, POST, PUT, DELETE, HEAD, OPTION;
}
