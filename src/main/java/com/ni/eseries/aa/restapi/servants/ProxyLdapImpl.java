package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.LdapConfigChangeService;
import com.ni.eseries.aa.devicemgt.LdapConfigFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.RolesResponse;
import com.ni.eseries.aa.restapi.beans.ldap.LdapDomainTestResponse;
import com.ni.eseries.aa.restapi.beans.ldap.LdapRequest;

import devmgr.api.model.ldap.LdapConfiguration;
import devmgr.api.model.ldap.LdapDomain;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Proxy LDAP API
 */
@V2
@V3
@Api("LDAP")
@Path("ldap/")
public class ProxyLdapImpl extends ArrayDataHandlers
{
	/**
	 * Built once and shared by all resource instances; closed nowhere in this class.
	 */
	static final Client client = ClientBuilder.newClient();

	private LdapConfigChangeService ldapConfigChangeService;

	/**
	 * Keeps the injected request for the inherited handlers. A failure to get the LDAP service
	 * throws SanModelException, so the resource is never built.
	 */
	public ProxyLdapImpl(@Context HttpServletRequest request) throws SanModelException
	{
		this.request = request;
		ldapConfigChangeService = LdapConfigFactory.getService();
	}

	/**
	 * Retrieve the proxy server's LDAP configuration details.
	 * 
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Retrieve the LDAP configuration on the proxy server",
		response = LdapConfiguration.class,
		nickname = "get-ProxyLdapConfiguration",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "Unable to load proxy LDAP configuration")
	})
	public LdapConfiguration getLdapConfiguration(@Context UriInfo uriInfo)	throws Exception
	{
		// Every read-back in this class loads with true. Only the test endpoint loads with false.
		return ldapConfigChangeService.loadConfiguration(true);
	}

	/**
	 * Remove the existing LDAP configuration on the proxy server
	 * 
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@ApiOperation(value = "Remove the existing LDAP configuration",
		response = LdapConfiguration.class,
		nickname = "delete-LdapConfiguration",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "StorageDevice not found"),
		@ApiResponse(code = 424,
			message = "StorageDevice offline")
	})
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	public LdapConfiguration removeLdapConfigurations()	throws Exception
	{
		// Delete does not clear storage. It saves a freshly initialized configuration in place of
		// the current one and returns what was actually stored.
		LdapConfiguration config = ldapConfigChangeService.setupInitializedConfig();
		ldapConfigChangeService.saveConfiguration(config);
		return ldapConfigChangeService.loadConfiguration(true);
	}

	/**
	 * Get a LDAP domain on the proxy server
	 *
	 * @param id The id of the domain
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Retrieve a specific LDAP domain configuration on the proxy server",
		response = LdapDomain.class,
		nickname = "get-ProxyLdapDomain",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "Unable to retrieve the specified domain")
	})
	@Path("{id}")
	public LdapDomain getProxyLdapConfiguration(@ApiParam(value = "The id of the LDAP domain "
			+ "that configuration information should be retrieved for")
			@PathParam("id") String id) throws Exception
	{
		LdapConfiguration config = ldapConfigChangeService.loadConfiguration(true);
		// A null result means no domain with this id exists in the loaded configuration.
		LdapDomain ldapDomain = ldapConfigChangeService.getDomain(config, id);
		if (ldapDomain == null)
		{
			// Written as a throw so this path needs no return value, whatever the factory call
			// does itself.
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}
		return ldapDomain;
	}

	/**
	 * Set the LDAP configuration on the proxy server
	 * 
	 * @param req Mongoose object representing the ldap configuration provided by the Client
	 * @param skipTest whether the domain tests should be skipped
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Configure LDAP on the proxy server for a single or multiple domains",
		nickname = "set-ProxyLdapConfiguration",
		notes = "Warning: This will remove previous configurations",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "Unable to configure LDAP"),
		@ApiResponse(code = 422,
			message = "Testing of the LDAP configuration has failed")
	})
	public LdapConfiguration setProxyLdapConfiguration(@ApiParam LdapRequest req,
			@ApiParam(value = "Indicates if connection and authentication testing should be skipped on the domains "
				+ "in the LDAP configuration provided.  If any of the tests fail, the LDAP configuration provided "
				+ "will not be saved.  The default value is false.")
			@DefaultValue(value = "false")
			@QueryParam(value = "skipTest") boolean skipTest) throws Exception
	{
		// Replace the existing LDAP configuration
		if (req.getLdapDomains() != null)
		{
			// Only a request that carries a domain list replaces the stored configuration. With a
			// null list nothing is saved and the current configuration is returned as it stands.
			LdapConfiguration ldapConfiguration = ldapConfigChangeService.addConfiguration(req, skipTest);
			// The version is forced to "3" on every replacement, whatever addConfiguration
			// produced, before the save.
			ldapConfiguration.setVersion("3");
			ldapConfigChangeService.saveConfiguration(ldapConfiguration);
		}
		return ldapConfigChangeService.loadConfiguration(true);
	}

	/**
	 * Add a domain to the LDAP configuration on the proxy server
	 * 
	 * @param req Mongoose Object for the domain to add
	 * @param skipTest whether the domain test should be skipped
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Adds an LDAP domain to the existing configuration on the proxy server",
		nickname = "new-ProxyLdapDomain",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "Unable to add domain"),
		@ApiResponse(code = 422,
			message = "Testing of the LDAP domain has failed")
	})
	@Path("addDomain")
	public LdapConfiguration addProxyLdapDomain(@ApiParam LdapDomain req,
			@ApiParam(value = "Indicates if connection and authentication testing should be skipped on the provided LDAP domain.  "
					+ "If any of the tests fail, the LDAP domain provided will not be added.  The default value is false.")
			@DefaultValue(value = "false")
			@QueryParam(value = "skipTest") boolean skipTest) throws Exception
	{
		// The test runs before the domain is merged in. If it throws, the save below is never
		// reached and the stored configuration stays as it was.
		if (!skipTest)
		{
			ldapConfigChangeService.initialDomainTest(req);
		}
		LdapConfiguration config = ldapConfigChangeService.addDomainToConfig(req);
		// Reloading after the save returns the stored state, not the in-memory object.
		ldapConfigChangeService.saveConfiguration(config);
		return ldapConfigChangeService.loadConfiguration(true);
	}

	/**
	 * Edit a domain in the LDAP configuration on the proxy server
	 *
	 * @param id The id of the domain to be edited
	 * @param req Mongoose object representing the request containing the domain's ldap settings
	 * @param skipTest whether the domain test should be skipped
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Updates LDAP configuration for a single domain on the proxy server",
		nickname = "update-ProxyLdapDomain",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "Unable to update configuration"),
		@ApiResponse(code = 422,
			message = "Testing of the LDAP domain has failed")
	})
	@Path("{domain-id}")
	public LdapConfiguration editProxyLdapConfiguration(@ApiParam(value = "The id of the LDAP domain that needs to be updated")
			@PathParam("domain-id") String id,
			@ApiParam LdapDomain req,
			@ApiParam(value = "Indicates if connection and authentication testing should be skipped on the provided LDAP domain.  "
					+ "If any of the tests fail, the LDAP configuration will not be updated.  The default value is false.")
			@DefaultValue(value = "false")
			@QueryParam(value = "skipTest") boolean skipTest) throws Exception
	{
		// The test below checks the merged domain built from the id and the request, not the raw
		// request body.
		LdapDomain updatedDomain = ldapConfigChangeService.editDomain(id, req);
		if (!skipTest)
		{
			// A throw here happens before replaceDomain, so nothing is replaced when the test
			// fails.
			ldapConfigChangeService.initialDomainTest(updatedDomain);
		}
		// Unlike the other write endpoints, the response is whatever replaceDomain returns; it is
		// not reloaded afterwards.
		return ldapConfigChangeService.replaceDomain(id, updatedDomain);
	}

	/**
	 * Test the current LDAP configuration on the proxy server
	 * 
	 * @return jaxb annotated object representing returned data from this call.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Test the current LDAP configuration on the proxy server.",
		nickname = "test-ProxyLdap",
		notes = "If no bind user is defined only a communication test will be performed",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 404,
			message = "Unable to test the LDAP configuration")
	})
	@Path("test")
	public ArrayList<LdapDomainTestResponse> testProxyLdapConfiguration() throws Exception
	{
		// Loads with false, unlike the read and write endpoints, before testing each domain.
		LdapConfiguration config = ldapConfigChangeService.loadConfiguration(false);
		return ldapConfigChangeService.testDomainsInConfig(config);
	}

	/**
	 * Delete a domain from the LDAP configuration on the proxy server
	 * 
	 * @param id The ID of the domain to be deleted
	 */
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Deletes the specified domain from the LDAP configuration on the proxy server",
		nickname = "remove-ProxyLdapDomain",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@ApiResponses(value = {
		@ApiResponse(code = 204,
			message = "The specified domain has been successfully deleted"),
		@ApiResponse(code = 404,
			message = "Unable to delete specified domain")
	})
	@Path("{id}")
	public void deleteProxyLdapConfiguration(@ApiParam(value = "The id of the LDAP domain to be deleted from the configuration")
			@PathParam("id") String id) throws Exception
	{
		// A void resource method makes JAX-RS answer 204 No Content on success. Errors propagate
		// as exceptions.
		ldapConfigChangeService.handleDomainDelete(id);
	}

	/**
	 * Get the user's current roles and their corresponding permissions
	 * 
	 * @param request which contains the user's session info
	 * @param allUsers flag for this admin user to get the role permissions for all users
	 * @return Response streaming the roles data.
	 */
	@GET
	@ApiOperation(value = "Get the user's current roles and list of role permissions.",
		response = RolesResponse.class,
		nickname = "get-ProxyRolePermissions",
		extensions = @Extension(
			properties = @ExtensionProperty(name = "x-mode",
				value = "proxy")))
	@Path("roles")
	public Response getRolePermissions(@Context HttpServletRequest request,
			@ApiParam(defaultValue="false")
			@QueryParam("allUsers") boolean allUsers) throws Exception
	{
		// Uses the request parameter injected for this call. The parameter shadows the inherited
		// request field.
		RolesResponse response = ldapConfigChangeService.getRolePermissions(request, allUsers);
		return mkResponseAsStream(response).build();
	}
}
