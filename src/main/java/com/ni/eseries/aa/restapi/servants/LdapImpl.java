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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST resource for one storage system's LDAP setup. Every handler delegates to
 * ldapConfigChangeService. The write endpoints save first and then reload, so the response shows
 * the stored state rather than the request.
 */
@V2
@V3
@Api("Authentication")
@Path("storage-systems/{system-id}/ldap/")
public class LdapImpl extends ArrayDataHandlers {
  /**
   * Fetched from LdapConfigFactory in the constructor, so each resource instance holds whatever
   * service the factory hands out at construction time.
   */
  private LdapConfigChangeService ldapConfigChangeService;
  public static final String LOCAL_DOMAIN = "local";

  /**
   * User roles and their permission names.
   */
  public enum Role {
    // CHECKSTYLE:OFF: DeclarationOrder
    // CHECKSTYLE:OFF: InterfaceMemberImpliedModifier
    ro("storage.ro"),
    rw("storage.rw"),
    admin("storage.admin"),
    security("security.admin"),
    monitor("storage.monitor"),
    support("support.admin"),
    none("none");
    // CHECKSTYLE:ON: InterfaceMemberImpliedModifier
    // CHECKSTYLE:ON: DeclarationOrder

    private String value;

    Role(String value) {
      this.value = value;
    }

    /**
     * Returns the permission name rather than the constant name, so string conversion yields e.g.
     * "storage.rw" for rw and "security.admin" for security; use name() when the constant itself
     * is wanted.
     */
    @Override
    public String toString() {
      return value;
    }
  }

  /**
   * Create a new LdapImpl from {@link Context}.
   *
   * @param request Servlet request from the client
   * @param arrayIdOrWwn unique array identifer
   * @throws SanModelException raised if the storage device is missing
   */
  public LdapImpl(@Context HttpServletRequest request,
                  @ApiParam @PathParam("system-id") String arrayIdOrWwn) throws SanModelException {
    // The device lookup comes first, so an unknown system id fails before the request is stored or
    // the service is fetched.
    this.getDeviceOrThrowException(arrayIdOrWwn);
    this.request = request;
    this.ldapConfigChangeService = LdapConfigFactory.getService();
  }

  /**
   * Delete the LDAP configurations by saving an initialized configuration. The resulting LDAP configuration is
   * returned.
   *
   * DELETE /storage-systems/{id}/ldap/
   *
   * @return LdapConfiguration - the list of LDAP domain configurations
   * @throws Exception thrown if there is an error removing the configuration
   */
  @ApiOperation(value = "Remove the existing LDAP configuration", response = LdapConfiguration.class,
      nickname = "remove-LdapConfiguration", extensions = {
          @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  public LdapConfiguration removeLdapConfigurations()
      throws Exception {

    // Create an initialized LdapConfiguration with an empty list of LdapDomain objects
    LdapConfiguration config = this.ldapConfigChangeService.setupInitializedConfig();

    // Save the initialized configuration immediately
    this.ldapConfigChangeService.saveConfiguration(config);

    // Retrieve the configuration and return it
    return this.ldapConfigChangeService.loadConfiguration(true);
  }

  /**
   * Retrieve the LDAP configurations for all domains.
   *
   * GET /storage-systems/{id}/ldap/
   *
   * @return LdapConfiguration - the list of LDAP domain configurations
   * @throws Exception thrown if there is an error retrieving the configuration
   */
  @ApiOperation(value = "Retrieve the LDAP configuration", response = LdapConfiguration.class,
      nickname = "get-LdapConfiguration", extensions = {
          @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public LdapConfiguration getAllLdapConfigurations()
      throws Exception {

    // The read and write endpoints reload with true; only the test endpoint loads with false.
    return this.ldapConfigChangeService.loadConfiguration(true);
  }

  /**
   * Retrieve a specific LDAP domain configuration.
   *
   * @param id - the string representation of the domain-id found on {@link LdapDomain}
   * @return LdapDomain - domain configuration
   * @throws Exception thrown if there is an error retrieving the domain
   */
  @ApiOperation(value = "Retrieve a specific LDAP domain configuration",
      response = LdapDomain.class,
      nickname = "get-LdapDomain", extensions = {
          @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path("{id}")
  public LdapDomain getLdapConfiguration(
      @ApiParam("The id of the LDAP domain that configuration information should be retrieved for")
      @PathParam("id") String id)
      throws Exception {

    // Loads the whole configuration and searches it by id; no single-domain lookup is made against
    // the store.
    LdapConfiguration config = this.ldapConfigChangeService.loadConfiguration(true);
    LdapDomain ldapDomain = this.ldapConfigChangeService.getDomain(config, id);
    // A missing domain becomes objectNotFound rather than a null body. The explicit throw lets the
    // compiler see this branch as ending the method.
    if (ldapDomain == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    } else {
      return ldapDomain;
    }
  }

  /**
   * Set LDAP configuration.
   *
   * POST /storage-systems/{id}/ldap/
   *
   * @param req Json LDAP configuration need to be added
   * @param skipTest indicator that determines if authentication and connection tests are skipped
   * @return LdapConfiguration - the resulting LDAP configuration
   * @throws Exception thrown is there is an error setting up the LDAP configuration
   */
  @ApiOperation(value = "Configure LDAP for a single or multiple domains", nickname = "set-LdapConfiguration",
      notes = "Warning: This will remove previous configurations", extensions = {
      @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline"),
      @ApiResponse(code = 422, message = "Testing of the LDAP configuration has failed")})
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public LdapConfiguration setLdapConfiguration(@ApiParam LdapRequest req,
      @ApiParam("Indicates if connection and authentication testing should be skipped on the domains in "
        + "the LDAP configuration provided.  If any of the tests fail, the LDAP configuration provided will"
        + " not be saved.  The default value is false.")
      @DefaultValue("false") @QueryParam("skipTest") boolean skipTest)
    throws Exception {

    // Stays unassigned when no domains are sent; it is only used inside the branch.
    LdapConfiguration ldapConfiguration;
    // A request with null ldapDomains saves nothing and just returns the current configuration,
    // with no error. A null request body fails here with a NullPointerException.
    if (req.getLdapDomains() != null) {
      // Per the skipTest parameter doc, a failed domain test here means nothing is saved; the
      // exception propagates before saveConfiguration runs. This call builds a replacement, so
      // earlier domains are dropped.
      ldapConfiguration = this.ldapConfigChangeService.addConfiguration(req, skipTest);
      // The version is stamped before saving so the stored configuration carries "3"; moving it
      // after the save would only change the discarded object.
      ldapConfiguration.setVersion("3");
      this.ldapConfigChangeService.saveConfiguration(ldapConfiguration);
    }
    // Return the contents of the LDAP configuration
    return this.ldapConfigChangeService.loadConfiguration(true);
  }

  /**
   * Add a Domain to the LDAP configuration.
   *
   * POST /storage-systems/{id}/ldap/addDomain
   *
   * @param req new LDAP domain to be added
   * @param skipTest indicator that determines if authentication and connection tests are skipped
   * @return LdapConfiguration - the updated LDAP configuration
   * @throws Exception thrown is there is an error adding to the LDAP configuration
   */
  @ApiOperation(value = "Adds an LDAP domain to the existing configuration", nickname = "new-LdapDomain",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Path("addDomain")
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline"),
      @ApiResponse(code = 422, message = "Testing of the LDAP domain has failed")})
  public LdapConfiguration addLdapDomain(@ApiParam LdapDomain req,
      @ApiParam("Indicates if connection and authentication testing should be skipped on the provided LDAP domain. "
        + " If any of the tests fail, the LDAP domain provided will"
        + " not be added.  The default value is false.")
      @DefaultValue("false") @QueryParam("skipTest") boolean skipTest)
      throws Exception {

    // Perform domain testing to ensure communication can occur with the provided LDAP domain
    if (!skipTest) {
      // The test runs before addDomainToConfig, so a domain that fails testing is never added or
      // saved.
      this.ldapConfigChangeService.initialDomainTest(req);
    }

    // Add the domain to the LDAP configuration
    LdapConfiguration config = this.ldapConfigChangeService.addDomainToConfig(req);

    // Save the configuration immediately
    this.ldapConfigChangeService.saveConfiguration(config);

    // Return the updated configuration
    return this.ldapConfigChangeService.loadConfiguration(true);
  }

  /**
   * Edit a Domain that is in the LDAP configuration.
   *
   * POST /storage-systems/{id}/ldap/<domainId>
   *
   * @param id selected domain id to be updated
   * @param req new LDAP domain to be updated to
   * @param skipTest indicator that determines if authentication and connection tests are skipped
   * @return LdapConfiguration - the configuration with the replaced domain
   * @throws Exception thrown is there is an error updating the LDAP configuration
   */
  @ApiOperation(value = "Updates LDAP configuration for a single domain", nickname = "update-LdapDomain",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Path("{domain-id}")
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline"),
      @ApiResponse(code = 422, message = "Testing of the LDAP domain has failed")})
  public LdapConfiguration editLdapConfiguration(
      @ApiParam("The id of the LDAP domain that needs to be updated") @PathParam("domain-id") String id,
      @ApiParam LdapDomain req,
      @ApiParam("Indicates if connection and authentication testing should be skipped on the provided LDAP domain."
        + "  If any of the tests fail, the LDAP configuration will not be updated.  The default value is false.")
        @DefaultValue("false") @QueryParam("skipTest") boolean skipTest)
      throws Exception {

    // Edit the selected LDAP domain using the provided LDAP domain model
    LdapDomain updatedDomain = this.ldapConfigChangeService.editDomain(id, req);

    // Test the changes made to the updated ldap domain
    if (!skipTest) {
      // The merged domain from editDomain is tested, not the raw request, so fields the request
      // leaves out are tested with their resulting values. replaceDomain runs only after this
      // passes, and its result is returned without the reload the other writes do.
      this.ldapConfigChangeService.initialDomainTest(updatedDomain);
    }

    // Replace the LDAP domain with the updated domain
    return this.ldapConfigChangeService.replaceDomain(id, updatedDomain);
  }

  /**
   * Test the current LDAP configuration.
   *
   * POST /storage-systems/{id}/ldap/test
   *
   * @return List of types LdapDomainTestResponse that updates on status of the selected domain test
   * @throws Exception - thrown if the system is unable to set up the LDAP configuration or test the configuration
   */
  @ApiOperation(value = "Test the current LDAP configuration.", nickname = "test-Ldap",
      notes = "If no bind user is defined only a communication test will be performed",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Path("test")
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  public ArrayList<LdapDomainTestResponse> testLdapConfiguration() throws Exception {

    // Load the active LDAP configuration
    LdapConfiguration config = this.ldapConfigChangeService.loadConfiguration(false);

    // The active configuration is loaded with false, unlike the other endpoints. Each domain gets
    // a response entry, and per the operation notes, a domain with no bind user only gets a
    // communication test.
    return this.ldapConfigChangeService.testDomainsInConfig(config);
  }

  /**
   * Delete the selected domain from the LDAP configuration
   *
   * DELETE /storage-systems/{id}/ldap/<domainId>
   *
   * @param id selected domain to delete
   * @throws Exception - thrown if the system is unable to set up the LDAP configuration or delete the selected domain
   */
  @ApiOperation(value = "Deletes the specified domain from the LDAP configuration", nickname = "remove-LdapDomain",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @ApiResponses(value = {@ApiResponse(code = 204, message = "The specified domain has been successfully deleted"),
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  @Path("{id}")
  public void deleteLdapConfiguration(
      @ApiParam("The id of the LDAP domain to be deleted from the configuration") @PathParam("id") String id)
      throws Exception {

    // A void JAX-RS method answers 204 No Content, which matches the documented success code.
    this.ldapConfigChangeService.handleDomainDelete(id);
  }

  @GET
  @ApiOperation(value = "Get the user's current roles and list of role permissions.", response = RolesResponse.class,
      nickname = "get-RolePermissions",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
  @Path("roles")
  public Response getRolePermissions(@Context HttpServletRequest request,
                                     @ApiParam(defaultValue = "false")
                                     @QueryParam(value = "allUsers") boolean allUsers) throws Exception {

    RolesResponse response = this.ldapConfigChangeService.getRolePermissions(request, allUsers);

    return this.mkResponseAsStream(response).build();
  }

}
