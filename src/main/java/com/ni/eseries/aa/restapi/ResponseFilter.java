/*
 * Runs on every JAX-RS response and does two things in order: it records Basic-authentication
 * outcomes with the lockout service, then adds caching and CORS headers. Lockout logging takes the
 * client address and user from the injected servlet request, and the response status alone decides
 * how an attempt is counted. The CORS step reads global settings from InitServlet and echoes the
 * request's origin and requested headers back when the origin is allowed.
 */
package com.ni.eseries.aa.restapi;

import java.io.IOException;
import java.util.List;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Priority (3000)
public class ResponseFilter implements ContainerResponseFilter {

	@Context
	HttpServletRequest req;

	@Override
	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
		// When no lockout service is available, lockout logging is skipped entirely, but the
		// headers below are still added.
		LockoutService service = LockoutServiceFactory.getLockoutService();
		if (service != null) {
			String authHeader = RestapiUtilities.getAuthorizationHeader(req);
			// getAuthorizationHeader returns an empty string, never null, when the header is
			// missing, so requests that send no credentials are never counted.
			if(RestapiUtilities.isBasicAuthEnabled() && !authHeader.isEmpty()){
				// A 401 counts as a failed attempt and a 403 is counted neither way; every other
				// status, including server errors, counts as a successful attempt.
				if (responseContext.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
					service.logFailedAttempt(req.getRemoteAddr(), req.getRemoteUser());
				} else if (responseContext.getStatus() != Response.Status.FORBIDDEN.getStatusCode()) {
					service.logSuccessfulAttempt(req.getRemoteAddr(), req.getRemoteUser());
				}
			}
		}

		addCorsHeaders(requestContext, responseContext);
	}

	/**
	 * This function adds the necessary CORS-related headers to the response.
	 *
	 * @param requestContext
	 *            The request context, used to determine what CORS information
	 *            was provided by the client.
	 * @param responseContext
	 *            The response context, used to add the CORS-related headers
	 *            to the response.
	 */
	private void addCorsHeaders(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {

		MultivaluedMap<String, Object> headerMap = responseContext.getHeaders();
		// Cache-Control is added before any CORS check, so it appears even when CORS is disabled,
		// the request has no Origin, or the origin is rejected.
		headerMap.add("Cache-Control", "no-cache, no-store, must-revalidate");

		// If CORS is not enabled, then don't add any of the headers.
		if (!InitServlet.isCorsEnabled()) {
			return;
		}

		// Get the "Origin" header from the request.
		String origin = requestContext.getHeaderString("Origin");

		// If there is no "Origin" header, then just return.
		if (origin == null) {
			return;
		}

		// If there is a list of regular expressions for the allowed CORS hosts,
		// then walk through them to determine if the specified host is
		// allowed.
		boolean allowCors = true;
		boolean allowCredentials = false;
		List<String> allowedCorsHosts = InitServlet.getAllowedCorsHosts();
		if (allowedCorsHosts != null) {
			allowCors = false;

			for (String s : allowedCorsHosts) {
				if (origin.matches(s)) {
					allowCors = true;
					allowCredentials = true;
					break;
				}
			}
		}

		// If the CORS host is not allowed, just return.
		if (!allowCors) {
			return;
		}

		// Add the "Access-Control-Allow-Origin" header of the origin.
		headerMap.add("Access-Control-Allow-Origin", origin);

		// Add the "Access-Control-Allow-Credentials" header to allow
		// cookies, only for hosts in the configured allowed list.
		if (allowCredentials) {
			headerMap.add("Access-Control-Allow-Credentials", true);
		}

		// Get the client-specified headers.
		String requestHeaders = requestContext.getHeaderString("access-control-request-headers");
		// A missing header becomes an empty string, so Access-Control-Allow-Headers is always
		// added and echoes exactly what the client asked for.
		requestHeaders = requestHeaders == null ? "" : requestHeaders;

		// Add the "Access-Control-Allow-Methods" header that specifies the
		// allowed methods.
		headerMap.add("Access-Control-Allow-Methods", "GET, POST, DELETE");

		// Add the "Access-Control-Allow-Headers", which uses the client-
		// specified headers.
		headerMap.add("Access-Control-Allow-Headers", requestHeaders);

		// Add the "P3P" header that indicates there is no policy.
		headerMap.add("P3P", "CP=\"No policy.\"");
	}
}
