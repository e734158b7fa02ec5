package org.ralberex.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The first filter of a web application's chain: binds an Env to the thread for each request and
 * unbinds it after the chain.
 */
public class EnvFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Only HTTP requests are accepted. Any other request type fails this cast.
        EnvUtils.CURRENT.set(new Env((HttpServletRequest) request, (HttpServletResponse) response));
        try {
            chain.doFilter(request, response);
        } finally {
            // The finally removes the Env so that a pooled thread never carries it into the next
            // request.
            EnvUtils.CURRENT.remove();
        }
    }
}
