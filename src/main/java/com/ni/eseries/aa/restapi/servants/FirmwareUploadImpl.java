/*
 * Stores uploaded firmware files through the firmware management service and deletes them by name.
 * The upload reads a multipart form part named firmwareFile and checks its file name. The service
 * then writes the file, with optional validation, and the response carries the written file's size
 * and name. The delete checks the name and resolves it to a file through the service. It answers
 * 204 when the service deletes the file and 423 when it does not.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.FileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBException;

import org.apache.commons.fileupload.FileUploadException;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * Handles uploading firmware files to the server and deleting previously uploaded ones.
 */
@V2
@V3
@Api(value = "Firmware")
@Path("firmware/upload/")
public class FirmwareUploadImpl extends ArrayDataHandlers{
   /**
    * Form part name for both the stream and its disposition, and the parameter named when an
    * upload is rejected.
    */
   private static final String parameterName = "firmwareFile";

   @POST
   @ApiOperation(
           value = "Upload a firmware file.",
           notes = "The firmware file will be uploaded to the server and will be available for firmware upgrade operations. " +
                   "It is recommended to keep the file names the same as they were named by the company. Some file types require " +
                   "this and will fail of renamed",
           response = FileInfo.class,
           nickname = "upload-FirmwareFile",
           extensions = @Extension(properties = @ExtensionProperty(name="x-mode", value = "proxy")))
   @ApiResponses(value = {
           @ApiResponse(code = 422, message = "An unexpected error occurred saving the firmware file.", response = CallResponse.class)
   })
   @Consumes(MediaType.MULTIPART_FORM_DATA)
   @Produces(MediaType.APPLICATION_JSON)
   public Response uploadFile(@ApiParam(value = "Validate firmware file", defaultValue = "true") @QueryParam("validate") Boolean validate,
                              @Context HttpServletRequest request,
                              @ApiParam(value = "The firmware file", required = true) @FormDataParam(parameterName) InputStream inputStream,
                              @ApiParam(hidden = true)@FormDataParam(parameterName) FormDataContentDisposition fileDisposition,
                              @Context UriInfo uriInfo) throws SanModelException, IOException, FileUploadException, JAXBException {
      // Validation stays on unless the query explicitly sets validate to false.
      validate = validate != null ? validate : true;
      FirmwareManagementService service = FirmwareManagementService.getInstance();
      String fileName = null;
      File writtenFile = null;
      // Only a disposition for the firmwareFile part is used; a missing or differently named part
      // leaves fileName null, and the call ends with InvalidParameterException.
      if (fileDisposition != null && parameterName.equals(fileDisposition.getName())) {
         fileName = fileDisposition.getFileName();
         // The name is checked before any write. An empty name is never written and so ends in
         // InvalidParameterException below.
         checkFileNameForIllegalCharacters(fileName, "fileName");
         if (fileName != null && fileName.length() > 0) {
            writtenFile = service.addFirmwareFileToDirectory(fileName, validate, inputStream);
         }
      }
      if (fileName != null && writtenFile != null) {
         // Size and name come from the file the service wrote, not from the request.
         FileInfo ret = new FileInfo(writtenFile.length(), writtenFile.getName());
         return mkResponseAsStream(ret).build();
      }
      // Reached when the part is missing or misnamed, when the name is empty, or when the service
      // returned no file.
      throw new InvalidParameterException(parameterName);
   }

   @DELETE
   @ApiOperation(value = "Delete an uploaded firmware file",
           notes = "Delete an uploaded firmware file by providing the filename. If the file is locked the file will be scheduled for " +
                   "deletion on service shutdown.",
           nickname = "remove-FirmwareFile",
           extensions = @Extension(properties = @ExtensionProperty(name="x-mode", value = "proxy")))
   @ApiResponses(value = {
           @ApiResponse(code = 204, message = "File deletion was successful."),
           @ApiResponse(code = 423, message = "The file is locked and could not be deleted, but an attempt will be made to delete it upon shutdown.")
   })
   @Path("{filename}")
   public Response deleteFirmwareFile(@PathParam("filename") String filename) throws Exception {
      // The name is checked before it is used to resolve a file.
      checkFileNameForIllegalCharacters(filename, "filename");
      FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();

      File firmwareFile = firmwareManagementService.getFile(filename);
      // A null result, a missing path or a directory yields objectNotFound, so only existing
      // non-directory files reach the delete.
      if (firmwareFile == null || !firmwareFile.exists() || firmwareFile.isDirectory()) {
         SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
      }
      boolean successful = firmwareManagementService.deleteFirmwareFile(firmwareFile);
      Response ret;
      // A false result from the service maps to 423 rather than to an error.
      if (successful) {
         ret = Response.noContent().build();
      } else {
         ret = Response.status(423).build();
      }
      return ret;
   }
}
