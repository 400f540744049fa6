/*
 * Serves the generic scratch-file endpoints under files: listing, downloading, uploading and
 * deleting files. Every handler delegates to helpers inherited from FileUploadImpl, always with
 * ScratchFileType.generic, so they all work on one shared scratch directory. The static
 * findScratchDir exposes that directory to other resources, such as the SSL signing-request
 * export, which writes its temporary files there.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.FileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.CallResponse;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.fileupload.FileUploadException;

@V2
@V3
@Path("files")
@Api( value = "File-Management")
public class ScratchFileImpl extends FileUploadImpl {

    @DELETE
    @Path("/{filename}")
    @ApiOperation(value = "Deletes a generic file ",
            nickname = "remove-ScratchFile",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses( {
            @ApiResponse(code = 422, message = "An unexpected error occurred removing the firmware file.",
                    response = CallResponse.class) } )
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response deleteFileHandler(@ApiParam(value = "Name of file to delete", required = true)
                                          @PathParam("filename") String name) throws SanModelException {

        // The file name goes to the inherited deleteFile unchanged. A successful delete answers
        // 200 with an empty body, while errors arrive as SanModelException.
        deleteFile(ScratchFileType.generic, name);

        return Response.ok().build();
    }

    @Override
    @GET
    @ApiOperation(value = "Retrieve a list of files from the scratch directory",
            responseContainer = "Array",
            response = FileInfo.class,
            nickname = "get-ScratchFile",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses( { @ApiResponse(code = 422, message="An unexpected error occurred saving the firmware file.",
            response = CallResponse.class) })
    public Response handleGet() throws SanModelException {

        // Starts as 200, so an empty or missing listing still succeeds.
        Response.ResponseBuilder ret = Response.ok();

        // getFiles may return null. In that case no entity is set and the client gets 200 with no
        // body rather than an empty array.
        File entries[] = getFiles(ScratchFileType.generic);
        if (entries != null) {
            FileInfo data[] = new FileInfo[entries.length];
            for (int i = 0; i < entries.length; i++) {
                // Each entry reports its size in bytes from File.length followed by its bare name.
                // The array keeps the order in which getFiles returned the files.
                data[i] = new FileInfo(entries[i].length(), entries[i].getName());
            }
            ret.entity(data);
        }

        return ret.build();
    }

    @Override
    @GET
    @Path("/{filename}")
    @Produces({"application/octet-stream"})
    @ApiOperation(value = "Gets a file from the scratch directory ",
            notes = "The response type of this method is a file stream.<br> "
                    + "This API will accept a filename (only), as a parameter to retrieve. Paths of any kind will "
                    + "be ignored.",
            response = File.class,
                    nickname = "get-FileFromScratchDir",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses( { @ApiResponse(code = 404, message="File not found.") })
    public Response handleGetFile(
            @ApiParam(required = true) @PathParam("filename") String filename,
            @ApiParam(value = "Automatically remove the file after the retrieval completes")
                @QueryParam("auto-delete") boolean delete) throws SanModelException {

        // If the auto-delete parameter is absent, delete is false and the file stays after
        // download. When true, the flag goes to the inherited getFile, which builds the stream.
        NamedStreamingOutput stream = getFile(ScratchFileType.generic, filename, delete);

        return mkFileResponse(stream).build();
    }

    @POST
    @ApiOperation( value = "Upload a generic file for later reference in an API call.",
            notes = "If your multipart form has non-file data, it will be ignored and only the files handled.",
            response = FileInfo.class,
            responseContainer = "Array",
            nickname = "upload-File",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses( { @ApiResponse(code = 422, message="An unexpected error occurred saving the firmware file.",
            response = CallResponse.class) } )
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces({MediaType.APPLICATION_JSON})
    @ApiImplicitParams(value = {
            @ApiImplicitParam(
                    value = "file",
                    required = false,
                    dataType = "java.io.File",
                    name = "file",
                    paramType = "form")
    })
    public Response uploadFile(@Context HttpServletRequest request,
                               @Context UriInfo uriInfo) throws SanModelException, IOException, FileUploadException {

        // Calls the inherited two-argument uploadFile, not this handler. IOException and
        // FileUploadException from parsing the multipart body propagate unchanged.
        List<FileInfo> ret = uploadFile(ScratchFileType.generic, request);

        // The list of saved files, with their sizes and names, becomes the response body.
        return mkResponseAsStream(ret).build();

    }

    /**
     * Static so other resources can find the generic scratch directory without an instance of this
     * class. SSLCertConfigImpl uses it to place its exported signing request.
     */
    public static File findScratchDir() throws SanModelException  {
        return initializeScratchDir(ScratchFileType.generic);
    }
}
