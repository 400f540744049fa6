/*
 * Serves the REST endpoints under storage-systems/{system-id}/settings/ that read and update a
 * storage system's session, authentication and lockout settings. Each of the three paths has a GET
 * and a POST, and every handler only forwards to a retrieve or save helper inherited from
 * ArrayDataHandlers. The constructor looks up the system id before any handler runs, and the class
 * keeps no fields of its own.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.SessionSettingsResponse;

import devmgr.api.model.settings.AuthenticationSettings;
import devmgr.api.model.settings.LockoutSettings;
import devmgr.api.model.settings.SessionSettings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

/**
 * Administration services REST api
 */
@V2
@V3
@Api(value = "Administration")
@Path("storage-systems/{system-id}/settings/")
public class EmbeddedSettingsImpl extends ArrayDataHandlers implements SettingsImplInterface {

    /**
     * JAX-RS injects the request and path id through this constructor for each resource instance,
     * so the lookup runs before any handler. The device it returns and the request are both
     * discarded, so the handlers never get the id from this class.
     */
    public EmbeddedSettingsImpl(@Context HttpServletRequest request,
                                @ApiParam(name = "system-id", value = "id of the storage-system", required = true)
                                @PathParam("system-id") String arrayIdOrWwn) {
        // Do the lookup once for exception-handling.
        getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * @see SettingsImplInterface#getConfig()
     */
    @Override
    @Path("sessions")
    @GET
    @ApiOperation(value = "Retrieve session settings.", response = SessionSettingsResponse.class,
            nickname = "get-embeddedSessionSettings", extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @Produces({"application/json"})
    public SessionSettingsResponse getConfig() throws Exception {
        // Returns the inherited helper's result unchanged, and any exception it throws reaches the
        // JAX-RS layer.
        return retrieveSessionSettings();
    }

    /**
     * @see SettingsImplInterface#setConfig(SessionSettings)
     */
    @Override
    @Path("sessions")
    @POST
    @ApiOperation(value = "Update session settings.", response = SessionSettingsResponse.class,
            nickname = "set-embeddedSessionSettings", extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public SessionSettingsResponse setConfig(SessionSettings sessionSettings) throws Exception {
        // The JSON body is bound to SessionSettings before this runs. The reply is the
        // SessionSettingsResponse the save helper builds, not the submitted object.
        return saveSessionSettings(sessionSettings);
    }

    /**
     * @see SettingsImplInterface#getAuthentication()
     */
    @Override
    @Path("authentication")
    @GET
    @ApiOperation(value = "Retrieve authentication settings.", response = AuthenticationSettings.class,
            nickname = "get-embeddedAuthenticationSettings", extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @Produces({"application/json"})
    public AuthenticationSettings getAuthentication() throws Exception {
        // Passes the inherited helper's AuthenticationSettings straight back to the caller.
        return retrieveAuthenticationSettings();
    }

    /**
     * @see SettingsImplInterface#setAuthentication(AuthenticationSettings)
     */
    @Override
    @Path("authentication")
    @POST
    @ApiOperation(value = "Update authentication settings.", response = SessionSettingsResponse.class,
            nickname = "set-embeddedAuthenticationSettings", extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public AuthenticationSettings setAuthentication(AuthenticationSettings authenticationSettings) throws Exception {
        // The JSON body becomes AuthenticationSettings, and the reply is whatever the save helper
        // returns for it.
        return saveAuthenticationSettings(authenticationSettings);
    }

    @Path("lockout")
    @GET
    @ApiOperation(value = "Retrieve lockout settings.", response = LockoutSettings.class,
            nickname = "get-lockoutSettings", extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @Produces({"application/json"})
    public LockoutSettings getLockoutSettings() throws Exception {
        // Returns the inherited helper's LockoutSettings unchanged.
        return retrieveLockoutSettings();
    }

    /**
     * POST on the same lockout path as the GET above, which updates instead of reads.
     */
    @Path("lockout")
    @POST
    @ApiOperation(value = "Update lockout settings.", response = LockoutSettings.class,
            nickname = "set-lockoutSettings", extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public LockoutSettings setLockoutSettings(LockoutSettings lockoutSettings) throws Exception {
        // The reply is the save helper's result, not the posted body echoed back.
        return saveLockoutSettings(lockoutSettings);
    }
}
