/*
 * Exposes SSL and certificate administration as JAX-RS endpoints under the certificates path, each
 * handler delegating to one CertificateChangeService fetched when the instance is built. The
 * boolean passed to the service selects the certificate set: true for remote-server certificates
 * and false for this server's own, so the remote-server and server list, get, delete and export
 * endpoints differ only in that flag. Upload handlers call the service only for multipart requests
 * and turn a missing result into a noFileSpecified error. Export handlers turn the returned file
 * path into a PrivateFileInfo whose ID is the file-name prefix and whose URL points under
 * PrivateFileImpl.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CertificateChangeService;
import com.ni.eseries.aa.devicemgt.CertificateConfigFactory;
import com.ni.eseries.aa.devicemgt.ReloadSslContextServiceFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.SSLCertConfiguration;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.FileRequest;
import com.ni.eseries.aa.restapi.beans.ManagementCertificates;
import com.ni.eseries.aa.restapi.beans.X509CertInfo;
import com.ni.eseries.aa.utils.KeytoolWrapper;

import devmgr.api.model.settings.CertRevocatSettings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Instances keep no state of their own besides the service reference below; every other value
 * arrives through request parameters or is fetched from a service.
 */
@V2 @V3
@Api(value = "Administration")
@Path("certificates")
public class CertificateImpl  extends ArrayDataHandlers {

    /**
     * Assigned once in the constructor and used by every handler except reloadSsl, which goes
     * through ReloadSslContextServiceFactory instead.
     */
    private CertificateChangeService certificateChangeService;

    /**
     * The base constructor runs first and the service lookup second; a SanModelException from the
     * lookup propagates out of the constructor, so no instance exists without having attempted it.
     */
    public CertificateImpl() throws SanModelException {
        super();
        certificateChangeService = CertificateConfigFactory.getService();
    }

    /**
     * reloadBoth defaults to false when the query parameter is absent; the flag is passed
     * unchanged to the reload service obtained from ReloadSslContextServiceFactory.
     */
    @POST
    @ApiOperation(
            value = "Asynchronously reloads the SSL configuration",
            nickname = "reload-Ssl",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses(
            @ApiResponse(code = 202, message = "Request accepted, no data is returned.  The changes will take affect the next web server restart")
    )
    @Path("reload")
    public Response reloadSsl(
            @ApiParam(value = "This parameter is only applicable for embedded environments. True if wanting to restart the SSL certificate configuration on both controllers", defaultValue = "false")
            @DefaultValue("false") @QueryParam("reloadBoth") boolean reloadBoth
    )
            throws SanModelException {
        // The 202 is built only after reloadSsL returns; a SanModelException from it propagates
        // and no 202 is sent.
        ReloadSslContextServiceFactory.getReloadSslContextService().reloadSsL(reloadBoth);
        return Response.status(202).build();
    }

    /**
     * reloadSSL defaults to true, so a bare POST both removes the uploaded certificates and asks
     * the service to reload; passing false only removes them.
     */
    @POST
    @Path("reset")
    @ApiOperation(
            value = "Removes all previously uploaded certificates from the keystore and optionally reloads the SSL configuration back to a self-signed certificate asynchronously",
            nickname = "reset-SSLConfiguration",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 202, message = "Request accepted, no data is returned. The changes will take affect after the next web server restart"),
            @ApiResponse(code = 422, message = "An error occurred when attempting to reset to a self-signed certificate", response = CallResponse.class)
    })
    public Response resetSSL(@ApiParam(value = "Set to false if you don't want to reload the SSL Context immediately; default value is true.", defaultValue = "true")
                             @DefaultValue("true") @QueryParam("reloadSSL") boolean reloadSSL) throws SanModelException {
        // Any SanModelException from removeCertificates propagates instead of the 202 status.
        certificateChangeService.removeCertificates(reloadSSL);
        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Mapped to POST on the class path itself, so it shares the certificates URL with getConfig
     * and is told apart only by HTTP method.
     */
    @POST
    @ApiOperation(value = "Set the SSL Configuration on the system.  This will cause a regeneration of the SSL Certificate.",
            nickname = "set-SSLCertConfiguration",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 202, message = "Request accepted, no data is returned.  The changes will take affect on the next web server restart"),
            @ApiResponse(code = 422, message = "User input error")
    })
    public Response setConfig(SSLCertConfiguration config)
            throws Exception {
        // The deserialized body goes to the service as is; since the method declares Exception,
        // any failure there ends the request before the accepted response is built.
        certificateChangeService.setCertificateConfiguration(config);
        return Response.accepted().build();
    }

    /**
     * Returns the service's configuration directly as JSON; getSigningRequest makes the same
     * service call to get the configuration it passes on.
     */
    @GET
    @Produces({"application/json"})
    @ApiOperation(value = "GET the SSL Configuration on the system",
            response = SSLCertConfiguration.class,
            nickname = "get-SSLCertConfiguration",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({@ApiResponse(code = 422, message = "User input error")})
    public SSLCertConfiguration getConfig() throws SanModelException {
        return certificateChangeService.getSslConfiguration();
    }

    /**
     * filename is null when the query parameter is omitted, because it has no DefaultValue; the
     * null is passed through to the service.
     */
    @POST
    @Path("export")
    @Produces({"application/json"})
    @ApiOperation(
            value = "Retrieves an x509 certificate signing request.",
            notes = "This will return the ID for the x509 certificate signing request file (for use with other endpoints)" +
                    "and a URL which can be used to directly access the file.",
            response = PrivateFileInfo.class,
            nickname = "get-x509CertificateSigningRequest",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "Error retrieving file.")
    })
    public PrivateFileInfo getSigningRequest(@Context UriInfo uriInfo,
            @ApiParam(value = "The name for the x509 certificate file")
            @QueryParam("filename") String filename
    ) throws Exception {
        // The configuration is read first because getCertificateSigningFileInfo takes it as input
        // together with the file name and the request's UriInfo.
        SSLCertConfiguration config = certificateChangeService.getSslConfiguration();
        return certificateChangeService.getCertificateSigningFileInfo(config, filename, uriInfo);
    }

    /**
     * The request body and preventSslContextReload, which defaults to false when omitted, go
     * straight to the service, and the settings object the service returns becomes the response
     * body.
     */
    @POST
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("settings")
    @ApiOperation(
            value = "Configure certificate revocation settings.",
            nickname = "configure-CertificateSettings",
            notes = "Used to configure certificate settings (revocation checking, specific OCSP responder URL, etc) " +
                    "When setting the OCSP URL it will be encoded to conform to RFC 2396.",
            response = CertRevocatSettings.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses({
            @ApiResponse(code = 200, response = CertRevocatSettings.class, message = "The certificate revocation options were successfully saved"),
            @ApiResponse(code = 422, response = CallResponse.class, message = "Unable to save the certificate revocation settings")
    })
    public CertRevocatSettings setRevocationSettings(CertRevocatSettings certRevocatSettings,
                                                     @ApiParam(value = "Set to true to prevent the webserver from reloading the SSL Configuration immediately.  Changes made here will not take affect until the SSL Configuration has been reloaded.", defaultValue = "false") @DefaultValue("false") @QueryParam("preventSslContextReload") boolean preventSslContextReload) throws SanModelException {
        return certificateChangeService.updateCertRevocationOptions(certRevocatSettings, preventSslContextReload);
    }

    /**
     * Also called internally by testOcspUrl to find the stored OCSP responder address when none is
     * given.
     */
    @GET
    @Path("settings")
    @Produces({"application/json"})
    @ApiOperation(
            value = "Retrieves the certificate revocation settings.",
            nickname = "get-RevocationSettings",
            notes = "Returns the certificate revocation settings; detailing if revocation checking is enabled and the preferred OCSP responder URL.",
            response = CertRevocatSettings.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses({
            @ApiResponse(code = 422, response = CallResponse.class, message = "Unable to get the certificate revocation settings.")
    })
    public CertRevocatSettings getRevocationSettings() throws SanModelException {
        return certificateChangeService.getCertRevocationSettings();
    }

    /**
     * ocspUrlString defaults to an empty string rather than null, so isEmpty below can run without
     * a null check when the parameter is omitted.
     */
    @POST
    @Path("settings/testOcspUrl")
    @ApiOperation(
            value = "Tests if the specified OCSP (On-line Certificate Status Protocol) URL is reachable. If ocspUrlString is not passed in and the OCSP URL is not set in the certificate revocation settings a 404 will be returned.",
            nickname = "test-OCSPURL",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The test completed successfully."),
            @ApiResponse(code = 404, message = "Not able to find the OCSP URL."),
            @ApiResponse(code = 422, response = CallResponse.class, message = "Unable to connect to the OCSP's URL.")
    })
    public boolean testOcspUrl(
            @ApiParam(value = "The URL of the OCSP address to test")
            @DefaultValue("") @QueryParam("ocspUrlString") String ocspUrlString
    )
            throws SanModelException {
        if (ocspUrlString.isEmpty()) {
            ocspUrlString = getRevocationSettings().getOcspResponderAddress();
        }

        // The service's boolean result is returned as the response entity.
        return certificateChangeService.testOcsp(ocspUrlString);
    }

    /**
     * Passes true so getCertificateList reads the remote-server certificates rather than this
     * server's own.
     */
    @GET
    @Path("remote-server")
    @ApiOperation(
            value = "Retrieves information about the remote server certificates",
            nickname = "get-RemoteServerCertificates",
            responseContainer = "List",
            response = X509CertInfo.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 422, response = CallResponse.class, message = "An error occurred retrieving certificate data")
    })
    @Produces({"application/json"})
    public List<X509CertInfo> getRemoteServerCertificates() throws SanModelException {
        return certificateChangeService.getCertificateList(true);
    }

    /**
     * alias is null when omitted and is handed to the service unchanged; the final true targets
     * the remote-server set.
     */
    @POST
    @Path("remote-server")
    @Consumes("multipart/form-data")
    @Produces({"application/json"})
    @ApiOperation(
            value = "Uploads a certificate for a remote server ",
            nickname = "upload-RemoteServerCertificate",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The certificate was successfully uploaded"),
            @ApiResponse(code = 422, response = CallResponse.class, message = "An error occurred when attempting to upload the file"),
    })
    @ApiImplicitParams({
            @ApiImplicitParam(value = "The certificate file to upload", dataType = "java.io.File", paramType = "form", name = "file")
    })
    public Response uploadRemoteServerCertificate(
            @ApiParam("The alias to associate with this certificate file. If the alias already exists on the system, the existing certificate will be overwritten. If no alias is provided a random one will be assigned.")
            @QueryParam("alias") String alias,
            @Context HttpServletRequest request
            ) throws Exception {

        // response stays null both when the request is not multipart and when the service returns
        // null; the check below treats the two the same.
        Response response = null;
        if ( ServletFileUpload.isMultipartContent(request) ){
            response = certificateChangeService.uploadCertificate(alias, request, true);
        }

        if ( response == null ){
            // Written as a throw statement, so the method ends here whether the helper throws the
            // exception itself or returns it.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
        }

        return response;
    }

    /**
     * Looks up alias among the remote-server certificates (flag true); the not-found case is
     * decided by the service.
     */
    @GET
    @Path("remote-server/{alias}")
    @ApiOperation(
            value = "Retrieves information about a specific certificate",
            nickname = "get-SingleRemoteServerCertificate",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The certificate information was successfully returned"),
            @ApiResponse(code = 404, message = "The certificate alias was not found")
    })
    public X509CertInfo getRemoteServerCertificate(
            @ApiParam("The alias of the certificate file to get information about") @PathParam("alias") String alias
            ) throws SanModelException{

        return certificateChangeService.getCertificateByAlias(alias, true);
    }

    /**
     * Deletes from the remote-server set; the keytool wrapper and the delete call both receive
     * true, so they work on the same set.
     */
    @DELETE
    @Path("remote-server/{alias}")
    @ApiOperation(
            value = "Deletes a remote server certificate with the given alias",
            nickname = "remove-RemoteServerCertificate",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The certificate was successfully deleted"),
            @ApiResponse(code = 404, message = "The certificate alias was not found")
    })
    public Response deleteRemoteServerCertificate(
            @ApiParam("The alias of the certificate file to delete") @PathParam("alias") String alias
            ) throws SanModelException{

        // The wrapper is fetched here and handed to deleteCertificate, so its selection must match
        // the flag passed alongside it.
        KeytoolWrapper keytoolWrapper = certificateChangeService.getKeytoolWrapper(true);
        return certificateChangeService.deleteCertificate(keytoolWrapper, alias, true);
    }

    /**
     * Exports a remote-server certificate to a file and returns its size, ID and download URL.
     */
    @POST
    @Path("remote-server/{alias}/export")
    @ApiOperation(
            value = "Exports a remote server certificate",
            nickname = "export-RemoteServerCertificate",
            response = PrivateFileInfo.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Certificate was successfully exported"),
            @ApiResponse(code = 422, message = "An error occurred exporting the certificate file"),
            @ApiResponse(code = 404, message = "The certificate alias was not found")
    })
    public PrivateFileInfo exportRemoteServerCertificate(@Context UriInfo uriInfo,
            @ApiParam("The alias of the certificate file to export") @PathParam("alias") String alias,
            @ApiParam("Body to specify name of file") FileRequest fileRequest
            ) throws SanModelException{
        // A missing body becomes an empty FileRequest, so getFilename below can be called without
        // a null check.
        if(fileRequest == null){
            fileRequest = new FileRequest();
        }

        // The service returns the path of the exported file; the flag true selects the
        // remote-server set.
        java.nio.file.Path certificateFilePath = certificateChangeService.getCertificateFileByAlias(alias, fileRequest.getFilename(), true);
        String nameOfFile = certificateFilePath.toFile().getName();
        // The ID is the part of the file name before the first underscore; e.g. a file named
        // abc123_cert.pem gives guid abc123. A name with no underscore makes indexOf return -1 and
        // substring throw StringIndexOutOfBoundsException.
        String guid = nameOfFile.substring(0, nameOfFile.indexOf('_'));
        // The URL is the request's base URI, then the PrivateFileImpl resource path, then the ID
        // as one more segment.
        URI uri = uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build();

        // The size is the file's length in bytes as read at this moment.
        return new PrivateFileInfo(certificateFilePath.toFile().length(), guid, uri);
    }

    /**
     * Passes false so getCertificateList reads this server's own certificates.
     */
    @GET
    @Path("server")
    @ApiOperation(
            value = "Retrieves information about the server certificates",
            nickname = "get-ServerCertificates",
            responseContainer = "List",
            response = X509CertInfo.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 422, response = CallResponse.class, message = "An error occurred retrieving certificate data")
    })
    @Produces({"application/json"})
    public List<X509CertInfo> getServerCertificates() throws SanModelException {
        return certificateChangeService.getCertificateList(false);
    }

    /**
     * Uploads either an extra certificate under an alias or, with replaceMainServerCertificate
     * set, the main server certificate through a separate service call.
     */
    @POST
    @Path("server")
    @Consumes("multipart/form-data")
    @Produces({"application/json"})
    @ApiOperation(
            value = "Uploads a certificate for this server ",
            nickname = "upload-ServerCertificate",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The certificate was successfully uploaded"),
            @ApiResponse(code = 422, response = CallResponse.class, message = "An error occurred when attempting to upload the file"),
    })
    @ApiImplicitParams({
            @ApiImplicitParam(value = "The certificate file to upload", dataType = "java.io.File", paramType = "form", name = "file")
    })
    public Response uploadServerCertificate(
            @Context HttpServletRequest request,
            @ApiParam("The alias to associate with this certificate file. If the alias already exists on the system, the existing certificate will be overwritten. If no alias is provided a random one will be assigned. This parameter is mutually exclusive with the replaceMainServerCertificate parameter.")
            @QueryParam("alias") String alias,
            @ApiParam("Indicates if the certificate being uploaded is meant to replace the main server certificate. Make sure to upload all root and intermediate certificates before using this option")
            @DefaultValue("false") @QueryParam("replaceMainServerCertificate") boolean replaceMainServerCertificate
            ) throws Exception {

        Response response = null;
        if ( ServletFileUpload.isMultipartContent(request) ){
            // The two modes exclude each other: replacing the main certificate with any non-null
            // alias fails before the upload is read.
            if (replaceMainServerCertificate) {
                if (alias != null) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.aliasProvidedForMainServerCertificate, null);
                }

                // uploadSignedCertificate takes only the request; no alias or flag is passed in
                // this mode.
                response = certificateChangeService.uploadSignedCertificate(request);
            } else {
                // Otherwise the file goes to this server's set (flag false) under alias, which may
                // be null.
                response = certificateChangeService.uploadCertificate(alias, request, false);
            }
        }

        // Reached with null when the request is not multipart, even if
        // replaceMainServerCertificate was set, so the alias check above never runs in that case.
        if ( response == null ){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
        }

        return response;
    }

    /**
     * Looks up alias among this server's certificates (flag false); the not-found case is decided
     * by the service.
     */
    @GET
    @Path("server/{alias}")
    @ApiOperation(
            value = "Retrieves information about a specific certificate",
            nickname = "get-SingleServerCertificate",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The certificate information was successfully returned"),
            @ApiResponse(code = 404, message = "The certificate alias was not found")
    })
    public X509CertInfo getServerCertificate(
            @ApiParam("The alias of the certificate file to get information about") @PathParam("alias") String alias
            ) throws SanModelException{

        return certificateChangeService.getCertificateByAlias(alias, false);
    }

    /**
     * Same flow as deleteRemoteServerCertificate, with false so the wrapper and the delete both
     * work on this server's set.
     */
    @DELETE
    @Path("server/{alias}")
    @ApiOperation(
            value = "Deletes a server certificate with the given alias",
            nickname = "remove-ServerCertificate",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The certificate was successfully deleted"),
            @ApiResponse(code = 404, message = "The certificate alias was not found")
    })
    public Response deleteServerCertificate(
            @ApiParam("The alias of the certificate file to delete") @PathParam("alias") String alias
            ) throws SanModelException{

        KeytoolWrapper keytoolWrapper = certificateChangeService.getKeytoolWrapper(false);
        return certificateChangeService.deleteCertificate(keytoolWrapper, alias, false);
    }

    /**
     * Same flow as exportRemoteServerCertificate, except the service is called with false to
     * select this server's certificates.
     */
    @POST
    @Path("server/{alias}/export")
    @ApiOperation(
            value = "Exports a remote server certificate",
            nickname = "export-ServerCertificate",
            response = PrivateFileInfo.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Certificate was successfully exported"),
            @ApiResponse(code = 422, message = "An error occurred exporting the certificate file"),
            @ApiResponse(code = 404, message = "The certificate alias was not found")
    })
    public PrivateFileInfo exportServerCertificate(@Context UriInfo uriInfo,
            @ApiParam("The alias of the certificate file to export") @PathParam("alias") String alias,
            @ApiParam("Body to specify name of file") FileRequest fileRequest
            ) throws SanModelException{
        // A missing body becomes an empty FileRequest before getFilename is called.
        if(fileRequest == null){
            fileRequest = new FileRequest();
        }
        java.nio.file.Path certificateFilePath = certificateChangeService.getCertificateFileByAlias(alias, fileRequest.getFilename(), false);
        String nameOfFile = certificateFilePath.toFile().getName();
        // Same ID rule as the remote-server export: the file-name prefix before the first
        // underscore, which must be present.
        String guid = nameOfFile.substring(0, nameOfFile.indexOf('_'));
        URI uri = uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build();

        return new PrivateFileInfo(certificateFilePath.toFile().length(), guid, uri);

    }

    /**
     * filterType is converted from the query string into the FilterType enum by JAX-RS, and the
     * default text all is converted the same way; a value that cannot be converted fails before
     * this method runs.
     */
    @GET
    @Path("/storage-systems")
    @ApiOperation(value = "Get the list of storage system certificates",
            notes = "Retrieves a list of all server certificates that the https client has connected to.",
            response = ManagementCertificates.class,
            responseContainer = "List",
            nickname = "get-AllCertificates",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "proxy")})}
    )
    @Produces({"application/json"})
    @ApiResponses({
            @ApiResponse(code = 200, message = "successful operation", response = ManagementCertificates.class, responseContainer = "List"),
            @ApiResponse(code = 404, message = "An error occurred when attempting to retrieve certificate information"),
    })
    public List<ManagementCertificates> getStorageSystemCertificates(
            @ApiParam("Filters the certificates that are returned")
            @DefaultValue("all") @QueryParam("filterType") CertificateChangeService.FilterType filterType
            ) throws Exception {
        return certificateChangeService.getStorageSystemCertificates(filterType);
    }

    /**
     * Exports the storage system certificate identified by its SHA fingerprint and returns the
     * same file descriptor as the other export endpoints.
     */
    @POST
    @Path("/storage-systems/{shaFingerprint}/export")
    @Produces({"application/json"})
    @ApiOperation(
            value = "Export a storage system certificate",
            response = PrivateFileInfo.class,
            nickname = "get-CertificateFromSha",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "proxy")})}
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "successful operation", response = PrivateFileInfo.class),
            @ApiResponse(code = 404, message = "An error occurred when attempting to retrieve the certificate")
    })
    public PrivateFileInfo getCertificateFromSha(@Context UriInfo uriInfo,
            @ApiParam("The SHA Fingerprint for the certificate to be exported") @PathParam("shaFingerprint") String shaFingerprint,
            FileRequest fileRequest) throws Exception {
        // A missing body becomes an empty FileRequest, so the file name can be read without a null
        // check.
        if ( fileRequest == null ){
            fileRequest = new FileRequest();
        }
        // The name is passed to the service as read from the body, without any change here.
        String filename = fileRequest.getFilename();

        // The certificate is found by fingerprint, not alias, so no flag selects a certificate set
        // here.
        java.nio.file.Path certificateFilePath = certificateChangeService.getCertificateFromSha(shaFingerprint, filename);
        String nameOfFile = certificateFilePath.toFile().getName();
        // Same ID rule as the other exports: the text before the first underscore of the file
        // name.
        String guid = nameOfFile.substring(0, nameOfFile.indexOf('_'));
        URI uri = uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build();

        return new PrivateFileInfo(certificateFilePath.toFile().length(), guid, uri);
    }
}
