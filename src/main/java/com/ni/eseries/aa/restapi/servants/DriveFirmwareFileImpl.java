/*
 * Exposes the drive firmware scratch directory over REST for upload, listing, download and delete,
 * each delegating to inherited FileUploadImpl helpers with ScratchFileType.driveFirmware. Listing
 * opens every file as a DriveFirmwarePackageWrapper to report its firmware revision, vendor, model
 * and compatible revisions when it parses. The inspectFileBlock override rejects a file whose
 * block at offset zero lacks the drive firmware signature. The static getFileList and
 * findScratchDriveDir let other code, such as the compatibility resource, reach the same directory
 * without a request.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.DriveFirmwarePackageWrapper;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.FileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.DriveFirmwareFileInfo;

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
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.fileupload.FileUploadException;

@V2 @V3
@Api("Drive-Firmware")
@Path("files/drive")
public class DriveFirmwareFileImpl extends FileUploadImpl {
  @DELETE
  @Path("/{filename}")
  @ApiOperation(
      value = "Deletes a drive firmware file",
      nickname = "deleteDriveFirmwareFile",
      extensions = {@Extension(
          properties = { @ExtensionProperty(name = "x-mode", value = "both") })}
  )
  @ApiResponses({
      @ApiResponse(code = 204, message = "Drive firmware file deleted successfully."),
      @ApiResponse(code = 422, message = "An unexpected error occurred removing the firmware file.",
                     response = CallResponse.class)})
  @Consumes({"application/json"})
  @Produces({"application/json"})
  public Response deleteDriveFirmwareFile(
      @ApiParam(value = "The name of the drive firmware file to delete", required = true)
        @PathParam("filename") String filename)
      throws SanModelException, InvalidParameterException {
    // The name is checked before any file operation, so a rejected name never reaches deleteFile;
    // success returns 204 with no body.
    checkFileNameForIllegalCharacters(filename, "filename");
    deleteFile(ScratchFileType.driveFirmware, filename);
    return Response.noContent().build();
  }

  @GET
  @ApiOperation(
      value = "Retrieve list of files in the drive firmware directory",
      response = FileInfo.class,
      responseContainer = "Array",
      nickname = "get-AllDriveFirmwareFiles",
      extensions = {
        @Extension(
            properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
  )
  @ApiResponses({
      @ApiResponse(code = 422, message = "An unexpected error retrieving"
                   + " the list of drive firmware files.", response = CallResponse.class)
      })
  public Response handleGet() throws SanModelException {
    // A null listing from getFiles yields 200 with no entity rather than an empty array.
    Response.ResponseBuilder ret = Response.ok();

    File[] entries = getFiles(ScratchFileType.driveFirmware);
    if (entries == null) {
      return ret.build();
    }

    // The result array is indexed like the directory listing, so every file gets exactly one
    // entry.
    DriveFirmwareFileInfo[] data = new DriveFirmwareFileInfo[entries.length];
    for (int i = 0; i < entries.length; i++) {
      DriveFirmwarePackageWrapper p = null;
      try {
        // A file that fails to parse is still listed, flagged false with only its size and name,
        // instead of failing the whole request.
        p = new DriveFirmwarePackageWrapper(entries[i]);
      } catch (Exception e) {
        // nothing to do here - we will return without package info
      }
      if (p != null) {
        data[i] = new DriveFirmwareFileInfo(entries[i].length(),
                                            entries[i].getName(),
                                            true,
                                            p.getFirmwareRevision(),
                                            p.getDriveVendor(),
                                            p.getDriveModel(),
                                            p.getCompatibleFWRevisions());
      } else {
        data[i] = new DriveFirmwareFileInfo(entries[i].length(),
                                            entries[i].getName(),
                                            false);
      }
    }
    ret.entity(data);
    return ret.build();
  }

  @GET
  @Path( "/{filename}")
  @Produces({"application/octet-stream", "application/json"})
  @ApiOperation(
      value = "Gets a file from the drive firmware directory ",
      notes = "The response type of this method is a file stream.",
      response = File.class,
      nickname = "get-DriveFirmwareFile",
      extensions = {
        @Extension(
            properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
  )
  @ApiResponses({
      @ApiResponse(code = 404, message = "File not found.")
  })
  public Response handleGetFile(
      @ApiParam(value = "The name of the file", required = true)
      @PathParam("filename") String path,
      @ApiParam("Automatically remove the file after the retrieval completes")
      @QueryParam("auto-delete") boolean delete) throws SanModelException, InvalidParameterException {
      // auto-delete binds to a primitive boolean, so an absent query parameter means false and the
      // file is kept after download.
      NamedStreamingOutput stream = getFile(ScratchFileType.driveFirmware, path, delete);
      return mkFileResponse(stream).build();
  }

  @POST
  @ApiOperation(
      value = "Upload a drive firmware file",
      notes = "Firmware file is uploaded to staging area and referenced in other drive firmware "
     + "operations. If your multipart form has non-file data, it will be ignored and only the "
     + "files handled.",
  response = FileInfo.class,
  responseContainer = "Array",
  nickname = "upload-DriveFirmwareFile",
  extensions = {
        @Extension(
            properties = { @ExtensionProperty(name = "x-mode", value = "both") })})
  @ApiResponses({
      @ApiResponse(code = 422, message = "An unexpected error occurred saving the drive "
                     + "firmware file.", response = CallResponse.class)
      })
  @Consumes( { "multipart/form-data" })
  @Produces({"application/json"})
  @ApiImplicitParams({ @ApiImplicitParam(
      value = "drive firmware file",
      required = false,
      dataType = "java.io.File",
      name = "file",
      paramType = "form")})
  public Response uploadFile(@Context HttpServletRequest request,
      @Context UriInfo uriInfo) throws SanModelException, IOException,
      FileUploadException, InvalidParameterException {
        // Parsing and saving the multipart body are done by the inherited uploadFile; the FileInfo
        // list it returns is streamed back as JSON.
        List<FileInfo> ret = uploadFile(ScratchFileType.driveFirmware, request);
        return mkResponseAsStream(ret).build();
  }

  /**
   * Package-private static access to the drive firmware scratch directory through
   * initializeScratchDir.
   */
  static File findScratchDriveDir() throws SanModelException {
    return initializeScratchDir(ScratchFileType.driveFirmware);
  }

  /**
   * Used by DriveFirmwareCompatibilityImpl; the result may be null, which that caller treats as no
   * packages.
   */
  public static File[] getFileList()  throws SanModelException {
      return getFiles(ScratchFileType.driveFirmware);
  }

  @Override
  protected void inspectFileBlock(String filename, long offset, byte[] block, int count) throws SanModelException {
    // Only the block starting at offset zero is checked, so later blocks pass unchecked; a missing
    // signature there throws driveFirmwareFileNotValid naming the file.
    if ((offset == 0) && (!DriveFirmwarePackageWrapper
                                        .checkForDriveFirmwareSignature(block))) {
        throw SanModelException.mkDevlibException(ExceptionTypes.driveFirmwareFileNotValid, null,
                                       filename);
    }
  }
}
