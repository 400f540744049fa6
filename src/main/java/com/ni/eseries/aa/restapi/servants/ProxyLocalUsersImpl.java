package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.LocalUserService;
import com.ni.eseries.aa.devicemgt.LocalUserServiceFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.LocalUserInfoResponse;
import com.ni.eseries.aa.restapi.beans.LocalUserRequest;
import com.ni.eseries.aa.restapi.beans.LocalUserResponse;
import com.ni.eseries.aa.restapi.beans.LocalUsersMinPasswordRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy LocalUsers API
 */
@V2
@V3
@Api("Administration")
@Path("local-users/")
public class ProxyLocalUsersImpl extends ArrayDataHandlers
{
	/**
	 * The logger is handed to the service, so its messages for the user listing are logged under
	 * this class.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ProxyLocalUsersImpl.class);
	private LocalUserService service;

	/**
	 * Keeps the injected request for the inherited handlers. The local user service comes from a
	 * factory, and a failure there makes construction fail.
	 */
	public ProxyLocalUsersImpl(@Context HttpServletRequest request) throws SanModelException
	{
		this.request = request;
		service = LocalUserServiceFactory.getService();
	}

	/**
	 * Retrieve all the local users and view if the password has been set.
	 *
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Retrieve the local users and if their password is set",
		nickname = "get-ProxyLocalUsers",
		response = LocalUserResponse.class,
		responseContainer = "List",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "An error occurred while attempting to retrieve the local user information")
	})
	public List<LocalUserResponse> getProxyLocalUsers()
	{
		// This method declares no checked exceptions, so any failure from the service surfaces
		// unchecked.
		return service.getLocalUsers(LOG);
	}

	/**
	 * Ability to set the password for the local users.
	 *
	 * @param request Mongoose Object containing the local user info and password
	 * @return Response indicating the success or failure of the operation.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Set the password for local users",
		nickname = "set-ProxyLocalUsers",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 204,
			message = "The password was updated successfully"),
		@ApiResponse(code = 404,
			message = "An error occurred while attempting to update the password")
	})
	public Response setProxyLocalUserPassword(LocalUserRequest request) throws Exception
	{
		// The 204 below is built only after this call returns. Any exception from the service
		// propagates instead of producing a success status.
		service.setLocalUserPassword(request);
		return Response.status(204).build();
	}

	/**
	 * Retrieve information about the local users such as if the admin password is set.
	 *
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/info")
	@ApiOperation(value = "Shows if the admin password is set and the minimum password length value",
		nickname = "get-ProxyUsersInfo",
		response = LocalUserInfoResponse.class,
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "An error occurred when attempting to retrieve the local user information")
	})
	public LocalUserInfoResponse getProxyLocalUserInfo() throws Exception
	{
		// The service decides the content. The method passes it through unchanged.
		return service.getLocalUserInfo();
	}

	/**
	 * Ability to set the minimum password length for the local users.
	 *
	 * @param request Mongoose Object containing the minimum password length
	 * @return Response indicating the success or failure of the operation.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/password-length")
	@ApiOperation(value = "Set the minimum password length",
		nickname = "set-ProxyMinimumPasswordLength",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 204,
			message = "The minimum password length was updated successfully."),
		@ApiResponse(code = 422,
			message = "An error occurred while attempting to update the minimum password length")
	})
	public Response setProxyMinimumPasswordLength(LocalUsersMinPasswordRequest request) throws Exception
	{
		// Same pattern as the password update: the 204 without a body is reached only if the
		// service call does not throw.
		service.setMinPasswordLength(request);
		return Response.status(204).build();
	}
}
