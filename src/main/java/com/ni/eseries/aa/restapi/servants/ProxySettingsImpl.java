/*
 * Serves the proxy's session and authentication settings under settings/ as two GET/POST pairs
 * that read and write JSON. The class has no fields and declares no superclass, so every handler
 * forwards straight to a retrieve or save method inherited from SettingsImplInterface. That
 * interface therefore decides how settings are loaded and stored, and each handler here only adds
 * the route and the API description.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.SessionSettingsResponse;

import devmgr.api.model.settings.AuthenticationSettings;
import devmgr.api.model.settings.SessionSettings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * Proxy Settings API
 */
@V2
@V3
@Api(value = "Administration")
@Path("settings/")
public class ProxySettingsImpl implements SettingsImplInterface
{

	public ProxySettingsImpl(@Context HttpServletRequest req)
	{
	}

	@Path("sessions")
	@GET
	@ApiOperation(value = "Retrieve session settings.",
		response = SessionSettingsResponse.class,
		nickname = "get-proxySessionSettings",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@Produces(MediaType.APPLICATION_JSON)
	@Override
	public SessionSettingsResponse getConfig() throws Exception
	{
		// The result comes entirely from the inherited retrieve method; this handler adds no
		// filtering or defaults of its own.
		return retrieveSessionSettings();
	}

	@Path("sessions")
	@POST
	@ApiOperation(value = "Update session settings.",
		nickname = "set-proxySessionSettings",
		response = SessionSettingsResponse.class,
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Override
	public SessionSettingsResponse setConfig(SessionSettings settings) throws Exception
	{
		// The POSTed JSON body is bound to SessionSettings before this call, and the save method's
		// result becomes the response body without a separate reload.
		return saveSessionSettings(settings);
	}

	@Path("authentication")
	@GET
	@ApiOperation(value = "Retrieve authentication settings.",
		response = AuthenticationSettings.class,
		nickname = "get-proxyAuthenticationSettings",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@Produces(MediaType.APPLICATION_JSON)
	@Override
	public AuthenticationSettings getAuthentication() throws Exception
	{
		// This follows the same pattern as the session GET, but for authentication settings, read
		// through the inherited retrieve method.
		return retrieveAuthenticationSettings();
	}

	@Path("authentication")
	@POST
	@ApiOperation(value = "Update authentication settings.",
		response = SessionSettingsResponse.class,
		nickname = "set-proxyAuthenticationSettings",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Override
	public AuthenticationSettings setAuthentication(AuthenticationSettings settings) throws Exception
	{
		// The client receives whatever the inherited save method returns, as an
		// AuthenticationSettings object.
		return saveAuthenticationSettings(settings);
	}
}
