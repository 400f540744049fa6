/*
 * Exposes a storage system's login banner over REST: a multipart POST stores an uploaded file, GET
 * returns it either as a file download or as UTF-8 text, and DELETE removes it. The constructor
 * binds the request, resolves the system id or WWN to a device and obtains the banner service from
 * its factory, so each handler works through that one service instance. A missing upload part or
 * an unreadable banner is turned into a SanModelException, and the success cases answer 204 or 200
 * as the swagger annotations describe.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.AccessBannerManagementInterface;
import com.ni.eseries.aa.devicemgt.AccessBannerManagementServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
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
import java.nio.file.Files;
import java.util.Optional;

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
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API service for the login banners of storage systems.
 */
@V2
@V3
@Api("Administration")
@Path("storage-systems/{system-id}/login-banner")
public class AccessBannerImpl extends ArrayDataHandlers {

    /**
     * Used only to report the decode failure in getAccessBanner.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AccessBannerImpl.class);
    private StorageDevice device;
    private AccessBannerManagementInterface accessBannerService;

    public AccessBannerImpl(@Context HttpServletRequest httpServletRequest,
                            @ApiParam @PathParam("system-id") String arrayIdOrWwn) throws SanModelException {
        // The inherited request field must be set before any helper that reads it, such as the
        // form-data download in uploadAccessBanner.
        request = httpServletRequest;
        // Device resolution happens in the constructor, ahead of every handler method.
        device = getDeviceOrThrowException(arrayIdOrWwn);
        accessBannerService = AccessBannerManagementServiceFactory.getAccessBannerService();
    }

    /**
     * Upload access banner for a storage device.
     *
     * @param httpHeaders - headers containing the multi part file
     * @return HTTP 204 return code
     * @throws SanModelException if an erroneous condition.
     */
    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(
            value = "Upload a user defined login banner text file.",
            nickname = "upload-loginBanner",
            notes = "The file should not be greater than 5KB in size and cannot be empty.",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The login banner was successfully saved"),
            @ApiResponse(code = 422, message = "Unable to save the login banner", response = CallResponse.class)
    })
    @ApiImplicitParams({
            @ApiImplicitParam(value = "login banner file", dataType = "java.io.File", name = "file", paramType = "form")
    })
    public Response uploadAccessBanner(@Context HttpHeaders httpHeaders) throws SanModelException {
        // Extracts the form part named "file" into a local path; an empty Optional means the
        // request carried no usable part under that name.
        Optional<java.nio.file.Path> optionalPath = downloadFileFromFileFormData(httpHeaders, "file", request);
        if (optionalPath.isPresent()) {
            accessBannerService.saveAccessBanner(optionalPath.get());
        } else {
            // A request without the file part is reported as fileNotFound, with no cause attached.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.fileNotFound, null);
        }
        // A successful save answers 204 with no body.
        return Response.noContent().build();
    }

    /**
     * Download the login banner file for the storage device.
     *
     * @param asFile - if the result should be an application/octet-stream file or a String.
     * @return HTTP 204 if the login banner file doesn't exist for this device
     * @throws SanModelException if an erroneous condition occurs.
     */
    @GET
    @Produces({MediaType.APPLICATION_OCTET_STREAM, MediaType.TEXT_PLAIN})
    @ApiOperation(
            value = "Retrieve the login banner.",
            nickname = "get-accessBanner",
            notes = "Retrieves the login banner as either a file or plain text.",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "The login banner was successfully returned"),
            @ApiResponse(code = 204, message = "Access banner not configured"),
            @ApiResponse(code = 422, message = "Unable to return the login banner", response = CallResponse.class)
    })
    public Response getAccessBanner(
            @ApiParam(value = "Set to true to get the login banner as a file and set to false to get it as plain text.",
                    defaultValue = "false") @DefaultValue("false") @QueryParam("asFile") boolean asFile) throws SanModelException {

        File accessBanner = accessBannerService.getAccessBannerFile();
        // A missing banner file is answered with 204 before asFile is consulted, so both modes
        // give the same empty answer.
        if (!Files.exists(accessBanner.toPath())) {
            return Response.noContent().build();
        }
        if (asFile) {
            // File mode hands the banner to the inherited file-response builder instead of
            // decoding it.
            return mkFileResponse(accessBanner).build();
        } else {
            try {
                // Text mode reads the whole file into memory, decodes it as UTF-8 and labels the
                // result text/plain.
                return Response.ok(new String(Files.readAllBytes(accessBanner.toPath()), "UTF-8"), MediaType.TEXT_PLAIN).build();
            } catch (IOException e) {
                // An I/O failure while reading is logged with its cause and rethrown as
                // unexpectedError.
                LOG.error("Unable to convert the login banner file to a String.", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, e);
            }
        }
    }

    /**
     * Delete the login banner file associated with this device.
     *
     * @return HTTP 204 if the file was deleted.
     * @throws SanModelException if an erroneous condition occurs.
     */
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(
            value = "Deletes the login banner file.",
            nickname = "delete-accessBanner",
            notes = "Deletes the login banner file.",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "The login banner was successfully deleted"),
            @ApiResponse(code = 422, message = "Unable to delete the login banner", response = CallResponse.class)
    })
    public Response deleteAccessBanner() throws SanModelException {
        // A failure inside the service propagates out of this method; if the call returns, the
        // response is 204 with no body.
        accessBannerService.deleteAccessBanner();
        return Response.noContent().build();
    }
}
