/*
 * Serves REST endpoints that list host types, read one by index and set the default host type for
 * one storage system chosen by the system-id path segment. All three endpoints draw from the host
 * service's getHostPortTypes list. The single-item and default endpoints find their entry through
 * findHostTypeByIndex, which compares index values as text. Setting the default first resolves the
 * requested number to a listed entry, so an unknown index ends with objectNotFound before
 * setDefaultHostPortType is called. The chosen entry is then returned in the response.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HostManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.HostType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.SingleNumberValue;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * REST API to manage host type information of the device
 */
@V2
@V3
@Api(value = "Mapping")
@Path("storage-systems/{system-id}/host-types/")
public class HostTypeImpl extends ArrayDataHandlers {
    /**
     * Storage system resolved in the constructor; its host service supplies the host type list and
     * receives the default setting.
     */
    private StorageDevice device;

    /**
     * Creates the host types service. Uses {@link StorageDevice#getHostService()}  to provide
     * the host type implementation.
     *
     * @param request      http servlet request
     * @param arrayIdOrWwn the array id or wwn
     */
    public HostTypeImpl(@Context HttpServletRequest request,
                        @ApiParam(name = "system-id", value = "The id of the storage-system. This may be the id or wwn.", required = true)
                        @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        // Resolves the storage system from the id or WWN in the path before any endpoint runs.
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @GET
    @ApiOperation(value = "Get the list of host types supported by the storage system",
            response = HostType.class,
            responseContainer = "List",
            nickname = "getAllHostTypes",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses(value = {
            @ApiResponse(code = 200,
                    message = "The list of supported host types were retrieved successfully",
                    response = HostType.class),
            @ApiResponse(code = 404,
                    message = "Storage system not found",
                    response = CallResponse.class),
            @ApiResponse(code = 424,
                    message = "Storage system offline",
                    response = CallResponse.class)})
    public Response getHostTypes() {
        // This list comes from getHostPortTypes, the same collection the index lookups below
        // search.
        List<HostType> hostTypes = this.device.getHostService().getHostPortTypes();
        // Streams the host types in the order the service returns them.
        return mkResponseAsStream(hostTypes).build();
    }

    @GET
    @Path("{index}")
    @ApiOperation(value = "Get a host type by index",
            response = HostType.class,
            nickname = "getHostType",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses(value = {
            @ApiResponse(code = 200,
                    message = "Host type retrieved successfully"),
            @ApiResponse(code = 404, message = "Storage system not found or host type index not found"),
            @ApiResponse(code = 424, message = "Storage system offline")
    })
    public Response getHostType(@ApiParam(name = "id", value = "The host type's index", required = true)
                                @PathParam("index") String index) throws SanModelException {
        // The index arrives as path text and is matched by its string form; no match raises
        // objectNotFound.
        HostType hostType = findHostTypeByIndex(index);
        if (hostType == null) {
            SanModelException sanModelException = SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
            throw sanModelException;
        }
        return mkResponseAsStream(hostType).build();
    }

    @POST
    @ApiOperation(value = "Set the default host type",
            response = HostType.class,
            nickname = "setDefaultHostType",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses(value = {
            @ApiResponse(code = 200,
                    message = "Default host type updated successfully"),
            @ApiResponse(code = 404, message = "Storage system not found or host type index not found"),
            @ApiResponse(code = 424, message = "Storage system offline")
    })
    public Response setDefaultHostType(SingleNumberValue in) throws Exception {
        // The body is validated before the host service is looked up.
        validateParameter(in);
        HostManagementService hostService = this.device.getHostService();
        // A missing host service is reported as serviceNotFound.
        if (hostService == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }

        // The number from the body is turned into text with String.valueOf, so it goes through the
        // same lookup as the path endpoint.
        HostType hostType = findHostTypeByIndex(String.valueOf(in.value));
        if (hostType == null) {
            SanModelException sanModelException = SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
            throw sanModelException;
        }

        // Reached only after the index resolved to a listed host type; the same entry is returned
        // in the response.
        hostService.setDefaultHostPortType(hostType);
        return mkResponseAsStream(hostType).build();
    }

    @Nullable
    private HostType findHostTypeByIndex(String index) {
        // Stays null when no entry matches. Matching compares String.valueOf of each entry's index
        // with the given text, and the first equal entry wins, so formatting matters: for an entry
        // with index 3, "3" matches but "03" does not.
        HostType locatedHostType = null;
        List<HostType> hostTypes = this.device.getHostService().getHostPortTypes();
        for (HostType hostType : hostTypes) {
            if (String.valueOf(hostType.getIndex()).equals(index)) {
                locatedHostType = hostType;
                break;
            }
        }
        return locatedHostType;
    }
}
