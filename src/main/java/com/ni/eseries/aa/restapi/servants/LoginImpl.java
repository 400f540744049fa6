/*
 * Handles password login, login-status checks and logout for the REST API using container
 * authentication and the HTTP session. Both login paths refuse to run when SAML is enabled and
 * then go through doLogin. doLogin checks the lockout service, authenticates, replaces the
 * session, and gates on the full-audit-log rule. It stores "user" and "role" in the session, and
 * mkLoginResp and logout later read them back. Audit records and lockout bookkeeping happen within
 * doLogin and logout, and both login paths finish by attaching the session inactivity period from
 * the settings.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.SettingsServiceFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.internal.Utils;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationFactory;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationService;
import com.ni.eseries.aa.restapi.LockoutService;
import com.ni.eseries.aa.restapi.LockoutServiceFactory;
import com.ni.eseries.aa.restapi.XSRFToken;
import com.ni.eseries.aa.restapi.beans.LoginRequest;
import com.ni.eseries.aa.restapi.beans.LoginResponse;

import devmgr.api.model.settings.SessionSettings;
import devmgr.api.model.settings.SettingsConfiguration;

import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * The implementation for all the 'login' based API.
 */
@Utils
@io.swagger.annotations.Api(value = "Login", description = "Authenticate with the server.")
@Path("login")
public class LoginImpl extends ArrayDataHandlers implements LoginAuditLogger {
    private static final Logger LOG = LoggerFactory.getLogger(LoginImpl.class);

    @POST
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @io.swagger.annotations.ApiOperation(value = "Perform a manual login",
            response = LoginResponse.class, nickname = "perform-ManualLogin")
    @ApiResponses(value = { @ApiResponse(code = 422, message = "SAML enabled") })
    public Response login(
            final @io.swagger.annotations.ApiParam(name = "loginRequest",
                    required = true) LoginRequest data,
            final @Context HttpServletRequest req, final @Context HttpServletResponse resp)
            throws IOException, JAXBException {
        // The SAML check runs before the request body is validated or any credential is used, so a
        // SAML-enabled server answers 422 to every POST login.
        checkAuthenticationType();
        validateParameter(data);

        final String pwd = data.getPassword();
        final String uid = data.getUserId();

        LoginResponse login = doLogin(req, pwd, uid);

        // Reached only after doLogin has succeeded, because a failed login throws first, so a
        // rejected login is never given a token.
        if (data.isXsrfProtected()) {
            // assign XSRF token if requested
            XSRFToken.assignToken(req, resp);
        }

        login.setSessionInactivePeriod(getSessionInactivePeriod());

        return mkResponseAsStream(login, Response.ok()).build();
    }

    /**
     * Perform the underlying login for this session.
     * 
     * @throws WebApplicationException
     *
     */
    private LoginResponse doLogin(final HttpServletRequest req, String pwd, String uid) {
        // When the factory returns null, both the lockout check and the attempt bookkeeping below
        // are skipped.
        LockoutService service = LockoutServiceFactory.getLockoutService();
        final LoginResponse ret = new LoginResponse();

        ret.setUserId(uid);
        try {
            // The lockout check happens before the password is checked, so a locked-out user gets
            // 403 without authenticating. The 403 is rethrown below unchanged, so it is not
            // counted as another failed attempt.
            if (service != null && service.isUserLockedOut(req.getRemoteAddr(), uid)) {
                MDC.put("username", uid);
                throw new WebApplicationException(403);
            }

            // authenticate through the container
            req.login(uid, pwd);

            // A success is recorded only after the container login has returned without throwing.
            if (service != null) {
                service.logSuccessfulAttempt(req.getRemoteAddr(), uid);
            }

            // Any pre-login session is discarded and a fresh one is created, so the authenticated
            // user never keeps a session id issued before login.
            HttpSession session = req.getSession(false);
            if (session != null) {
                session.invalidate();
            }
            session = req.getSession(true);

            // check for audit log service full
            List<String> roles = getRoleString(req);
            // While the audit log is full, only users holding the security role may log in. Others
            // are logged out again and get 403, with no failed attempt and no audit record, and a
            // logout failure is only logged.
            if (AuditLogServiceFactory.getService().isAuditLogFull()
                    && !roles.contains(LdapImpl.Role.security.toString())) {
                LOG.debug("Audit log full, user has insufficient privileges, rejecting request");
                session.invalidate();
                try {
                    req.logout();
                } catch (ServletException se) {
                    LOG.warn("Failed to log out rejected user", se);
                }
                throw new WebApplicationException(403);
            }
            // generate login auth success log record
            generateAuditLogRecord(req, uid, LoginType.loginAuthSuccessful);

            // mkLoginResp and logout read these two attributes later, and the role value is always
            // stored as a List<String>.
            session.setAttribute("user", uid);
            session.setAttribute("role", roles);

            ret.setRoles(roles);

            // The current event sequence and global inventory count let the client pick up events
            // from the point of login.
            ret.setLastKnownEvent(EventGenerator.getLastKnownEventSequence());
            ret.setGlobalInventoryChangeCount(EventGenerator.getLastKnownGlobalEventCount());

            return ret;

        } catch (WebApplicationException wae) {
            // Rethrown as is, so a 403 from a lockout or a full audit log keeps its status instead
            // of becoming 401.
            throw wae;
        } catch (Exception e) {
            // Any other failure, such as the container rejecting the credentials, counts as a
            // failed attempt, writes a loginAuthFailed record and is reported as 401.
            if (service != null) {
                service.logFailedAttempt(req.getRemoteAddr(), uid);
            }
            // generate login auth failure log record
            generateAuditLogRecord(req, uid, LoginType.loginAuthFailed);

            // a failed login is reported as an authentication failure
            throw new WebApplicationException(401);
        }
    }

    /**
     * Based on the session, build a reasonable login response object.
     * 
     * A response is only built if the session user and roles are *both* set; otherwise null is
     * returned.
     */
    LoginResponse mkLoginResp(HttpSession session) {
        // Both attributes must be present. A session created without going through doLogin has
        // neither, so it yields null and the caller answers 401.
        if (session == null) {
            return null;
        }
        Object userOb = session.getAttribute("user");
        Object roleOb = session.getAttribute("role");
        if (userOb == null || roleOb == null) {
            return null;
        }
        @SuppressWarnings("unchecked") // role object will always the right type, if set.
        List<String> list = (List<String>) roleOb;
        return new LoginResponse(userOb.toString(), list,
                EventGenerator.getLastKnownEventSequence(),
                EventGenerator.getLastKnownGlobalEventCount());
    }

    /**
     * Return a list of roles that the user is in
     */
    public static List<String> getRoleString(HttpServletRequest req) {
        // root.admin is checked first, then each LdapImpl.Role in declaration order; a user with
        // no matching role gets an empty list.
        List<String> roles = new ArrayList<>();
        if (req.isUserInRole("root.admin")) {
            roles.add("root.admin");
        }
        for (LdapImpl.Role role : LdapImpl.Role.values()) {
            if (req.isUserInRole(role.toString())) {
                roles.add(role.toString());
            }
        }
        return roles;
    }

    /**
     * The main login action. It will perform the appropriate login or status request, as falls
     * out based on the provided parameters.
     */
    @GET
    @io.swagger.annotations.ApiOperation(value = "Perform a manual login or check login state",
            response = LoginResponse.class, nickname = "perform-ManualLoginStateCheck")
    @ApiResponses(value = { @ApiResponse(code = 422, message = "SAML enabled") })
    public Response login(final @Context HttpServletRequest req,
            final @Context HttpServletResponse resp,
            @io.swagger.annotations.ApiParam(value = "User ID.", defaultValue = "rw",
                    required = false) final @QueryParam("uid") String uid,
            @io.swagger.annotations.ApiParam(value = "Password.", required = false,
                    defaultValue = "rw") final @QueryParam("pwd") String pwd,
            @io.swagger.annotations.ApiParam(value = "True to enable XSRF protection; false otherwise.",
                    required = false,
                    defaultValue = "false") final @QueryParam("xsrf") String xsrf,
            @io.swagger.annotations.ApiParam(defaultValue = "false",
                    value = "Only check login status") final @QueryParam("onlycheck") boolean onlycheck) {

        // A missing xsrf value, or anything other than "true" (case-insensitive), parses as false.
        final boolean xsrfProtected = Boolean.parseBoolean(xsrf);
        final LoginResponse loginResponse;

        // if onlycheck is true, we are just reading the current session state, not
        // updating/changing it.
        if (onlycheck) {
            // require that a valid XSRF token be passed for this request
            if (!XSRFToken.hasValidToken(req, xsrfProtected)) {
                // The status check answers 403 by returning it, not by throwing, when the XSRF
                // token check fails.
                return Response.status(403).build();
            } // otherwise fall through
            // getSession(false) means a status check never creates a session; without a session or
            // its login attributes the caller gets 401.
            loginResponse = mkLoginResp(req.getSession(false));
            if (loginResponse == null) {
                throw new WebApplicationException(401);
            }
        }
        // otherwise attempt to log in and provide the results.
        else {
            // Only the login branch checks for SAML, so status checks still work when SAML is
            // enabled.
            checkAuthenticationType();
            // uid and pwd come straight from the query string and are null when omitted.
            loginResponse = doLogin(req, pwd, uid);
            if (xsrfProtected) {
                // assign XSRF token if requested
                XSRFToken.assignToken(req, resp);
            }
        }
        // sets the session length - helpful information to have in the UI.
        loginResponse.setSessionInactivePeriod(getSessionInactivePeriod());
        // Unlike the POST login, the entity is set directly on the builder rather than being
        // written through mkResponseAsStream.
        Response.ResponseBuilder builder = Response.ok();
        builder.entity(loginResponse);
        // This is to prevent the browser from getting a cached version of the login status
        // and disallow the caching of sensitive information.
        resp.setHeader("Cache-Control", "no-cache, no-store");
        return builder.build();
    }

    @DELETE
    @io.swagger.annotations.ApiOperation(value = "Perform a manual logout",
            nickname = "perform-ManualLogout", notes = "",
            extensions = @io.swagger.annotations.Extension(
                    properties = @io.swagger.annotations.ExtensionProperty(name = "x-mode",
                            value = "both")))
    @io.swagger.annotations.ApiResponses(value = {
            @io.swagger.annotations.ApiResponse(code = 204, message = "Successfully logged out."),
            @io.swagger.annotations.ApiResponse(code = 422, message = "Failed to logout.") })
    public Response logout(final @Context HttpServletRequest req) {
        // A logout record is written only when the session still holds a String user, and the
        // session is invalidated before the container logout. A ServletException from the logout
        // therefore gives 422 even though the session is already gone.
        try {
            // generate session logout log record
            // session may have been invalidated, so do NOT create a new session object
            HttpSession session = req.getSession(false);
            if (session != null) {
                final Object userAttribute = session.getAttribute("user");
                if (userAttribute instanceof String) {
                    generateAuditLogRecord(req, (String) userAttribute,
                            LoginType.sessionLogout);
                }
                session.invalidate();
            }
            // The container logout runs even when there is no session, so a logout without a
            // session still returns 204 when it succeeds.
            req.logout();
            return Response.noContent().build();
        } catch (ServletException e) {
            LOG.warn("Failed to manually log out!", e);
            return Response.status(422).build();
        }
    }

    /**
     * The session inactivity timeout from the settings, or the default if it can't be loaded.
     */
    private Integer getSessionInactivePeriod() {
        // The default stays in effect if the settings cannot be loaded or read, for example when
        // loadConfiguration or its get throws.
        Integer timeout = SessionSettings.DEFAULT_SESSION_INACTIVE_PERIOD;
        try {
            SettingsConfiguration cfg = (SettingsConfiguration) SettingsServiceFactory.getService().loadConfiguration().get();
            timeout = cfg.getSession().sessionInactivePeriod;
        } catch (Exception e) {
            LOG.warn("Failed to load session inactive period", e);
        }
        return timeout;
    }

    /**
     * A null SAML service counts as SAML being disabled; when SAML is enabled, password login is
     * refused with 422.
     */
    private void checkAuthenticationType() {
        SamlConfigurationService service = SamlConfigurationFactory.getService();
        if (service != null) {
            if (service.isEnabled()) {
                throw new WebApplicationException(422);
            }
        }
    }
}
