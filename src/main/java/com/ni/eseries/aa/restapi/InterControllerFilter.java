/*
 * Relays REST requests between two controllers in both directions, as a JAX-RS request filter and
 * response filter. On the sending side, a request whose alternate parameter parses as true is
 * forwarded to ALTERNATE_HOST_NAME through a lazily built HttpServletProxy. The session's user and
 * roles travel in headers, and the proxied response replaces local handling. On the receiving
 * side, a request carrying the redirect header is accepted only if AuthFilter marked its client
 * trusted. Any supplied user and roles seed a session, and the request is tagged with
 * TARGET_PROPERTY so that the response filter invalidates the session afterwards.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.certificate.AlternateClientSecurityManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Provider;

import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.nio.client.HttpAsyncClient;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter containing logic to redirect HTTP requests between embedded controllers.
 * 
 */
@Provider
@Priority(1001)
public class InterControllerFilter implements ContainerRequestFilter, ContainerResponseFilter {

    // Internal Property names
    static final String SOURCE_PROPERTY = InterControllerFilter.class.getName() + ".redirect_source";
    /**
     * The class-name prefix keeps these request-property keys apart from those of other filters;
     * TARGET_PROPERTY is written by receiveAlternateRequest and read by the response filter.
     */
    static final String TARGET_PROPERTY = InterControllerFilter.class.getName() + ".redirect_target";

    private static final Logger LOG = LoggerFactory.getLogger(InterControllerFilter.class);

    // Alternate controller host and port
    private static final String ALTERNATE_HOST_NAME = "link-alt:8443";
    /**
     * This name is also the only entry of QUERY_PARAMS_TO_IGNORE, which is handed to the proxy.
     */
    private static final String QUERY_PARAM_NAME = "alternate";

    // Headers
    private static final String CLIENT_TYPE_HEADER = "netapp-client-type";
    private static final String CLIENT_TYPE_VALUE = "rest-controller-proxy";
    /**
     * The sending side sets this header to "true", and the receiving side checks it before
     * anything else.
     */
    private static final String REDIRECT_HEADER = "netapp-alt-redirect";
    private static final String USER_HEADER = "netapp-alt-user";
    private static final String ROLES_HEADER = "netapp-alt-roles";

    private static final Set<String> QUERY_PARAMS_TO_IGNORE = Stream.of(QUERY_PARAM_NAME)
        .collect(Collectors.toSet());

    /**
     * Every entry is lower case, so any lookup against these sets must use lower-cased header
     * names.
     */
    private static final Set<String> REQUEST_HEADERS_TO_IGNORE = Stream.of("Cookie".toLowerCase(), "Host".toLowerCase(),
        "Content-Length".toLowerCase(), "Accept-Encoding".toLowerCase(), "transfer-encoding", "referer",
        "x-xsrf-token").collect(Collectors.toSet());

    private static final Set<String> RESPONSE_HEADERS_TO_IGNORE = Stream.of("Set-Cookie".toLowerCase(),
        "Expires".toLowerCase(), "Vary".toLowerCase(), "Cache-Control".toLowerCase(),
        "Content-Encoding".toLowerCase(), "Content-Length".toLowerCase()).collect(Collectors.toSet());

    @Context
    @Inject
    HttpServletRequest servletRequest;

    @Context
    @Inject
    HttpServletResponse servletResponse;

    /**
     * Built on the first relay and then reused for every later relay by this filter instance.
     */
    private HttpServletProxy servletProxy = null;

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {

        String redirectHeader = requestContext.getHeaderString(REDIRECT_HEADER);
        // parseBoolean gives true only for "true" in any case; a missing header (null) or a value
        // such as "yes" gives false.
        boolean redirectTo = Boolean.parseBoolean(redirectHeader);
        // Checking the redirect header first means a relayed request still carrying alternate=true
        // is handled here, not relayed again.
        if (redirectTo) {
            receiveAlternateRequest(requestContext);
            return;
        }

        // Query parameter 'alternate' should be set to true
        String queryParam = servletRequest.getParameter(QUERY_PARAM_NAME);
        if (Boolean.parseBoolean(queryParam)) {
            sendAlternateRequest(requestContext);
        }
    }

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {

        Object target = requestContext.getProperty(TARGET_PROPERTY);
        // The instanceof test also covers the absent (null) property on requests that were not
        // relayed here.
        boolean redirectTo = target instanceof Boolean && (Boolean) target;
        if (redirectTo) {
            // getSession(false) creates no session; the invalidation below discards the identity
            // taken from the relay headers once this one request is answered.
            HttpSession session = servletRequest.getSession(false);
            if (session == null) {
                return;
            }
            session.invalidate();
        }
    }

    private void receiveAlternateRequest(ContainerRequestContext requestContext) {

        LOG.debug("Received request from alternate: {}", servletRequest.getRequestURI());

        Object property = requestContext.getProperty(AuthFilter.TRUSTED_CLIENT_PROPERTY);
        // A missing or false trust flag aborts with 403, and abortWith stops the request from
        // reaching the resource.
        if (property == null || !((Boolean) property)) {
            LOG.warn("Alternate request received from non-trusted client: {}", servletRequest.getRemoteAddr());

            Response response = Response.status(Response.Status.FORBIDDEN).build();
            requestContext.abortWith(response);
            return;
        }

        String user = requestContext.getHeaderString(USER_HEADER);
        String roles = requestContext.getHeaderString(ROLES_HEADER);
        // Both headers must be non-empty; otherwise no session is set up here and the request
        // continues without one from this step.
        if (user != null && !user.isEmpty() && roles != null && !roles.isEmpty()) {
            // authentication was handled on the sending controller -- use the provided user/roles
            // to set up a session
            HttpSession session = servletRequest.getSession(true);
            session.setAttribute("user", user);
            // Reverses rolesListToString, e.g. "admin,monitor" becomes ["admin", "monitor"].
            session.setAttribute("role", this.rolesStringToList(roles));
        }

        // This is set even when no session was created, so the response filter simply finds none
        // to invalidate.
        requestContext.setProperty(TARGET_PROPERTY, true);
    }

    private void sendAlternateRequest(ContainerRequestContext requestContext) {

        LOG.debug("Sending request to alternate: {}", servletRequest.getRequestURI());

        // Mark the request as a Source
        requestContext.setProperty(SOURCE_PROPERTY, true);

        // Pull headers from requestContext and update them
        MultivaluedMap<String, String> requestHeaders = new MultivaluedHashMap<>();
        // Headers are copied so the original request is left unchanged, and incoming user and
        // roles headers are dropped so that only values from this controller's session are
        // forwarded.
        requestHeaders.putAll(requestContext.getHeaders());
        requestHeaders.keySet().removeIf(name -> name.equalsIgnoreCase(USER_HEADER)
            || name.equalsIgnoreCase(ROLES_HEADER));

        // Add Redirect header
        requestHeaders.add(REDIRECT_HEADER, Boolean.TRUE.toString());

        // Add user and roles, if any
        HttpSession session = servletRequest.getSession(false);
        if (session != null) {
            Object user = session.getAttribute("user");
            if (user != null) {
                requestHeaders.add(USER_HEADER, user.toString());
            }

            // The result is null when the attribute is not a List, and then no roles header is
            // added.
            String loginRoles = rolesListToString(session.getAttribute("role"));
            if (loginRoles != null) {
                requestHeaders.add(ROLES_HEADER, loginRoles);
            }
        }

        // Determine the client type -- use default if not found
        String clientType = requestHeaders.getFirst(CLIENT_TYPE_HEADER);
        // A client type sent by the caller is passed through unchanged.
        if (clientType == null) {
            clientType = CLIENT_TYPE_VALUE;
        }

        // If the relay throws, the request is aborted with an error rather than handled locally.
        try {
            UriInfo uriInfo = requestContext.getUriInfo();
            Response response = getServletProxy().proxyRequest(servletRequest, requestHeaders, clientType,
                servletRequest.getRequestURI(), uriInfo);

            // Set the response back to the client
            requestContext.abortWith(response);

        } catch (Exception ex) {
            LOG.error("Error relaying request to alternate controller", ex);
            requestContext.abortWith(Response.status(Response.Status.SERVICE_UNAVAILABLE).build());
        }
    }

    /**
     * Synchronized so that concurrent first relays build only one proxy.
     */
    private synchronized HttpServletProxy getServletProxy() {
        if (servletProxy != null) {
            return servletProxy;
        }

        // One HttpClientContext is shared by every request relayed through the cached proxy.
        HttpContext httpContext = new HttpClientContext();
        HttpAsyncClient httpClient = AlternateClientSecurityManager.getInstance().getHttpClient();

        servletProxy = new HttpServletProxy(httpContext, httpClient, ALTERNATE_HOST_NAME, QUERY_PARAMS_TO_IGNORE,
            REQUEST_HEADERS_TO_IGNORE, RESPONSE_HEADERS_TO_IGNORE);

        return servletProxy;
    }

    /**
     * ["admin", "monitor"] gives "admin,monitor", and an empty list gives "" rather than null; the
     * receiver then skips session setup because roles is empty.
     */
    private String rolesListToString(Object roles) {
        if (!(roles instanceof List)) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (Object role : (List<?>) roles) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(role.toString());
        }

        return builder.toString();
    }

    private List<String> rolesStringToList(String roles) {
        // The result of Arrays.asList is fixed-size, and split drops trailing empty pieces, so
        // "a,b," gives [a, b].
        return Arrays.asList(roles.split(","));
    }
}
