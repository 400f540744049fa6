/*
 * Exposes read-only JSON views of a storage system's I/O interfaces: a list filtered by optional
 * interface and channel type, and a single interface looked up by its reference. The constructor
 * stores the servlet request in an inherited field and resolves the device from the system-id path
 * segment. Both handlers then delegate to that device's HardwareManagementService and stream its
 * result back unchanged.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HardwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.CallResponse;

import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.IoInterface;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Hardware")
@Path("storage-systems/{system-id}/interfaces/")
public class IoInterfaceImpl extends ArrayDataHandlers {

    private StorageDevice device;

    public IoInterfaceImpl(@Context HttpServletRequest request, @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @GET
    @ApiOperation(value = "Gets the list of storage-system I/O interfaces", response = IoInterface.class, nickname = "get-IoInterfaces", responseContainer = "List", notes = "", extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both"),
                     @ExtensionProperty(name = "x-netapp-api-status", value = "beta")
            })
    })
    @io.swagger.annotations.ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getIoInterfaces(@QueryParam("interfaceType") IOInterfaceType interfaceType,
                                    @QueryParam("channelType") ChannelType channelType)
            throws Exception {

        // Either filter may be omitted. An absent query parameter arrives as null and is passed to
        // the service as is, so the service decides what a missing filter means.
        final HardwareManagementService service = device.getHardwareManagementService();

        final List<IoInterface> ioInterfaces = service
                .getIoInterfaces(interfaceType, channelType);

        // The list is streamed exactly as the service returned it, with no further filtering or
        // ordering here.
        return mkResponseAsStream(ioInterfaces).build();
    }

    @GET
    @Path("{id}")
    @ApiOperation(value = "Gets a specific I/O interface", response = IoInterface.class, nickname = "get-IoInterface", notes = "", extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both"),
                    @ExtensionProperty(name = "x-netapp-api-status", value = "beta")
            })
    })
    @io.swagger.annotations.ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 404, message = "I/O interface not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getIoInterface(@PathParam("id") String interfaceRef)
            throws Exception {

        final HardwareManagementService service = device.getHardwareManagementService();

        // The id path segment is passed unchanged as the interface reference. The 404 for an
        // unknown interface depends on how the service reports a missing reference.
        final IoInterface ioInterface = service
                .getIoInterface(interfaceRef);

        return mkResponseAsStream(ioInterface).build();
    }
}
