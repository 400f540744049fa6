/*
 * Serves the JAX-RS resource under "saml" for SAML single sign-on on the device. It covers
 * administrator configuration: importing, reading and deleting identity provider metadata,
 * exporting service provider metadata, editing role mappings and enabling SAML. It also covers the
 * browser flows: starting a login, consuming the assertion the identity provider posts back,
 * answering single logout, and running a test login against one identity provider. Every endpoint
 * delegates to the SamlConfigurationService fetched in the constructor and uses the request and
 * response fields set there. A successful assertion fills the HTTP session with the user, roles,
 * expiry and SAML session index. The test flow is started by startSamlTest, reported by the
 * assertion endpoint, read through getSamlTest and cancelled through deleteSamlTestResults.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.saml.SamlConfiguration;
import com.ni.eseries.aa.devicemgt.model.saml.SamlIdentityProvider;
import com.ni.eseries.aa.devicemgt.model.saml.SamlRole;
import com.ni.eseries.aa.devicemgt.model.saml.SamlServiceProvider;
import com.ni.eseries.aa.devicemgt.model.saml.SamlTestStatus;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationFactory;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationService;
import com.ni.eseries.aa.restapi.XSRFToken;
import com.ni.eseries.aa.restapi.beans.saml.SamlAuthenticationRedirectResponse;
import com.ni.eseries.aa.restapi.beans.saml.SamlLoginRequest;
import com.ni.eseries.aa.restapi.beans.saml.SamlRolesRequest;
import com.ni.eseries.aa.restapi.beans.saml.SamlTestResponse;

import devmgr.api.model.ldap.Role;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.glassfish.jersey.internal.util.Base64;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core implementation for performing SAML related operations.
 */
@V2
@V3
@Api(value = "Authentication")
@Path("saml")
public class SamlImpl extends ArrayDataHandlers implements LoginAuditLogger {
	
	/**
	 * Shared by all instances; used for assertion, logout and upload diagnostics.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SamlImpl.class);
	 
	 /**
	  * Session attribute key under which processSamlAssertion stores the assertion's NotOnOrAfter
	  * time in epoch milliseconds.
	  */
	 public static final String SAML_EXPIRATION_TIME = "samlExpirationTime";
	 
	 /**
	  * Appended to the post-login redirect when assertion processing fails, either as the whole
	  * query or after an '&'.
	  */
	 public static final String SAML_VALIDATION_ERROR_QUERY_PARAMETER = "samlValidationError=true";
	 
	 /**
	  * The only multipart field name uploadSamlImportFile accepts; it must match the implicit
	  * parameter name declared in that method's Swagger annotation.
	  */
	 private static final String UPLOAD_METADATA_PARAM = "idpMetadata";
	 
	 /**
	  * Set once per instance in the constructor and never null afterwards, because construction
	  * fails otherwise.
	  */
	 private SamlConfigurationService service;
	 
	 /**
	  * A new instance is built per request with the injected servlet request and response, which
	  * the endpoints later use for sessions, uploads and redirects.
	  */
	 public SamlImpl(@Context HttpServletRequest request, @Context HttpServletResponse response) throws WebApplicationException {
		 // The request and response fields belong to the superclass; they are assigned before the
		 // service check so they are set even when construction fails.
		 this.request = request;
		 this.response = response;
		 service = SamlConfigurationFactory.getService();
		 
		 // Without a SAML service the constructor throws 501, so every endpoint of this resource
		 // answers 501 before any method body runs.
		 if (service == null) {
			 throw new WebApplicationException(501);
		 }
	 }
	 

    /**
     * Delete SAML configuration.
     */
    @DELETE
    @Path("/identity-provider/{id}")
    @ApiOperation(value = "Delete the metadata for a specific Identity Provider.", nickname = "deleteSamlConfiguration", notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 204, message = "Successful operation"),
							@ApiResponse(code = 404, message = "Configuration not found"),
							@ApiResponse(code = 422, message = "SAML configuration error"),
							@ApiResponse(code = 501, message = "SAML service not found") })
    public Response deleteSamlConfiguration(@ApiParam(value = "Identity Provider ID", required = true) @PathParam("id") String id) throws SanModelException {
        // Any not-found or configuration failure comes from the service as a SanModelException; on
        // success the endpoint always answers 204 with no body.
        service.deleteIdentityProvider(id);
        return Response.status(Response.Status.NO_CONTENT).build();
    }

    /**
     * Delete authentication test.
     */
    @DELETE
    @Path("/identity-provider/{id}/test")
    @ApiOperation(value = "Delete test results for an Identity Provider.", nickname = "deleteSamlTestResults", notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 204, message = "Successful operation"),
							@ApiResponse(code = 501, message = "SAML service not found"),
							@ApiResponse(code = 502, message = "There was an issue sending command to alternate") })
    public Response deleteSamlTestResults(@ApiParam(value = "Identity Provider ID", required = true) @PathParam("id") String id) throws SanModelException {
        // Cancels whatever test the service holds for this identity provider; a later getSamlTest
        // reflects the service's state after cancellation.
        service.cancelAuthenticationTest(id);
        return Response.status(Response.Status.NO_CONTENT).build();
    }


    /**
     * Retrieve SAML configuration for Identity Provider.
     */
    @GET
    @Path("/identity-provider/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Retrieve the metadata for a specific Identity Provider.", nickname = "getSamlConfiguration", response = SamlIdentityProvider.class, notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation", response = SamlIdentityProvider.class),
							@ApiResponse(code = 404, message = "Configuration not found", response = SamlIdentityProvider.class),
							@ApiResponse(code = 501, message = "SAML service not found")})
    public SamlIdentityProvider getSamlConfiguration(@ApiParam(value = "Identity Provider ID", required = true) @PathParam("id") String id) throws SanModelException {
        // Returns the service's object directly; an unknown id is reported by the service's
        // exception rather than by a null check here.
        return service.getIdentityProvider(id);
    }

    /**
     * Retrieve SAML configuration data.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Retrieve SAML configuration data.", nickname = "getSamlData", response = SamlConfiguration.class, notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation", response = SamlConfiguration.class),
							@ApiResponse(code = 501, message = "SAML service not found")})
    public SamlConfiguration getSamlData() {
        // Takes no arguments and is not declared to throw SanModelException, so it returns
        // whatever configuration the service currently holds.
        return service.getConfiguration();
    }

    /**
     * Export SAML configuration for Service Provider.
     */
    @POST
    @Path("/export")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Export Service Provider metadata for consumption by an Identity Provider.", nickname = "getSamlExportFile", response = PrivateFileInfo.class, notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation", response = PrivateFileInfo.class),
							@ApiResponse(code = 501, message = "SAML service not found")})
    public PrivateFileInfo getSamlExportFile(@Context UriInfo uriInfo, @ApiParam(value = "SAML service provider information") SamlServiceProvider body) throws SanModelException  {
        // The service writes the metadata file; this method only derives download information from
        // the file's name and size.
        File exportFile = service.exportServiceProviderMetadata(body);
        String filename = exportFile.getName();
        // The file name must start with the guid followed by an underscore, e.g. "ab12_sp.xml"
        // gives "ab12"; without an underscore indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String guid = filename.substring(0, filename.indexOf('_'));

        UriBuilder builder = uriInfo.getBaseUriBuilder();
        // The download URI is the base URI plus the PrivateFileImpl resource path plus the guid,
        // so the client fetches the file through that resource.
        URI uri = builder.path(PrivateFileImpl.class).path(guid).build();

        // The reported size is the file's length in bytes at the moment of export.
        return new PrivateFileInfo(exportFile.length(), guid, uri);
    }

    /**
     * Retrieve SAML Roles for Identity Provider.
     */
    @GET
    @Path("/identity-provider/{id}/roles")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Retrieve the roles for a specific Identity Provider.", nickname = "getSamlRoles", notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation"),
							@ApiResponse(code = 404, message = "Configuration not found"),
							@ApiResponse(code = 501, message = "SAML service not found")})
    public List<SamlRole> getSamlRoles(@ApiParam(value = "Identity Provider ID", required = true) @PathParam("id") String id) throws SanModelException {
        // An unknown id makes getIdentityProvider throw, so only an existing provider reaches
        // getRoles.
        List<SamlRole> roles = service.getIdentityProvider(id).getRoles();
        // A provider with no roles configured yields an empty JSON array instead of null.
        return roles != null ? roles : new ArrayList<>();
    }

    /**
     * Query authentication test status.
     */
    @GET
    @Path("/identity-provider/{id}/test")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Retrieve the status of a test for a specific Identity Provider.", nickname = "getSamlTest", response = SamlTestResponse.class, notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation", response = SamlTestStatus.class),
							@ApiResponse(code = 404, message = "IdP not found", response = SamlTestStatus.class),
							@ApiResponse(code = 501, message = "SAML service not found"),
							@ApiResponse(code = 502, message = "There was an issue sending command to alternate") })
    public Response getSamlTest(@ApiParam(value = "Identity Provider ID", required = true) @PathParam("id") String id) throws SanModelException {
        // The current test status, which may still be running, is wrapped by the inherited helper
        // and returned with whatever status code that helper builds.
        return mkResponseAsStream(service.getAuthenticationTestStatus(id)).build();
    }

    /**
     * Process assertion from Identity Provider.
     */
    @POST
    @Path("/assertion")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @ApiOperation(value = "Used by the Identity Provider to validate the login assertion. If a URL was provided during login, a 303 is returned. If no URL was provided during login, a 204 is returned.", nickname = "performSamlAssertion", hidden = true, 
    notes = "Mode: Embedded only. Resource should only be accessible by the Identity Provider, clients of the API have no reason to access this.", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 204, message = "If no redirect URL was specified or the assertion was part of a test"),
							@ApiResponse(code = 303, message = "Redirect to specified URL from login"),
							@ApiResponse(code = 401, message = "User failed to authenticate"),
							@ApiResponse(code = 404, message = "Test associated with this assertion was not found"),
							@ApiResponse(code = 501, message = "SAML service not found")})
    public Response processSamlAssertion(@FormParam("SAMLResponse") String samlResponse, @FormParam("RelayState") String relayState)
            throws WebApplicationException, SanModelException {

        // Stays null for normal logins and is filled from the relay state only for test
        // assertions.
        String ipdId = null;
        SamlTestResponse testResponse = null;
        URI redirectUri = null;
        // Stays empty for normal logins; a test passes only if the mapped roles include every role
        // listed here.
        List<String> requiredRoles = new ArrayList<>();
        // The relay state arrives Base64-encoded; a missing one becomes an empty string, which
        // cannot match the test marker and then parses as an empty relative URI.
        String decodedRelayState = relayState != null ? Base64.decodeAsString(relayState) : ""; // can't decode null relay state
        SamlConfigurationService service = this.service;

        // A test login is recognised only by the marker text in the decoded relay state, as placed
        // there by the test flow.
        boolean testAssertion = decodedRelayState.contains("eseriesAuthenticationTest");

        if (testAssertion) {
            requiredRoles.add(Role.security_admin.toString());
            requiredRoles.add(Role.storage_monitor.toString());

            service = this.service;
            // The identity provider id is whatever follows the first marker, e.g.
            // "eseriesAuthenticationTest2" yields "2".
            ipdId = decodedRelayState.replaceFirst("eseriesAuthenticationTest", "");
            // Test assertions always reach the try block with testResponse non-null, which the
            // later status updates rely on.
            testResponse = service.getAuthenticationTestStatus(ipdId);

            // A test that is no longer running, for example one already finished or cancelled, is
            // not re-evaluated; the stored status is returned and the assertion is ignored.
            if (!testResponse.getStatus().equals(SamlTestStatus.running)) {
                return mkResponseAsStream(testResponse).build();
            }
        } else {
            // A malformed relay state makes URI.create throw IllegalArgumentException here, before
            // the try block, so it is not turned into the error redirect.
            redirectUri = URI.create(decodedRelayState);
            // Only redirect back to this server (by the name it was reached at, or a service provider's domain name)
            String host = redirectUri.getHost();
            // The host counts as this server when it matches the request's server name or any
            // configured service provider domain, both compared without case; a null host never
            // matches a domain.
            boolean ownHost = request.getServerName().equalsIgnoreCase(host)
                    || service.getConfiguration().getServiceProviders().stream().anyMatch(sp -> host != null && host.equalsIgnoreCase(sp.getDomainName()));
            if (redirectUri.isAbsolute() ? !ownHost : redirectUri.getRawAuthority() != null) {
                redirectUri = null;
            }
        }

        // Normal logins always validate against identity provider "1", matching the id
        // performSamlLogin uses.
        ipdId = (ipdId == null) ? "1" : ipdId; // default identity provider id
        try {
            // Parsing and validation happen in the service; any exception from here to the end of
            // the try ends in the catch below.
            Assertion assertion = this.service.processSamlResponse(samlResponse);
            // The attribute statements are mapped to local role names for this provider; the test
            // flag is passed so the service can treat test assertions differently.
            List<String> roles = this.service.getIdpRolesFromAttributeStatements(ipdId, assertion.getAttributeStatements(), testAssertion);

            if (testAssertion) {
                // A test result records only whether the required roles are present; both outcomes
                // end with 204 and never create a session.
                if (roles.containsAll(requiredRoles)) {
                    testResponse.setStatus(SamlTestStatus.ok);
                    this.service.updateAuthenticationTestStatus(ipdId, testResponse);
                } else {
                    testResponse.setStatus(SamlTestStatus.missingRequiredRoles);
                    this.service.updateAuthenticationTestStatus(ipdId, testResponse);
                }

                return Response.noContent().build();
            }

            String user;
            try {
                // The user name is the NameID value, or the BaseID name qualifier when NameID is
                // absent; a missing subject or BaseID raises NullPointerException.
                user = assertion.getSubject().getNameID() != null ? assertion.getSubject().getNameID().getValue() : assertion.getSubject().getBaseID().getNameQualifier();
            } catch (NullPointerException e) {
                // A random UUID stands in for the user name so the login and its audit records can
                // still proceed.
                user = UUID.randomUUID().toString();
                LOG.warn("SAML assertion subject is missing NameID in assertionId={}; setting user={}", assertion.getID(), user, e);
            }

            // An assertion that maps to no roles is recorded as a failed login before being
            // rejected.
            if (roles.isEmpty()) {
                generateAuditLogRecord(request, user, LoginType.samlAuthFailed);
                throw new WebApplicationException(401);
            }
            
            // Reject login attempts without the security role while the audit log is full
            AuditLogService auditLogService = AuditLogServiceFactory.getService();
    		// While the audit log is full, only users holding the LdapImpl security role may log
    		// in; the role name comes from LdapImpl.Role, not the devmgr Role used for tests.
    		if (auditLogService.isAuditLogFull() && !roles.contains(LdapImpl.Role.security.toString())) {
    			throw new WebApplicationException(403);
    		}

            // The success record is written before the session is built, so a later failure in
            // this block still leaves a success entry in the audit log.
            generateAuditLogRecord(request, user, LoginType.samlAuthSuccessful);
            // Any existing session is discarded and a new one created, so the logged-in user gets
            // a session id that was not issued before authentication.
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.invalidate();
            }
            session = request.getSession(true);
            // These attribute names hold the user name and the list of mapped roles for the new
            // session.
            session.setAttribute("user", user);
            session.setAttribute("role", roles);
            // The session expiry follows the assertion's NotOnOrAfter condition; missing
            // conditions throw here and end in the catch below.
            session.setAttribute(SAML_EXPIRATION_TIME, assertion.getConditions().getNotOnOrAfter().getMillis());

            // Session index is used for Single Logout
            try {
                // Only the first AuthnStatement's index is stored; an empty statement list throws
                // IndexOutOfBoundsException, which this catch does not handle, so it ends in the
                // outer catch.
                session.setAttribute("samlSessionIndex", assertion.getAuthnStatements().get(0).getSessionIndex());
            } catch (NullPointerException e) {
                LOG.warn("Assertion does not have a session index; expect SLO to not function", e);
            }
            
            // The XSRF token is assigned last, after the new session holds the user and roles.
            XSRFToken.assignToken(request, response);
        } catch (Exception e) {
        	// This catch also receives the 401 and 403 thrown above, so those cases end in the
        	// error redirect or a 204 rather than in their own status codes.
        	LOG.error("Caught exception processing assertion from SAML identity provider", e);
            
            // Any failure during a test marks the stored test as failed before the response is
            // built.
            if (testAssertion) {
                testResponse.setStatus(SamlTestStatus.failed);
                this.service.updateAuthenticationTestStatus(ipdId, testResponse);
            }

            // The flag is appended to any existing query, e.g. "/ui?tab=1" becomes
            // "/ui?tab=1&samlValidationError=true" and "/ui" becomes
            // "/ui?samlValidationError=true".
            String queryParameters = redirectUri == null ? null : redirectUri.getQuery();
            if (redirectUri != null) {
                if (queryParameters == null) {
                    queryParameters = SamlImpl.SAML_VALIDATION_ERROR_QUERY_PARAMETER;
                } else {
                    queryParameters += '&' + SamlImpl.SAML_VALIDATION_ERROR_QUERY_PARAMETER;
                }
                try {
                    // The URI is rebuilt from its parts so the new query is encoded; if that
                    // fails, the redirect without the error flag is kept.
                    redirectUri = new URI(redirectUri.getScheme(), redirectUri.getAuthority(), redirectUri.getPath(), queryParameters, redirectUri.getFragment());
                } catch (URISyntaxException syntaxException) {
                	LOG.error("Error creating the redirect URI", syntaxException);
                }
            }
        }
        // Test assertions and logins with no acceptable redirect target end with 204; otherwise
        // the browser is sent to the kept target with 303.
        if (redirectUri == null) {
            return Response.status(Response.Status.NO_CONTENT).build();
        } else {
            return Response.status(Response.Status.SEE_OTHER).location(redirectUri).build();
        }
    }

    /**
     * Login to SAML endpoint.
     */
    @POST
    @Path("/login")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Authenticate user against an Identity Provider.", nickname = "performSamlLogin", notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "User is supplied with payload containing redirect URL"),
							@ApiResponse(code = 303, message = "User redirected to the Identity Provider for authentication"),
							@ApiResponse(code = 422, message = "SAML configuration error"),
							@ApiResponse(code = 501, message = "SAML service not found")})
    public Response performSamlLogin(@ApiParam(value = "The login request")SamlLoginRequest body, 
    		@ApiParam("If the endpoint should issue a redirect or not") @DefaultValue("true") @QueryParam("redirect") boolean redirect) throws SanModelException {
        // Logins always use identity provider "1"; the caller's redirect URL is handed to the
        // service, which builds the identity provider URL and may write to the servlet response.
        String redirectUrl = service.getAuthenticationRedirectUrl("1", body.getRedirectUrl(), response);
        // A null URL from the service becomes an empty URI instead of making URI.create throw.
        redirectUrl = redirectUrl != null ? redirectUrl : "";
        URI uri = URI.create(redirectUrl);
        
    	// The default of true answers with a 303; redirect=false instead returns the same URL in a
    	// JSON body.
    	if (redirect) {
    		return Response.status(Response.Status.SEE_OTHER).location(uri).build();
    	} else {
    		SamlAuthenticationRedirectResponse redirectResponse = new SamlAuthenticationRedirectResponse();
    		redirectResponse.setRedirectUrl(uri.toString());
    		return mkResponseAsStream(redirectResponse).build();
    	}
    }
    
    /**
     * Process logout request from SLO flow.
     */
    @POST
    @Path("/logout")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @ApiOperation(value = "Used by the Identity Provider to invalidate the local user session. If a URL was provided during login, a 303 is returned. If no URL was provided during login, a 204 is returned.", nickname = "performSamlLogout", hidden = true, 
    notes = "Mode: Embedded only. Resource should only be accessible by the Identity Provider, clients of the API have no reason to access this.", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 303, message = "Redirect to specified URL from login"),
							@ApiResponse(code = 422, message = "SAML configuration error"),
							@ApiResponse(code = 501, message = "SAML service not found")})
    public Response performSamlLogout(@FormParam("SAMLRequest") String samlRequest, @FormParam("RelayState") String relayState) throws SanModelException {

        // Starts as the SAML success status and is downgraded below, so the identity provider
        // always gets a logout response.
        String samlStatusCode = "urn:oasis:names:tc:SAML:2.0:status:Success";
        LogoutRequest logoutRequest = null;
        try {
            // A request that cannot be parsed leaves logoutRequest null and marks the requester as
            // at fault.
            logoutRequest = service.processLogoutRequest(samlRequest);
        } catch (Exception e) {
            samlStatusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
            LOG.warn("The LogoutRequest is invalid; setting status code to show the requester is at fault", e);
        }

        try {
            if (logoutRequest != null) {
                // The session is invalidated before the user name is read, so a failure reading
                // NameID or BaseID still leaves the session invalidated but reports the responder
                // as at fault.
                service.invalidateSamlSession(logoutRequest);
                String user = logoutRequest.getNameID() != null ? logoutRequest.getNameID().getValue() : logoutRequest.getBaseID().getNameQualifier();
                generateAuditLogRecord(request, user, LoginType.samlSingleLogout);
            }
        } catch (Exception e) {
            // Still generate the response, with the status marking the responder as at fault
            samlStatusCode = "urn:oasis:names:tc:SAML:2.0:status:Responder";
            LOG.warn("Issue invalidating the saml session; setting status code to show that the SP responder is at fault");
        }
        
        // The service builds the response URL even when logoutRequest is null, so every path ends
        // in a 303 back to the identity provider.
        String redirectUrl = service.getLogoutResponseRedirectUrl(logoutRequest, relayState, response, samlStatusCode);
        return Response.status(Response.Status.SEE_OTHER).location(URI.create(redirectUrl)).build();
    }


    /**
     * Enable SAML authentication.
     */
    @POST
    @Path("/enable")
    @ApiOperation(value = "Enable SAML authentication.", nickname = "samlEnable", notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 204, message = "Successful operation"),
							@ApiResponse(code = 404, message = "SAML configuration not found"),
							@ApiResponse(code = 501, message = "SAML service not found") })
    public Response samlEnable() throws SanModelException {
        LOG.info("Received request to enable saml");

        // SAML can be enabled only when at least one identity provider and at least one service
        // provider are configured.
        if (!service.getConfiguration().getIdentityProviders().isEmpty()
                && !service.getConfiguration().getServiceProviders().isEmpty()) {
            service.enable();
        } else {
            LOG.debug("Saml service provider or identity provider is not configured");
            // A missing provider on either side is reported as objectNotFound, and the service is
            // left unchanged.
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
        }

        return Response.status(Response.Status.NO_CONTENT).build();
    }

    /**
     * Import identity provider configuration.
     */
    @POST
    @Path("/identity-provider")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @ApiImplicitParams({
            // The name must equal UPLOAD_METADATA_PARAM, the only part the method accepts.
            @ApiImplicitParam(value = "identity provider metadata file", dataType = "java.io.File", name = "idpMetadata", paramType = "form")
    })
    @ApiOperation(value = "Import an Identity Provider metadata file.", nickname = "uploadSamlImportFile", response = SamlIdentityProvider.class, notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation", response = SamlIdentityProvider.class),
							@ApiResponse(code = 422, message = "Unexpected error occurred while importing metadata", response = SamlIdentityProvider.class),
							@ApiResponse(code = 501, message = "SAML service not found") })
    public SamlIdentityProvider uploadSamlImportFile() throws SanModelException, IOException, FileUploadException {

        SamlIdentityProvider idp = null;

        // A request that is not multipart skips parsing and ends with the noFileSpecified error
        // below.
        if (ServletFileUpload.isMultipartContent(request)) {
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            FileItemIterator iterator = upload.getItemIterator(request);

            if (iterator != null) {
                // Every part must be the metadata field; any other part aborts the upload with
                // invalidParameter, even after an earlier part was imported.
                while (iterator.hasNext()) {
                    FileItemStream stream = iterator.next();
                    String field = stream.getFieldName();

                    if (field.equals(UPLOAD_METADATA_PARAM)) {
                        // The part is copied to a temporary file because the service imports from
                        // a File, not a stream.
                        File tempFile = File.createTempFile("tempFile", "");
                        try (InputStream inputStream = stream.openStream();
                        		OutputStream outputStream = new FileOutputStream(tempFile)) {
                            int bytesRead;
                            byte[] buffer = new byte[8192];
                            // Copies in 8 KiB chunks until read returns -1 at end of stream.
                            while ((bytesRead = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            // Several metadata parts are each imported in turn, and only the last
                            // imported provider is returned.
                            idp = service.importIdentityProviderMetadata(tempFile);
                        } finally {
                            // The temporary file is deleted whether the import succeeds or throws;
                            // a failed delete is only logged.
                            boolean deleted = tempFile.delete();
                            if (!deleted) {
                                LOG.error("Failed to delete temporary file");
                            }
                        }
                    } else {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
                    }
                }
            }
        }

        // A null result means no metadata part was received or imported.
        if (idp == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
        }
        return idp;
    }

    /**
     * Initiate SAML test authentication use case.
     */
    @POST
    @Path("/identity-provider/{id}/test")
    @ApiOperation(value = "Initiate a test for a specific Identity Provider.", nickname = "startSamlTest", notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "User is supplied with payload containing redirect URL"),
							@ApiResponse(code = 303, message = "Redirect to the Identity Provider for authentication"),
							@ApiResponse(code = 404, message = "Configuration not found"),
							@ApiResponse(code = 422, message = "A test is already in progress"),
							@ApiResponse(code = 501, message = "SAML service not found"),
							@ApiResponse(code = 502, message = "There was an issue sending command to alternate") })
    public Response startSamlTest(@ApiParam(value = "Identity Provider ID", required = true) @PathParam("id") String id,
    		@ApiParam("If the endpoint should issue a redirect or not") @DefaultValue("true") @QueryParam("redirect") boolean redirect) throws SanModelException {
        // The service starts the test and returns the identity provider URL; an already running
        // test or unknown id is reported by the service's exception.
        String redirectUrl = service.startAuthenticationTest(id, response);
        // A null URL becomes an empty URI instead of making URI.create throw.
        redirectUrl = redirectUrl != null ? redirectUrl : "";
        URI uri = URI.create(redirectUrl);
        
        // The default of true answers with a 303; redirect=false returns the URL in a JSON body,
        // the same way performSamlLogin does.
        if (redirect) {
    		return Response.status(Response.Status.SEE_OTHER).location(uri).build();
    	} else {
    		SamlAuthenticationRedirectResponse redirectResponse = new SamlAuthenticationRedirectResponse();
    		redirectResponse.setRedirectUrl(uri.toString());
    		return mkResponseAsStream(redirectResponse).build();
    	}
    }

    /**
     * Apply change to SAML roles.
     */
    @POST
    @Path("/identity-provider/{id}/roles")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Configure the roles for a specific Identity Provider.", nickname = "updateSamlRoles", notes = "Mode: Embedded only", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation"),
							@ApiResponse(code = 404, message = "Configuration not found"),
							@ApiResponse(code = 501, message = "SAML service not found")})
    public List<SamlRole> updateSamlRoles(@ApiParam(value = "Identity Provider ID", required = true) @PathParam("id") String id, @ApiParam(value = "Updated requests", required = true) SamlRolesRequest body) throws SanModelException {
        // The roles are saved first and then read back, so the response shows what the service
        // stored rather than echoing the request.
        service.updateIdentityProviderRoles(id, body);
        // Unlike getSamlRoles, there is no null check here, so a provider left with no roles gives
        // a null result.
        return service.getIdentityProvider(id).getRoles();
    }
}
