/*
 * Serves the deprecated sslconfig REST endpoints for the web server's SSL certificate: reading and
 * changing the certificate configuration, exporting a signing request, uploading signed and CA
 * certificates, listing and deleting certificates, resetting, reloading the SSL context, and
 * revocation settings. Most handlers pass straight through to a CertificateChangeService fetched
 * once in the constructor and shared by every call on the instance. The reload handler uses a
 * separate reload service instead. The export handler works with the keystore wrapper and the
 * scratch directory from ScratchFileImpl, writing a file there that its response stream deletes
 * after sending. The two multipart upload handlers check the request type first and turn a missing
 * result into a noFileSpecified exception.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Throwables;
import com.ni.eseries.aa.devicemgt.CertificateChangeService;
import com.ni.eseries.aa.devicemgt.CertificateConfigFactory;
import com.ni.eseries.aa.devicemgt.ReloadSslContextServiceFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.FileInfo;
import com.ni.eseries.aa.devicemgt.model.SSLCertConfiguration;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.X509CertInfo;
import com.ni.eseries.aa.utils.KeytoolWrapper;
import com.ni.eseries.aa.utils.KeytoolWrapperFactory;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class-level path makes every handler below a sub-path of sslconfig. Helpers such as
 * mkFileResponse come from the inherited ArrayDataHandlers.
 */
@Api(value = "Administration")
@Path("sslconfig")
@V2
@V3
public class SSLCertConfigImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(SSLCertConfigImpl.class);

    /**
     * Key alias handed to the keystore wrapper when exporting the signing request, so the request
     * is built for the entry stored under this name.
     */
    private static final String JETTY_KEY = "jetty";

    /**
     * Set only in the constructor and then read by nearly every handler, so all requests on one
     * instance share the same service.
     */
    private CertificateChangeService certificateChangeService;

    /**
     * A SanModelException from the factory propagates out of the constructor, so the resource
     * cannot be created without a certificate service.
     */
    public SSLCertConfigImpl() throws SanModelException {
        this.certificateChangeService = CertificateConfigFactory.getService();
    }

    /**
     * If reloadBoth is absent from the query, JAX-RS binds the primitive boolean to false. The
     * response is 202 with no body, returned as soon as the reload has been requested.
     */
    @POST
    @Deprecated
    @ApiOperation(value = "Asynchonously Reloads SSL Configuration. When this call returns, the reload has been requested",
            nickname = "reload-SSLConfiguration",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 202, message = "Request accepted, no data is returned.  " +
            "The changes will take affect the next web server restart")})
    @Path("reload")
    public Response reloadSsl(@ApiParam(value = "True if wanting to restart both controllers SSL Configuration; " +
            "only applies to embedded systems.") @QueryParam("reloadBoth") boolean reloadBoth) throws SanModelException {
        // The reload runs through the reload-service factory rather than the shared
        // certificateChangeService, which is not involved here.
        ReloadSslContextServiceFactory.getReloadSslContextService().reloadSsL(reloadBoth);
        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * The JSON body is bound to an SSLCertConfiguration and handed over unchanged. Any exception
     * from the service, including validation failures, propagates out of this method.
     */
    @POST
    @Deprecated
    @ApiOperation(value = "Set the SSL Configuration causing a regeneration of the SSL Certificate.",
            nickname = "set-SSLConfiguration",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 202, message = "Request accepted, no data is returned.  " +
            "The changes will take affect the next web server restart"),
            @ApiResponse(code = 422, message = "User input error")})
    public Response setConfig(SSLCertConfiguration config) throws Exception {
        certificateChangeService.setCertificateConfiguration(config);
        // 202 with an empty body: the handler returns straight after the service call and waits
        // for nothing further.
        return Response.accepted().build();
    }

    /**
     * Besides serving GET, this is also called directly by handleGetFile to get the settings the
     * signing request is built from.
     */
    @GET
    @Deprecated
    @ApiOperation(value = "GET the SSL Configuration ",
            nickname = "get-SSLConfiguration",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 202, message = "Request accepted, no data is returned.  " +
            "The changes will take affect the next web server restart"),
            @ApiResponse(code = 422, message = "User input error")})
    public SSLCertConfiguration getConfig() throws SanModelException {
        return certificateChangeService.getSslConfiguration();
    }

    /**
     * Builds a certificate signing request in the scratch directory and streams it back as an
     * octet-stream. The file exists only from this call until the stream has been written, when it
     * is removed.
     */
    @GET
    @Deprecated
    @Path("export")
    @Produces({"application/octet-stream"})
    @ApiOperation(value = "Retrieves an x509 certificate signing request ",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            response = File.class,
            nickname = "get-CertificateSigningRequest",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = { @ApiResponse(code = 404, message= "File not found.") })
    public Response handleGetFile(@ApiParam(value = "fileName", required = false)
                                              @QueryParam("filename") String path) throws SanModelException {
        // Get the keystore wrapper system
        KeytoolWrapper keytool = getKeytoolWrapper(false);
        // The current configuration is passed to exportCertRequest, so the exported request
        // reflects whatever setConfig last stored.
        SSLCertConfiguration config = getConfig();

        // Shares the generic scratch directory with the files endpoints, so the exported request
        // is written alongside ordinary uploaded scratch files.
        File scratchDir = ScratchFileImpl.findScratchDir();
        String filename;
        // With no filename query parameter the request is written as server.csr.
        if (path == null) {
            filename = "server.csr";
        }
        else
        {
            // getName keeps only the last path segment, so a value such as ../../tmp/req.csr
            // becomes req.csr and the file always lands directly inside the scratch directory.
            filename = FilenameUtils.getName(path);
        }
        final File scratchFile = new File(scratchDir, filename);
        // Any earlier file of the same name is removed so the export starts from a fresh file. If
        // the delete fails it is only logged, and the export still goes ahead.
        if (scratchFile.exists()) {
            try {
                Files.delete(scratchFile.toPath());
            } catch (IOException e) {
                LOG.warn("Unable to delete file: {}", scratchFile.getName(), e);
            }
        }

        // Writes the signing request for the JETTY_KEY entry to the scratch file's absolute path.
        // A SanModelException thrown here ends the request before any stream is created.
        keytool.exportCertRequest(JETTY_KEY, scratchFile.getAbsolutePath(), config);

        // write runs later, when the framework sends the response body, not inside this method.
        // Until then the scratch file must stay on disk.
        NamedStreamingOutput stream = new NamedStreamingOutput() {
            @Override
            public void write(OutputStream out) throws IOException {
                // autodelete the file on scope exit
                try (FileInputStream in = new FileInputStream(scratchFile)) {
                    // send data 8K at a time
                    byte []buf = new byte[8192];

                    // Copies up to 8192 bytes per read until read returns -1 at end of file. A
                    // 20000-byte request goes out as writes of 8192, 8192 and 3616 bytes.
                    for (int count = in.read(buf); count > 0; count = in.read(buf)) {
                        out.write(buf, 0, count);
                    }
                }
                catch (Exception ex) {
                    // RuntimeExceptions and Errors are rethrown here. Checked exceptions such as
                    // IOException fall through to the warning below and are not rethrown, so the
                    // client may receive a partial body.
                    Throwables.propagateIfPossible(ex);
                    LOG.warn("Exception received while writing output.", ex);
                }
                finally {
                    // The finally block deletes the file whether the copy succeeded or not, so
                    // each exported request can be streamed only once. A second download needs a
                    // new export.
                    try {
                        Files.delete(scratchFile.toPath());
                    } catch (IOException ex) {
                        LOG.warn("Unable to delete file: {}", scratchFile.getName(), ex);
                    }
                }
            }

            @Override
            public String getName() {
                // Reports the scratch file's name as the stream's name, which is either the
                // caller's sanitized filename or server.csr.
                return scratchFile.getName();
            }
        };

        // The response is built from the stream object, so the file is read only when the body is
        // written.
        return mkFileResponse(stream).build();
    }

    /**
     * false selects the keystore wrapper and true selects the truststore wrapper. In this class it
     * is only called with false, from handleGetFile.
     */
    private  KeytoolWrapper getKeytoolWrapper(boolean trustStore) throws SanModelException {
        KeytoolWrapper keytool = null;
        if(!trustStore) {
            keytool = KeytoolWrapperFactory.getKeystoreWrapper();
        } else {
            keytool = KeytoolWrapperFactory.getTruststoreWrapper();
        }
        return keytool;
    }

    @POST
    @Deprecated
    @Path("import")
    @ApiOperation(value = "Upload a previously exported certificate signing request",
            response = FileInfo.class,
            responseContainer = "List",
            nickname = "upload-CertificateSigningRequest",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = { @ApiResponse(code = 422, message=
            "An unexpected error occurred",
            response = CallResponse.class ) })
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces({"application/json"})
    @ApiImplicitParams(value = {
            @ApiImplicitParam(
                    value = "certificate file",
                    required = false,
                    dataType = "java.io.File",
                    name = "file",
                    paramType = "form")
    })
    public Response uploadSignedCert(@Context HttpServletRequest request,
                                     @Context UriInfo uriInfo) throws Exception {

        // Stays null unless the request is multipart and the service returns a response, and both
        // null cases end in the exception below.
        Response response = null;

        // isMultipartContent is true only for a POST whose content type starts with multipart/.
        // Any other request skips the service entirely.
        if(ServletFileUpload.isMultipartContent(request)){
            response = certificateChangeService.uploadSignedCertificate(request);
        }

        if (response == null) {
            // The throw keyword raises the exception whether the helper throws it itself or only
            // returns it.
            throw SanModelException.
                    mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
        }

        return response;
    }

    @POST
    @Deprecated
    @Path("ca")
    @ApiOperation(value = "Upload the root/intermediate certificates from a certificate authority that signed the " +
            "certificate used for this server",
            nickname = "upload-CACertificate",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = { @ApiResponse(code = 422, message=
            "An unexpected error occurred",
            response = CallResponse.class) })
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces({"application/json"})
    @ApiImplicitParams(value = {
            @ApiImplicitParam(
                    value = "certificate file",
                    required = false,
                    dataType = "java.io.File",
                    name = "file",
                    paramType = "form")
    })
    public Response uploadCACert(@Context HttpServletRequest request,
                                 @ApiParam(value = "True if this CA certificate needs to be stored in the " +
                                         "truststore, false otherwise.")
                                 @QueryParam("useTruststore") boolean useTruststore,
                                 @ApiParam(value = "The user specified alias for this CA certificate")
                                 @QueryParam("alias") String alias) throws Exception {

        // Same flow as uploadSignedCert. useTruststore is false when absent, and alias is null
        // when absent; both go to the service unchanged.
        Response response = null;
        if(ServletFileUpload.isMultipartContent(request)){
            response = certificateChangeService.importCaCertificate(request, useTruststore, alias);
        }

        // A non-multipart request, or a null result from importCaCertificate, is reported as
        // noFileSpecified.
        if (response == null) {
            throw SanModelException.
                    mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
        }

        return response;
    }

    @GET
    @Deprecated
    @Path("ca")
    @ApiOperation(value = "Gets the list of known trusted certificate authorities",
            responseContainer = "List",
            response = X509CertInfo.class,
            nickname = "get-TrustedCAs",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = { @ApiResponse(code = 422, message=
            "An unexpected error occurred",
            response = CallResponse.class) })
    @Produces({"application/json"})
    public List<X509CertInfo> getCAList(
            @ApiParam(value = "True to see CA certificates in the truststore, false to see certificates " +
                    "in the keystore.") @QueryParam("useTruststore") boolean useTruststore) throws SanModelException {
        // Without the useTruststore query parameter this lists the keystore's certificates, not
        // the truststore's.
        return certificateChangeService.getCertificateList(useTruststore);
    }

    @DELETE
    @Deprecated
    @Path("ca/{alias}")
    @ApiOperation(value = "Deletes the CA with the given aliass",
            nickname = "remove-CA",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Delete was successful"),
            @ApiResponse(code = 404, message = "Alias not found") }
    )
    public Response deleteCA(@PathParam("alias") String alias,
            @ApiParam(value = "True if this CA certificate needs to be deleted from the truststore, false otherwise.")
                @QueryParam("useTruststore") boolean useTruststore) throws SanModelException {
        // Takes the wrapper from the service rather than the local getKeytoolWrapper helper. It
        // then passes the same useTruststore flag along with it, so both must agree on which store
        // is used.
        KeytoolWrapper keytoolWrapper = certificateChangeService.getKeytoolWrapper(useTruststore);
        // The service builds the whole response, including the 204 or 404 outcome.
        return certificateChangeService.deleteCertificate(keytoolWrapper, alias, useTruststore);
    }

    @POST
    @Deprecated
    @Path("reset")
    @ApiOperation( value = "Reset the webserer back to a self-signed certificate. Removes all previously uploaded certificates from the keystore " +
            "and asynchronously reloads the SSL configuration.\"",
            nickname = "resets-SSLConfiguration",
            notes = "This endpoint has been deprecated.  Use the /certificates " +
                    "endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses( value = {
            @ApiResponse(code = 202, message = "Request accepted, no data is returned. The changes will take affect the next web server restart"),
            @ApiResponse(code = 422, message = "An unexpected error occurred",
                    response = CallResponse.class)
    })
    public Response resetSSL(@ApiParam(value = "Set to false if you don't want to reload the SSL Context immediately; default value is true.",
                                        defaultValue = "true") @DefaultValue("true") @QueryParam("reloadSSL") boolean reloadSSL)
                                            throws SanModelException {
        // The reload flag defaults to true through DefaultValue, so a plain POST to reset also
        // requests an SSL context reload. The handler answers 202 without waiting.
        certificateChangeService.removeCertificates(reloadSSL);
        return Response.status(Response.Status.ACCEPTED).build();
    }

    @POST
    @Deprecated
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("settings")
    @ApiOperation(value = "Configure certificate revocation settings. Used to configure certificate settings such as if revocation checking " +
            "should be enabled and if a specific OCSP responder URL should be used. When setting the OCSP URL " +
            "it will be encoded to conform to RFC 2396.",
            nickname = "configure-settings",
            notes = "This endpoint has been deprecated.  Use the /certificates endpoints going forward.",
            response = CertRevocatSettings.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "The certificate revocation options were successfully saved", response = CertRevocatSettings.class),
            @ApiResponse(code = 422, message = "Unable to save the certificate revocation settings",
                    response = CallResponse.class)}
    )
    public CertRevocatSettings setRevocationSettings(CertRevocatSettings certRevocatSettings,
           @ApiParam(value = "Set to true to prevent the webserver from reloading the SSL Configuration immediately; " +
                   "until the SSL Configuration is reloaded your changes will not take effect",
                   defaultValue = "false") @DefaultValue("false") @QueryParam("preventSslContextReload")
                       boolean preventSslContextReload) throws SanModelException {

        // preventSslContextReload defaults to false, so saving normally triggers a reload. The
        // settings the service returns are sent back as the body.
        return certificateChangeService.updateCertRevocationOptions(certRevocatSettings, preventSslContextReload);
    }

    @GET
    @Deprecated
    @Path("settings")
    @Produces({"application/json"})
    @ApiOperation(value = "Returns the certificate revocation settings, detailing if " +
            "revocation checking is enabled and the preferred OCSP responder URL.",
            nickname = "get-settings",
            notes = "This endpoint has been deprecated.  Use the /certificates endpoints going forward.",
            response = CertRevocatSettings.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses( {
            @ApiResponse(code = 200, message = "The certificate revocation options were successfully returned.",
                    response = CertRevocatSettings.class),
            @ApiResponse(code = 422, message = "Unable to get the certificate revocation settings.",
                    response = CallResponse.class)})
    public CertRevocatSettings getRevocationSettings() throws SanModelException {
        // Also used by testOcspUrl to find the stored responder address when none is given.
        return certificateChangeService.getCertRevocationSettings();
    }

    @POST
    @Deprecated
    @Path("settings/testOcspUrl")
    @ApiOperation(value = "Tests if the specified OCSP (On-line Certificate Status Protocol) URL is reachable. If " +
            "ocspUrlString is not passed in and the OCSP URL is not set in the certificate revocation settings a " +
            "404 will be returned.",
            nickname = "test-OCSP-URL",
            notes = "This endpoint has been deprecated.  Use the /certificates endpoints going forward.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses( {
            @ApiResponse(code = 204, message = "The test completed."),
            @ApiResponse(code = 404, message = "Not able to find the OCSP URL."),
            @ApiResponse(code = 422, message = "Unable to connect to the OCSP's URL.",
                    response = CallResponse.class)})
    public boolean testOcspUrl(@ApiParam(value = "The URL of the OCSP address to test", defaultValue ="")
                   @DefaultValue("") @QueryParam("ocspUrlString") String ocspUrlString) throws SanModelException {
        // DefaultValue("") makes a missing parameter arrive as an empty string rather than null,
        // so isEmpty is safe here. An empty value falls back to the responder address saved in the
        // revocation settings.
        if(ocspUrlString.isEmpty()) {
            ocspUrlString = getRevocationSettings().getOcspResponderAddress();
        }

        // The service's boolean result becomes the response body.
        return certificateChangeService.testOcsp(ocspUrlString);
    }
}
