/*
 * Exposes REST endpoints that manage external key server use for one storage system. They generate
 * a certificate signing request; upload, download and remove the client and server certificates;
 * set and test the key server endpoint; report certificate details; and enable, disable or change
 * the external security key. The constructor resolves the path's system id to a StorageDevice
 * once, and every handler works through that device's ArrayManagementService and its ObjectBundle
 * graph. File outputs go to files from PrivateFileImpl.createFile, prefixed with the array label,
 * and are returned either as a streamed body or as an ID and URL. Certificate uploads and removals
 * end by raising a certificate change event for the device.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Charsets;
import com.ni.eseries.aa.devicemgt.ArrayManagementService;
import com.ni.eseries.aa.devicemgt.FDELockKey;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.EKMSCommunicationResponse;
import com.ni.eseries.aa.restapi.beans.EnableDisableEkmsRequest;
import com.ni.eseries.aa.restapi.beans.EnableExternalKeyServerRequest;
import com.ni.eseries.aa.restapi.beans.ExternalKeyManagerCSR;
import com.ni.eseries.aa.restapi.beans.SecureVolumeExternalKeyResponse;
import com.ni.eseries.aa.restapi.beans.X509ExternalCertInfo;

import devmgr.api.symbol.KMSCertificateFileType;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.WrappedLockKeyReturn;
import devmgr.api.symbolutils.ByteUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for the external key manager.
 * 
 */
@V2
@V3
@Api(value = "Security")
@Path("storage-systems/{system-id}/external-key-server/")
public class ExternalKeyManagerImpl extends ArrayDataHandlers
{
    /**
     * Upper bound in bytes on the upload request's Content-Length, and also the read buffer size
     * when a certificate is streamed back; 4096 bytes is the 4KB named in the upload error
     * message.
     */
    private static final int CERTIFICATE_FILE_SIZE = 4096;
  	/**
  	 * Base file names for generated files; each is prefixed with the array label and an underscore
  	 * when the label is non-empty.
  	 */
  	private static final String CSR_FILE = "CSRFile.csr";
	private static final String CLIENT_CERTIFICATE_FILE = "clientCertificate.crt";
	private static final String SERVER_CERTIFICATE_FILE = "serverCertificate.crt";
	private static final String SECURITY_KEY_FILE = "securityKey.slk";
    private static final Logger LOG = LoggerFactory.getLogger(EmbeddedFirmwareImpl.class);
    /**
     * Shared text appended to most operation notes in the API documentation; nothing in this class
     * checks firmware or controller type at runtime.
     */
    private static final String RESTRICTION_NOTES = "This endpoint "
            + "will only work on firmware versions "
            + "08.40.xx.xx and later.  At this "
            + "time, it is only supported on 28xx "
            + "and 5700 controllers.";
    /**
     * The target storage system, set once in the constructor and read by every handler without a
     * further null check.
     */
    private final StorageDevice device;

    /**
     * Turns the system-id path parameter, an id or WWN, into the device through the inherited
     * getDeviceOrThrowException, so the handlers do no lookup of their own.
     */
    public ExternalKeyManagerImpl(@ApiParam(name = "system-id", value = "The id of the storage-system", required = true)@PathParam("system-id") String arrayIdOrWwn)
    {
      device = this.getDeviceOrThrowException(arrayIdOrWwn);
    }
    
    /**
     * Validates the requested subject fields, asks the array service for the CSR text, writes it
     * to a private file named after the array label, and returns the file's size, ID and download
     * URL. Organizational unit and state may be absent and are sent as empty strings; common name,
     * organization, locality and country must be non-empty. The written file stays on disk so it
     * can be fetched later through the returned URL.
     */
    @SuppressFBWarnings(value = "FB.DLS_DEAD_LOCAL_STORE", justification = "07/11/18:Intentional:jsmith")
    @POST
  	@Path("certificate/csr")
    @Consumes(MediaType.APPLICATION_JSON)
  	@Produces(MediaType.APPLICATION_JSON)
  	@ApiOperation(value = "Request a certificate signing request for a client side certificate used to validate with the external key server ",
    	    notes = "This will return the ID for the file (for use with other endpoints) "
    	            + "and a URL (can be used directly)."
    	            + "<br>"
    	            + RESTRICTION_NOTES,
    	    response = PrivateFileInfo.class,
  			extensions = @Extension(name = "", properties = @ExtensionProperty(name = "x-mode", value = "both")),
    	    nickname = "new-ExternalKeyServerCSR")
  	@ApiResponses({
  			@ApiResponse(code = 404, message = "StorageDevice not found"),
  			@ApiResponse(code = 422, message = "The certificate signing request could not be generated")
  			})
  	public PrivateFileInfo generateCSRFile(
  			@Context UriInfo uriInfo, 
  			ExternalKeyManagerCSR data) throws Exception {
      // Validate Information
  	  validateParameter(data);
      // Optional subject fields: null is replaced by an empty string so the service gets a string
      // rather than null.
      if (data.getOrganizationalUnitName() == null)
      {
        data.setOrganizationalUnitName("");
      }
      if (data.getStateProvinceName() == null)
      {
        data.setStateProvinceName("");
      }
      // Required fields are checked in this order, so only the first empty one is reported, with
      // its field name as the parameter.
      if (data.getCommonName().isEmpty())
      {      
    	throw new InvalidParameterException("The common name is required", "commonName");
      }
      if (data.getOrganizationName().isEmpty())
      {
    	throw new InvalidParameterException("The organization name is required", "organizationName");
      }
      if (data.getLocalityName().isEmpty())
      {
    	throw new InvalidParameterException("The locality name is required", "localityName");
      } 
      if (data.getCountryName().isEmpty())
      {
    	throw new InvalidParameterException("The country name is required", "countryName");
      }
      // Create CSRrequest file and private file
  	  ArrayManagementService service = device.getArrayService();
  	  // Without an array service nothing can be generated; the request fails with the
  	  // service-not-found error, as in every other handler that checks the service.
  	  if (service == null) 
  	  {
  		  throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
  	  }
  	  ObjectBundle graph = device.getGraph(); 
      String arrayName = graph.getSa().getSaData().getStorageArrayLabel();
      // The label becomes the file name prefix: a label of ArrayA gives ArrayA_CSRFile.csr, while
      // an empty label is left as is and gives CSRFile.csr.
      if (arrayName != null && !arrayName.isEmpty()) { arrayName = arrayName + "_"; }
  	  String kmsClientFileString = service.generateCSR(data);
  	  // createFile decides the final name and location of the file; the ID derived below is read
  	  // from that final name, not from the name passed in.
  	  final java.nio.file.Path kmsClientFile = PrivateFileImpl.createFile(arrayName + CSR_FILE);
  	  // Stored as UTF-8 text; the size reported in the response is the byte length of this file.
  	  FileUtils.writeStringToFile(kmsClientFile.toFile(), kmsClientFileString, Charsets.UTF_8);
  	  // Return info for the private file
  	  final NamedStreamingOutput stream = new NamedStreamingOutput()
      {
          // Copies the file to the response in 8192-byte chunks; read returns -1 at end of file,
          // which ends the loop.
          @Override
          public void write(OutputStream out) throws IOException
          {
              try (FileInputStream in = new FileInputStream(kmsClientFile.toFile())) {
                  byte[] buf = new byte[8192];
                  int n = in.read(buf);
                  while (n > 0) {
                      out.write(buf, 0, n);
                      n = in.read(buf);
                  }
              } catch (Exception e) {
                  LOG.error("Exception writing file: {}", kmsClientFile.toFile().getName(), e);
                  throw e;
              } finally {
                  // The temporary file is deleted after the first write attempt, whether it
                  // succeeded or not, so each streamed download can be served only once. A read or
                  // write error is logged and rethrown, so the transfer ends in an error.
                  boolean deleted = kmsClientFile.toFile().delete();
                  if (!deleted) {
                      LOG.info("Unable to delete file: {}, the file is locked!",
                              kmsClientFile.toFile().getName());
                  }
              }
          }

          // The download name is the temporary file's own name, array label prefix included.
          @Override
          public String getName()
          {
              return kmsClientFile.toFile().getName();
          }
      };
      String filename = kmsClientFile.toFile().getName();
      // The ID is the text before the first underscore in the created file's name; if the name had
      // no underscore, indexOf would return -1 and substring would throw
      // StringIndexOutOfBoundsException.
      String guid = filename.substring(0, filename.indexOf('_'));
      // Builds a URL under the base URI that points at the private file resource with the ID as
      // its last path segment, so a client can fetch the CSR directly.
      URI uri = uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build();
      PrivateFileInfo fileInfo = new PrivateFileInfo(kmsClientFile.toFile().length(), guid, uri);
      return fileInfo;					    	  
  	}
      
    /**
     * Installs certificate files sent as multipart form data, all under the certificateType given
     * in the query. The request size is checked first from the Content-Length header, then every
     * part is read: form fields are only traced, and each file part is read as UTF-8 text and
     * passed to the array service. After the parts are processed, a certificate change event is
     * raised and 204 is returned.
     */
    @POST
    @Path("certificate")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @ApiOperation(value = "Install a KMS Certificate or a certificate in a chain", 
    	    notes = RESTRICTION_NOTES,
          extensions = @Extension(name = "", properties = @ExtensionProperty(name = "x-mode", value = "both")),
          nickname = "upload-ExternalKeyServerCertificate")
    @ApiResponses({
        @ApiResponse(code = 204, message = "The certificate file was installed successfully"),
        @ApiResponse(code = 404, message = "Storage Device not found"),
        @ApiResponse(code = 422, message = "Unable to install certificate", response = CallResponse.class)
    })
    @ApiImplicitParams({@ApiImplicitParam(value = "certificate file", dataType = "java.io.File", name = "file", paramType = "form")})
    public Response uploadSignedCert(@Context HttpHeaders hh,
    		@ApiParam(value="Type of certificate being installed", required=true) @QueryParam("certificateType") KMSCertificateFileType KMSType) 
    		throws Exception {
      MultivaluedMap<String, String> headerParams = hh.getRequestHeaders();
      String fileSize = headerParams.getFirst("Content-Length");
      // The whole request length is compared, multipart boundaries and part headers included, so a
      // body needs less than 4096 bytes of certificate to pass; a Content-Length of 5000 is
      // rejected with 422 before any part is read. The header must be present and numeric for
      // parseInt to succeed.
      if (Integer.parseInt(fileSize) > CERTIFICATE_FILE_SIZE) {
          throw new WebApplicationException("The file provided exceeds the maximum size of 4KB", 422);
      }
      // request is the servlet request inherited from the base class; only a multipart body goes
      // on to be parsed.
      if (ServletFileUpload.isMultipartContent(request))
        {
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            FileItemIterator iterator = upload.getItemIterator(request);
            if (iterator != null)
            {
                if (iterator.hasNext())
                {
                    // required to retrieve all input.
                    while (iterator.hasNext())
                    {
                        FileItemStream item = iterator.next();
                        String name = item.getFieldName();
                        if (item.isFormField())
                        {
                            if (LOG.isTraceEnabled())
                                LOG.trace("Form field {} with value detected.", name);
                        }
                        else
                        {
                            // Each file part is installed on its own under the same type, so a
                            // form with two files makes two install calls; try-with-resources
                            // closes each part's stream.
                            try (InputStream is = item.openStream())
                            {
                                String fileString = IOUtils.toString(is, Charsets.UTF_8);
                                // The service is looked up for each file part; if it is missing,
                                // the upload stops with the service-not-found error and no event
                                // is raised.
                                ArrayManagementService service = device.getArrayService();
                                if (service == null)
                                {
                                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
                                }
                                service.installKMSCertificate(KMSType, fileString);
                            }
                        }
                    }
                }
                else
                {
                    // A multipart body with no parts at all is reported as no file specified.
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
                }
            }
        }
        else
        {
            LOG.warn("The getItemIterator method returned null.");
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
        }
      // Raised once per upload request, after the loop, for the device's id.
      EventGenerator.generateExternalCertChangeEvent(device.getId());
      return Response.noContent().build();
    }    
         
    /**
     * Fetches the requested certificate's text from the array service, writes it to a temporary
     * file named after the array label and the certificate type, and returns it as a streamed
     * download through the inherited private file response.
     */
    @GET
    @Path("certificate")
    @Produces({ MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON })
    @ApiOperation(value = "Retrieves the specified certificate file", 
    		notes = "This API is designed to return a file. "
    				+ "It will only return a content-type of "
    				+ "application/json in cases where the file "
    				+ "retrieval did not succeed.<br> "
    				+ RESTRICTION_NOTES,
    		extensions = @Extension(name="", properties = @ExtensionProperty(name="x-mode", value="both")),
    		nickname = "get-ExternalKeyServerCertificate", 
            response = File.class)
    @ApiResponses({
        @ApiResponse(code = 404, message = "Storage device not found"),
        @ApiResponse(code = 422, message = "Cannot retrieve certificate file", response = CallResponse.class)
        })
    public Response getCertificate(@ApiParam(value="Type of certificate being retrieved", required=true) @QueryParam("certificateType") KMSCertificateFileType KMSType) 
    		throws Exception 
    {	  
      ArrayManagementService service = device.getArrayService();
      if (service == null) 
      {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
      }
      String certificateFileString = service.retrieveKMSCertificate(KMSType);
      ObjectBundle graph = device.getGraph(); 
      String arrayName = graph.getSa().getSaData().getStorageArrayLabel();
      if (arrayName != null && !arrayName.isEmpty()) { arrayName = arrayName + "_"; }
      final java.nio.file.Path certificateFile;
      // clientCertificate selects the client file name; every other type is stored under the
      // server certificate file name.
      if (KMSType == KMSCertificateFileType.clientCertificate)
      {
          certificateFile = PrivateFileImpl.createFile(arrayName + CLIENT_CERTIFICATE_FILE);
      }
      else
      {
          certificateFile = PrivateFileImpl.createFile(arrayName + SERVER_CERTIFICATE_FILE);
      }
  	  // The text is written before the stream object is built, because write reads it back from
  	  // disk when the body is sent.
  	  FileUtils.writeStringToFile(certificateFile.toFile(), certificateFileString, Charsets.UTF_8);
  	  final NamedStreamingOutput stream = new NamedStreamingOutput()
      {

          // Streams the file in 4096-byte chunks and then deletes it in the finally block, so each
          // file backs a single download; read and write errors are logged at info level and not
          // rethrown.
          @Override
          public void write(OutputStream out) throws IOException
          {
              try (FileInputStream in = new FileInputStream(certificateFile.toFile())) {
                  byte[] buf = new byte[CERTIFICATE_FILE_SIZE];
                  int n = in.read(buf);
                  while (n > 0) {
                      out.write(buf, 0, n);
                      n = in.read(buf);
                  }
              } catch (Exception e) {
                  LOG.info("Exception writing file: {}", certificateFile.toFile().getName(), e);
              } finally {
                  boolean deleted = certificateFile.toFile().delete();
                  if (!deleted) {
                      LOG.info("Unable to delete file: {}, the file is locked!",
                              certificateFile.toFile().getName());
                  }

              }
          }

          @Override
          public String getName()

          {
              return certificateFile.toFile().getName();
          }
      };

      // The response wraps the stream, so the file is read only when the response body is written.
      return mkPrivateFileResponse(stream).build();
  	}	
    
    /**
     * Removes the certificate of the given type through the array service, then raises a
     * certificate change event and returns 204; an exception from the service ends the request
     * before the event.
     */
    @DELETE
    @Path("certificate")
    @ApiOperation(value = "Removes the specified certificate type", 
    	    notes = RESTRICTION_NOTES,
          extensions = @Extension(name = "", properties = @ExtensionProperty(name = "x-mode", value = "both")),
          nickname = "remove-ExternalKeyServerCertificate")
    @ApiResponses({
        @ApiResponse(code = 204, message = "The specified certificate type was removed"),
        @ApiResponse(code = 404, message = "Storage device not found"),
        @ApiResponse(code = 422, message = "Unable to remove the specified certificate type", response = CallResponse.class)
        })
    public Response deleteCert(@ApiParam(value="Type of certificate being removed", required=true) @QueryParam("certificateType") KMSCertificateFileType KMSType) 
    		throws Exception 
    {
      ArrayManagementService service = device.getArrayService();
      if (service == null)
      {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
      }
      service.removeCertificateFile(KMSType); 
      EventGenerator.generateExternalCertChangeEvent(device.getId());
      return Response.noContent().build();
    }

    
    /**
     * Validates the request, requires a key server address, and passes the whole request to the
     * service to set the key management server parameters; it returns 204 and raises no event.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Sets (enables/updates) the key server information", 
    		notes = RESTRICTION_NOTES,
    		extensions = @Extension(name="", properties = @ExtensionProperty(name="x-mode", value="both")),
			nickname = "set-ExternalKeyServer")
    @ApiResponses({
		@ApiResponse(code = 204, message = "The key server information was updated successfully"),
		@ApiResponse(code = 404, message = "Storage device not found"),
		@ApiResponse(code = 422, message = "Unable to update the key server information", response = CallResponse.class)
    	})
    public Response setKeyServerInfo(EnableExternalKeyServerRequest req) throws Exception 
    {
        validateParameter(req);
        // Only the address is checked here; any other field rules are left to validateParameter
        // and the service.
        if (req.keyServerAddress == null)
        {      
          throw new InvalidParameterException("The key server address is required", "keyServerAddress");
        }
    	ArrayManagementService service = device.getArrayService();
    	if (service == null)
    	{
    		throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    	}
    	service.setKMSParameters(req);
	  return Response.noContent().build();
    }
    
    /**
     * Asks the array service to test communication with the key server and returns its result as
     * the response body.
     */
    @POST
    @Path("test")
    @ApiOperation(value = "Verify the storage system is able to communicate with the KMS server", 
    		notes = RESTRICTION_NOTES,
    		response = EKMSCommunicationResponse.class,
    		extensions = @Extension(name="", properties = @ExtensionProperty(name="x-mode", value="both")),
			nickname = "test-ExternalKeyServer")
    @ApiResponses(@ApiResponse(code = 404, message = "StorageDevice not found"))
    public EKMSCommunicationResponse testKMSCommunication() throws Exception
    {
    	ArrayManagementService service = device.getArrayService();
    	if (service == null)
    	{
    		throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    	}
      	return service.testKMSCommunication();
    }
    
    /**
     * Builds certificate details for both certificates plus the key server address and port. Each
     * certificate is retrieved separately; a SanModelException while fetching one is logged and
     * leaves that certificate's fields unset, so one missing certificate does not fail the
     * request. Certificates that are present are parsed as X.509 for subject, issuer and validity
     * dates.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Retrieves the details for the certificate files on the "
    		+ "system as well as the associated Key Management Server IP and port.", 
    		notes = RESTRICTION_NOTES,
    		response = X509ExternalCertInfo.class,
    		extensions = @Extension(name="", properties = @ExtensionProperty(name="x-mode", value="both")),
			nickname = "get-ExternalKeyServerDetails")
    @ApiResponses(@ApiResponse(code = 404, message = "Storage device not found"))
    public X509ExternalCertInfo getCertificateDetails() throws Exception
    {
    	ArrayManagementService service = device.getArrayService();
    	if (service == null)
    	{
    		throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    	}
		// Empty defaults let a failed retrieval fall through the checks below without parsing.
		String clientCertificateString = "";
		String serverCertificateString = "";
		X509ExternalCertInfo certInfo = new X509ExternalCertInfo();
		//retrieve client certificate
		try 
		{
			clientCertificateString = service.retrieveKMSCertificate(KMSCertificateFileType.clientCertificate);
		}
		catch (SanModelException e)
		{
			LOG.warn("Unable to retrieve the client certificate");
		}
		try 
		{
			serverCertificateString = service.retrieveKMSCertificate(KMSCertificateFileType.serverCertificate);
		}
		catch (SanModelException e)
		{
			LOG.warn("Unable to retrieve the server certificate");
		}
		// Null or empty text is treated as no certificate, and the client fields are left unset.
		if (clientCertificateString != null && !clientCertificateString.isEmpty()) 
		{
        	X509Certificate clientCert = convertCertificateString(clientCertificateString);
        	certInfo.clientSubjectDN = clientCert.getSubjectDN().getName();
        	certInfo.clientIssuerDN = clientCert.getIssuerDN().getName();
        	certInfo.clientStart = clientCert.getNotBefore();
        	certInfo.clientExpire = clientCert.getNotAfter();
		}
		if (serverCertificateString != null && !serverCertificateString.isEmpty()) 
		{
        	X509Certificate serverCert = convertCertificateString(serverCertificateString);
			certInfo.serverSubjectDN = serverCert.getSubjectDN().getName();
			certInfo.serverIssuerDN = serverCert.getIssuerDN().getName();
			certInfo.serverStart = serverCert.getNotBefore();
			certInfo.serverExpire = serverCert.getNotAfter();
		}
        ObjectBundle graph = device.getGraph();
      	// The key server endpoint is read from the device graph rather than from the service.
      	certInfo.kmsAddress = graph.getSa().getEmbeddedExternalKMSInformation().getKmsEndpoint().getKmsAddress();
      	certInfo.kmsPort = graph.getSa().getEmbeddedExternalKMSInformation().getKmsEndpoint().getKmsPort();
      	return certInfo;
    }

	/**
	 * Turns PEM certificate text into an X509Certificate: strips the BEGIN and END lines and every
	 * CR and LF, decodes the remaining Base64 with the basic decoder, and parses the bytes with
	 * the X.509 CertificateFactory. Any other character left in the text, such as a space, makes
	 * decode throw IllegalArgumentException.
	 */
	private X509Certificate convertCertificateString(String certificateString) throws Exception 
	{
		String certificate = certificateString.replaceAll("-----BEGIN CERTIFICATE-----", "")
		        				.replaceAll("-----END CERTIFICATE-----", "")
		        				.replaceAll("[\n\r]", "");
		byte[] decoded = Base64.getDecoder().decode(certificate);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(decoded));
		return cert;
	}
	
	/**
	 * Passes the passphrase and ekmsOption to the array service, which returns a wrapped lock key.
	 * The key is written to a security key file named after the array label, and the response
	 * carries the file's size, ID, download URL and the lock key ID.
	 */
	@POST
	@Path("security-key")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Enables, disables or changes the external security key on the storage system", 
			notes = "If the ekmsOption field is set to enable, "
					+ "the storage array will communicate with the KMS "
					+ "server to obtain a security key and install it "
					+ "on the storage system.  In order for this to be "
					+ "successful, the following things must first occur:"
					+ "<br><br>1. The KMS server IP and port must be set"
					+ "<br>2. A CSR must be generated and uploaded to the KMS server to retrieve the client certificate"
					+ "<br>3. Both the client and server certificates need to be installed on the storage system"
					+ "<br><br>If the ekmsOption field is set to disable and external key management is currently enabled, "
					+ "the storage array will switch to internal key management and a new security key will be generated on the storage system."
					+ "<br><br>If the ekmsOption is set to changeKey and external key management is currently enabled, "
					+ "a new security key will be generated on the storage system to replace the existing key."
					+ "<br><br>This endpoint "
					+ "will only work on firmware versions "
					+ "08.40.xx.xx and later.  At this "
					+ "time, it is only supported on 28xx and 5700 controllers.",
			response = SecureVolumeExternalKeyResponse.class,
			extensions = @Extension(name="", properties = @ExtensionProperty(name="x-mode", value="both")),
			nickname = "set-ExternalKeyServerKey")
	@ApiResponses({
		@ApiResponse(code = 404, message = "Storage device not found"),
		@ApiResponse(code = 422, message = "Cannot complete the requested action.")
	})
	public SecureVolumeExternalKeyResponse enableDisableEKMS(@Context UriInfo uriInfo, 
			EnableDisableEkmsRequest req) throws Exception
	{
		ArrayManagementService service = device.getArrayService();
	    WrappedLockKeyReturn wrappedLockKey = service.externalDiskEncryptionKey(req.getPassPhrase(), req.getEkmsOption());
	    ObjectBundle graph = device.getGraph(); 
	    String arrayName = graph.getSa().getSaData().getStorageArrayLabel();
	    if (arrayName != null && !arrayName.isEmpty()) { arrayName = arrayName + "_"; }
	    // The lock key ID comes from the returned key as a hex string and is converted by
	    // hexStringToCharString before it goes into the response.
	    String lockKeyId = ByteUtils.hexStringToCharString(wrappedLockKey.getLockKey().getLockKeyID());
	    java.nio.file.Path lockKeyFile = generateLockKeyFile(wrappedLockKey, arrayName + SECURITY_KEY_FILE);
	    
	    String filename = lockKeyFile.toFile().getName();
        // Same ID rule as for the CSR file: the text before the first underscore of the created
        // file's name.
        String guid = filename.substring(0, filename.indexOf('_'));
        URI uri = uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build();
        return new SecureVolumeExternalKeyResponse(lockKeyFile.toFile().length(), guid, uri, lockKeyId);
	}
	
    /**
     * Creates a private file with the given name and has FDELockKey write the wrapped lock key
     * into it for this device, then returns the path so the caller can report its size and derive
     * its ID.
     */
    private java.nio.file.Path generateLockKeyFile(WrappedLockKeyReturn wrappedLockKey, String fileName) throws Exception
    {
        wrappedLockKey.setLockKey(wrappedLockKey.getLockKey());
        java.nio.file.Path lockKeyPath = PrivateFileImpl.createFile(fileName);
        FDELockKey fdeLockKey = new FDELockKey(device, lockKeyPath.toFile(), wrappedLockKey.getLockKey());
        fdeLockKey.generateLockKeyFile();
        return lockKeyPath;
    }
}
