/*
 * Authenticates and authorizes each JAX-RS request before it reaches a resource, aborting it with
 * 401, 503 or an authorization error response when a check fails. filter() first decides whether
 * the client is trusted. A client is trusted if it is a loopback client while localhost auth
 * skipping is configured, or if it uses one of the embedded alternate addresses resolved once in
 * the constructor. It then applies the lockdown, SAML expiry and basic-auth lockout checks. Next
 * it gathers the user id and roles from the session, in-band headers or container basic
 * authentication, and matches them against the roles RolePermissions allows for the method and
 * matched path. After the XSRF and audit-log-full rules pass, the user and roles are written back
 * into the HTTP session for later requests.
 */
package com.ni.eseries.aa.restapi;

import com.google.common.base.Joiner;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.AuthorizationError;
import com.ni.eseries.aa.devicemgt.model.exceptions.AuthorizationErrorCode;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationFactory;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.restapi.servants.LdapImpl;
import com.ni.eseries.aa.restapi.servants.LoginImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.naming.InitialContext;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.server.ExtendedUriInfo;
import org.glassfish.jersey.uri.UriTemplate;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Priority 1000 equals Priorities.AUTHENTICATION, so this filter runs among the earliest request
 * filters.
 */
@Provider
@Priority(1000)
public class AuthFilter implements ContainerRequestFilter
{
    /**
     * Name of the request property set when the request comes from a trusted client
     */
    final static String TRUSTED_CLIENT_PROPERTY = AuthFilter.class.getName() + ".trusted_client";

    private static final Logger LOG = LoggerFactory.getLogger(AuthFilter.class);

    /**
     * Path fragments still served during lockdown; each is matched as a substring of the request
     * path info, so login and the listed endpoints stay reachable.
     */
    private static final String[] EMBEDDED_LOCKDOWN_URLS = { "/about", "/buildinfo", "/cli", "/embedded-firmware",
            "/lockdownstatus", "/login", "/symbol", "/symrpc" };

    /**
     * Host names resolved at construction on embedded systems; requests from any of their
     * addresses are treated as trusted clients.
     */
    private static final String[] EMBEDDED_ALTERNATE_NAMES = { "eos-alt", "dom0-alt", "link-alt" };

    /**
     * Textual IP addresses of those names, filled once in the constructor and only read in
     * filter(), where they are compared against getRemoteAddr() strings.
     */
    private Set<String> embeddedAlternateAddresses;

    @Context @Inject HttpServletRequest req;
    @Context @Inject HttpServletResponse response;
    @Context @Inject ExtendedUriInfo uriInfo;

    public AuthFilter()
    {
        embeddedAlternateAddresses = new HashSet<>();

        // Names are resolved only when the embedded flag is true in JNDI; otherwise the set stays
        // empty and this trust path never applies.
        if (getJndiBoolean("webserver.embedded"))
        {
            for (String name : EMBEDDED_ALTERNATE_NAMES)
            {
                try
                {
                    for (InetAddress address : InetAddress.getAllByName(name))
                    {
                        embeddedAlternateAddresses.add(address.getHostAddress());
                    }
                }
                catch (Throwable t)
                {
                    // A failing name is skipped so the remaining names are still resolved; an
                    // unknown host is logged as a warning, anything else at info with its stack
                    // trace.
                    if (t instanceof UnknownHostException)
                    {
                        LOG.warn(name + " is not a known host");
                    }
                    else
                    {
                        LOG.info("Encountered an issue checking for embedded hostname " + name, t);
                    }
                }
            }
        }
    }

    /**
     * Maps the HTTP method and the sanitized matched path to the roles RolePermissions grants;
     * filter() uses the result both for the open-access check and for the session-role check.
     */
    public static List<String> getAllowedRoles(HttpServletRequest req, ExtendedUriInfo uriInfo)
    {
        String resourcePath = getResourcePath(uriInfo);
        String method = req.getMethod();
        return RolePermissions.getAllowedRoles(method, resourcePath);
    }

    /**
     * @param req          Http Servlet Request
     * @param allowedRoles The roles allowed to access the requested resource
     * @param roles        The roles assigned to the user
     * @return true if the request is authorized, false otherwise.
     */
    public static boolean checkSessionAuth(HttpServletRequest req, List<String> allowedRoles, List<String> roles)
    {
        String method = req.getMethod();
        return RolePermissions.checkSessionAuth(method, allowedRoles, roles);
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        LOG.debug("Init Auth Filter");

    }


    /**
     * Reads a value from the java:comp/env JNDI environment on every call; a missing entry, a
     * lookup failure or any text other than true, ignoring case, gives false.
     */
    public boolean getJndiBoolean(String name) {
        boolean ret = false;
        try {
            InitialContext initCtx = new InitialContext();
            javax.naming.Context envCtx = (javax.naming.Context) initCtx.lookup("java:comp/env");
            Object lookup = envCtx.lookup(name);
            if (lookup != null) {
                ret = Boolean.parseBoolean(lookup.toString());
            }
        } catch(Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Joins Jersey's matched templates so path parameters stay as placeholders, e.g. templates
     * [/{id}, /storage-systems] give /storage-systems/{id} before sanitizing.
     */
    public static String getResourcePath(ExtendedUriInfo uriInfo)
    {
        StringBuilder resourcePath = new StringBuilder();
        List<UriTemplate> matchedTemplates = uriInfo.getMatchedTemplates();
        // The matched templates are in reverse order.
        // We must string them together in forward order

        for (int i = matchedTemplates.size() - 1; i >= 0; i--)
        {
            resourcePath.append(matchedTemplates.get(i).getTemplate());
        }
        return RolePermissions.sanitizeResourcePath(resourcePath.toString());
    }

    /**
     * Checks run in a fixed order; every rejection calls abortWith and returns at once, so later
     * checks and the session update are skipped.
     */
    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException
    {
        String remoteAddr = req.getRemoteAddr();
        boolean isEmbedded = getJndiBoolean("webserver.embedded");
        boolean skipLoopbackAuth = getJndiBoolean("skip-localhost-auth");
        // The parsed address is reused below to decide whether in-band headers are honoured.
        InetAddress remote = InetAddress.getByName(remoteAddr);
        // Loopback clients are trusted only when skip-localhost-auth is true.
        boolean isTrustedClient = skipLoopbackAuth && remote.isLoopbackAddress();
        // Only the alternate-address case sets the request property, so later code can tell it
        // apart from loopback trust.
        if (isEmbedded && (remoteAddr != null) && embeddedAlternateAddresses.contains(remoteAddr))
        {
            isTrustedClient = true;
            requestContext.setProperty(TRUSTED_CLIENT_PROPERTY, Boolean.TRUE);
        }

        // Trusted clients start authorized and skip the lockdown and role checks, but still face
        // the SAML expiry, lockout, XSRF and audit-log-full checks.
        boolean authorized = isTrustedClient;

        //if the lockdown state is enabled then reject any requests that aren't from specific urls
        //Need to allow through the ones that do authentication otherwise then you cant do anything
        if (!authorized && isEmbedded)
        {
            try
            {
                // Lockdown applies only when device 1 reports lockDown; a missing device or any
                // exception lets the request continue to the other checks.
                StorageDevice device = DeviceManagerFactory.getInstance().getDeviceManager().getDevice("1");
                if (device != null && StorageSystemStatus.lockDown.equals(device.getStatus()))
                {
                    String path = req.getPathInfo();
                    boolean allowed = false;
                    // Example: path info /storage-systems/1/login contains /login and passes,
                    // while /storage-systems/1/volumes matches nothing and gets 503.
                    for (String url : EMBEDDED_LOCKDOWN_URLS)
                    {
                        if (path.contains(url))
                        {
                            allowed = true;
                            break;
                        }
                    }

                    if (!allowed)
                    {
                        // use service unavailable because there is no way to indicate temporary lockdown
                        // in the API.
                        requestContext.abortWith(Response.status(Response.Status.SERVICE_UNAVAILABLE).build());
                        LOG.debug("Request rejected, controller is in lockdown");
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                LOG.info("Unable to get the lockdown state", e);
            }
        }

        // With SAML enabled, a session whose stored expiry is now or in the past is invalidated
        // and answered with 401; sessions without the attribute are unaffected.
        if (SamlConfigurationFactory.getService().isEnabled())
        {
            HttpSession s = req.getSession(false);
            if (s != null && s.getAttribute("samlExpirationTime") != null)
            {
                // The attribute must hold a Long of epoch milliseconds.
                DateTime time = new DateTime(((Long) s.getAttribute("samlExpirationTime")).longValue());
                if (!time.isAfterNow())
                {
                    LOG.info("Invalidating session, saml assertion is expired for samlAssertionId={}", s.getAttribute("samlAssertionId"));
                    s.invalidate();
                    requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
                    return;
                }
            }
        }

        List<String> allowedRoles = getAllowedRoles(req, uriInfo);

        // An empty role list asks whether the resource is open to anyone; the result is kept
        // separately for the audit-log-full rule below.
        boolean allAccessAuthorized = checkSessionAuth(req, allowedRoles, Collections.emptyList());
        LockoutService lockoutService = LockoutServiceFactory.getLockoutService();
        // Lockout is checked only for basic-auth user names, keyed by client address and user
        // name.
        if (lockoutService != null && RestapiUtilities.isBasicAuthEnabled())
        {
            String basicAuthUserName = RestapiUtilities.getBasicAuthUserName(req);
            if (basicAuthUserName != null && lockoutService.isUserLockedOut(req.getRemoteAddr(), basicAuthUserName))
            {
                MDC.put("username", basicAuthUserName);
                requestContext.abortWith(new AuthorizationError(AuthorizationErrorCode.lockout).getResponse(requestContext.getLanguage()));
                LOG.warn("Rejecting request because the user is locked out under basic auth");
                return;
            }
        }

        // Merged only after the lockout check, so even an open resource refuses a locked-out
        // basic-auth user.
        authorized |= allAccessAuthorized;


        HttpSession session = req.getSession(false);
        String userId = null;
        List<String> roles = null;
        if (session != null)
        {
            try
            {
                // Attributes of the wrong type are ignored, leaving user or roles unset.
                Object userAttribute = session.getAttribute("user");
                if (userAttribute instanceof String)
                {
                    userId = (String) userAttribute;
                }

                Object roleAttribute = session.getAttribute("role");
                // The list is used as-is, so roles appended below from in-band headers go into the
                // same list object the session returned.
                if (roleAttribute instanceof List)
                {
                    @SuppressWarnings("unchecked")
                    List<String> roleList = (List<String>) roleAttribute;
                    roles = roleList;
                }
                else if (roleAttribute instanceof String)
                {
                    // A plain String role value is expanded to the full fixed role set, and the
                    // user id becomes admin whatever the user attribute held.
                    roles = new ArrayList<>();

                    roles.add("root.admin");
                    roles.add(LdapImpl.Role.admin.toString());
                    roles.add(LdapImpl.Role.security.toString());
                    roles.add(LdapImpl.Role.support.toString());
                    roles.add(LdapImpl.Role.monitor.toString());
                    userId = "admin";
                }
            }
            catch (IllegalStateException | ClassCastException e)
            {
                // getAttribute throws IllegalStateException on an invalidated session; whatever
                // was read before the exception is kept.
                LOG.error("Error attempting to get the session user id and roles", e);
            }
        }
        // From here roles is never null, so emptiness alone decides whether any authentication
        // happened.
        if (roles == null)
        {
            roles = new ArrayList<>();
        }

        //Special case for in-band requests from loopback, we need to grab those values from the request at this point
        if (isEmbedded && remote.isLoopbackAddress()) {
            // Honoured only on embedded systems from a loopback client; a header user replaces any
            // session user.
            String inBandUser = req.getHeader("netapp-in-band-user");
            if (inBandUser != null) {
                userId = inBandUser;
            }
            String inBandRoles = req.getHeader("netapp-in-band-roles");
            if (inBandRoles != null) {
                // Comma-separated roles are appended without duplicates, e.g. header
                // monitor,support with session roles [monitor] gives [monitor, support].
                String[] roleList = inBandRoles.split(",");
                for(String role : roleList) {
                    if(!roles.contains(role)) {
                        roles.add(role);
                    }
                }
            }
        }

        // Basic auth is consulted only when neither the session nor the in-band headers gave a
        // user id.
        if (userId == null && RestapiUtilities.isBasicAuthEnabled())
        {
            // An Authorization header with no container remote user counts as failed
            // authentication; it is audited as a failure and answered with 401.
            if (!RestapiUtilities.getAuthorizationHeader(req).isEmpty()) {
                String remoteUser = req.getRemoteUser();
                LOG.debug("Basic authentication user: {}", remoteUser != null ? remoteUser : "null");
                if (remoteUser == null) {
                    //This is not valid, reject it
                    LOG.warn("Servlet failed to authenticate the response; rejecting authentication request");
                    generateAuditLogRecord(req, isEmbedded, null, roles, false);
                    requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
                    return;
                }
                userId = remoteUser;
                //Get the roles since the SAN Model Login code is not invoked with Basic auth
                roles = LoginImpl.getRoleString(req);
                // LoginImpl roles replace any gathered roles; once the session stores this user at
                // the end, later requests skip this branch.
                generateAuditLogRecord(req, isEmbedded, userId, roles, true);
            } else if (!authorized && RestapiUtilities.isBasicAuthSuggested(req)) {
                //Need to authenticate
                try {
                    // For an unauthorized request that suggests basic auth, authenticate() lets
                    // the container set its challenge status and headers on the servlet response,
                    // and that status is copied into the aborted response.
                    if (req.authenticate(response)) {
                        //This shouldn't be possible.
                        LOG.warn("authenticate() returned true with no authorization header!");
                        assert (false);
                    }
                    //Send the 401 headers back
                    requestContext.abortWith(Response.status(response.getStatus()).build());
                    return;
                } catch (ServletException e) {
                    //Also shouldn't be possible
                    LOG.warn("Exception caught while authenticating", e);
                    //Return a 401, assuming auth failure
                    requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
                    return;
                }
            }
        }

        if (!authorized) // short circuit by admin/root and internal
        {
            // No roles from any source means no authentication, so the answer is 401 rather than
            // the role-mismatch error below.
            if(roles.isEmpty()) {
                LOG.warn("User is not authenticated, rejecting request.");
                requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
                return;
            }
            authorized = checkSessionAuth(req, allowedRoles, roles);
        }

        if (!authorized)
        {
            LOG.warn("The request is not authorized for this user, rejecting request.");
            // The message lists the required and held roles, so the client sees which role is
            // missing.
            String message = String.format("The request requires one of [%s], but you are assigned roles=[%s]",
                    Joiner.on(", ").join(allowedRoles), Joiner.on(", ").join(roles));
            requestContext.abortWith(new AuthorizationError(AuthorizationErrorCode.unauthorized, message).getResponse(requestContext.getLanguage()));
            return;
        }

        // Resources whose allowed roles include the NO_XSRF_PROTECTION marker skip token
        // validation; all others, trusted clients included, need a valid token.
        if (!allowedRoles.contains("NO_XSRF_PROTECTION") && !XSRFToken.hasValidToken(req, false))
        {
            LOG.warn("The request has an invalid XSRF token, rejecting request.");
            requestContext.abortWith(new AuthorizationError(AuthorizationErrorCode.xsrfTokenInvalid).getResponse(requestContext.getLanguage()));
            return;
        }

        // While the audit log is full, only open resources or users holding the security role
        // proceed.
        if (AuditLogServiceFactory.getService().isAuditLogFull())
        {
            if (!allAccessAuthorized && !roles.contains(LdapImpl.Role.security.toString()))
            {
                LOG.warn("Audit log full, user has insufficient privileges, rejecting request");
                requestContext.abortWith(new AuthorizationError(AuthorizationErrorCode.auditLogFull).getResponse(requestContext.getLanguage()));
                return;
            }
        }

        try
        {
            // Store the user and roles in the session
            if (!roles.isEmpty() && userId != null)
            {
                // getSession() creates a session if none exists, so an authenticated basic-auth or
                // in-band request leaves one carrying its user and roles; failures here are only
                // logged and the request still proceeds.
                req.getSession().setAttribute("role", roles);
                req.getSession().setAttribute("user", userId);
            }
        }
        catch (Exception e)
        {
            LOG.warn("Caught an exception on login!", e);
        }
    }

    /**
     * Audits a basic-auth attempt; with a null user id the name comes from the basic-auth header,
     * or an empty string if that is absent too.
     */
    private void generateAuditLogRecord(HttpServletRequest req, boolean isEmbedded, String userId, List<String> roles, boolean successful) {
        //Audit log
        String logUserId = (userId != null) ? userId : RestapiUtilities.getBasicAuthUserName(req);
        if (logUserId == null) {
            logUserId = "";
        }
        AuditLogService auditLogService = AuditLogServiceFactory.getService();
        //Don't record if the audit log is full and this is a failure or
        //the user does not have the security role
        if(auditLogService.isAuditLogFull() &&
                (!successful || !roles.contains(LdapImpl.Role.security.toString()))) {
            return;
        }

        String clientIp = req.getRemoteAddr();
        String loggingAgent = req.getHeader("netapp-client-type");
        ResourceBundle bundle = auditLogService.getResourceBundle();
        String optionalText = successful ? bundle.getString("AUDIT_LOG_BASIC_AUTH_SUCCESS") :
                bundle.getString("AUDIT_LOG_BASIC_AUTH_FAILED");
        AuditLogRecord record = new AuditLogRecord.AuditLogRecordBuilder(clientIp, logUserId, loggingAgent)
                .method(req.getMethod())
                .accessedUrl(RestapiUtilities.getAccessedUrl(req, 1000))
                .isFederated(false)
                .optionalText(optionalText)
                .build();
        auditLogService.logRecord(record);
    }
}
