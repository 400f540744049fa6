/*
 * Issues and checks per-session anti-forgery tokens with a double-submit scheme. assignToken
 * stores a random token in the HTTP session and sends the same value both as a cookie and as a
 * response header. hasValidToken later requires the header (or query parameter) value and the
 * cookie value to both equal the session copy. Neither method creates a session, so assignToken
 * must run after a session exists.
 */
package com.ni.eseries.aa.restapi;

import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** XSRF Token generation, assignment, and validation methods.
 *  Assign call generates a new token and sets it in the logged-in's session and in a cookie in the response header.
 *  Validate checks to see if the token (in the appropriate place) is valid and returns a boolean.
 */

public class XSRFToken {

    public static final String QUERY_STRING_PARAMETER = "xsrfToken";

    private static final String COOKIE_NAME = "XSRF-TOKEN";
    private static final String COOKIE_PATH = "/";
    private static final int COOKIE_MAX_AGE = -1;

    private static final String SESSION_TOKEN = "xsrfToken";

    private static final String HEADER_PARAMETER = "X-XSRF-TOKEN";

    private static Logger LOG = LoggerFactory.getLogger(XSRFToken.class);

    private static Random random = new SecureRandom();

    /** Get a new value and assign it to the session and cookie.
     * @param request used to obtain the session and secure flag for the cookie.
     * @param response used to add the cookie and set CORS headers so the clients can access the cookie value
     * */
    public static void assignToken(HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession(false);
        // Without a session nothing is stored or sent, and the later check then treats the request
        // as needing no token.
        if (session == null) {
            LOG.warn("Session not assigned to servlet request to assign XSRF token");
            return;
        }

        LOG.info("XSRF assign token, session: {}", session.getId());

        // The token is made of two random segments
        String token = getTokenSegment() + getTokenSegment();

        session.setAttribute(SESSION_TOKEN, token);

        Cookie cookie = new Cookie(COOKIE_NAME, token);
        cookie.setPath(COOKIE_PATH);
        // The Secure flag is set only for HTTPS requests; over plain HTTP the cookie is still
        // sent.
        if (request.isSecure()) {
            cookie.setSecure(true);
        }

        // a negative maximum age makes this a browser-session cookie
        cookie.setMaxAge(COOKIE_MAX_AGE);
        response.addCookie(cookie);

        // allow the client access to the token
        response.addHeader(HEADER_PARAMETER, token);
        // Exposing the header lets cross-origin scripts read the token from the response.
        response.addHeader("Access-Control-Expose-Headers", HEADER_PARAMETER);
    }

    /** return true if the token is valid or none is required, otherwise false
     * Note passing a token in the query string is significantly less secure.
     * When file uploads or other cases where the header cannot be set, passing in a query string as a last resort
     * is preferred over being unable to upload the file to the server.
     * @param request used to obtain the session, correct token as well as the token in the cookie and header
     */
    public static boolean hasValidToken(HttpServletRequest request, boolean shouldExist) {

        HttpSession session = request.getSession(false);
        if (session == null) {
            // No session means no token can be required, so the request passes.
            return true;
        }

        String sessionToken = (String) session.getAttribute(SESSION_TOKEN);
        if (sessionToken == null) {
            // shouldExist decides whether a session without a stored token counts as an error.
            if (shouldExist) {
                LOG.warn("XSRF token missing when it should exist, session: {}", session.getId());
                return false;
            }
            return true;
        }

        String xsrfToken = request.getHeader(HEADER_PARAMETER);
        if (xsrfToken == null) {
            // The header takes precedence; the query parameter is read only when the header is
            // absent, and a null token never equals the session token.
            xsrfToken = request.getParameter(QUERY_STRING_PARAMETER);
        }
        if (!sessionToken.equals(xsrfToken)) {
            String ref = getReferrer(request);
            LOG.warn("XSRF token missing or invalid, session: {}, referrer: {}", session.getId(), ref);
            return false;
        }

        String cookieToken = null;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(COOKIE_NAME)) {
                    cookieToken = cookie.getValue();
                    break;
                }
            }
        }
        // The cookie must match as well, so a request with the right header but no XSRF-TOKEN
        // cookie is still rejected.
        if (!sessionToken.equals(cookieToken)) {
            String ref = getReferrer(request);
            LOG.warn("XSRF cookie missing or invalid, session: {}, referrer: {}", session.getId(), ref);
            return false;
        }

        return true;
    }

    /**
     * Returns a random segment of the token in base 36.
     */
    private static String getTokenSegment() {
        long value = random.nextLong();
        if (value < 0) {
            // Negation leaves Long.MIN_VALUE negative, so in that one case the segment begins with
            // a minus sign; otherwise a segment has at most 13 base-36 digits.
            value = -value;
        }
        return Long.toString(value, Character.MAX_RADIX);
    }

    private static String getReferrer(HttpServletRequest request) {
        String referrer = request.getHeader("Referer");
        // The referrer is used only in log messages, and N/A marks a missing or empty Referer.
        if (referrer == null || referrer.isEmpty()) {
            referrer = "N/A";
        }
        return referrer;
    }
}
