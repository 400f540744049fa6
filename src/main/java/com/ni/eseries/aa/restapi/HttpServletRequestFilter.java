package com.ni.eseries.aa.restapi;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * As opposed to injecting an HttpServletRequest for each method, this container request filter
 * saves the servlet request to a static thread-local that can be retrieved anywhere in a REST
 * call on the same thread.
 */
@Provider
@Priority(Priorities.USER)
public class HttpServletRequestFilter implements ContainerRequestFilter {
    /**
     * This holds the request only for the thread running the current REST call. Other threads see
     * null.
     */
    private static final ThreadLocal<HttpServletRequest> storedRequest = new ThreadLocal<>();

    @Context
    HttpServletRequest injectedRequest;

    public static String getSessionId() {
        // getSession(false) never creates a session. The result is null when no request is stored
        // or the request has no session.
        HttpSession session = (storedRequest.get() != null) ?
                storedRequest.get().getSession(false) : null;
        return (session != null) ? session.getId() : null;
    }

    public static HttpServletRequest getHttpServletRequest() {
        return storedRequest.get();
    }

    @Override
    public void filter(final ContainerRequestContext requestContext) {
        if (injectedRequest != null) {
            storedRequest.set(injectedRequest);
        } else {
            // Clearing here keeps a pooled thread from returning a request from an earlier call.
            storedRequest.remove();
        }
    }
}
