/*
 * Returns a storage system's core dump information as a JSON response. The constructor keeps the
 * injected servlet request and resolves the device from the system-id path segment. The single GET
 * handler reads the core dump data from that device's graph and streams it back.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;

import devmgr.api.symbol.DPLCoreDumpData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V3
@V2
@Api(value = "Diagnostics")
@Path("storage-systems/{system-id}/core-dump-info/")
public class CoreDumpInfoImpl extends ArrayDataHandlers {

    private StorageDevice device;

    public CoreDumpInfoImpl(
            @Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
            @PathParam("system-id") String arrayIdOrWwn) {


        // Stored in the request field inherited from ArrayDataHandlers, and assigned before the
        // device lookup.
        this.request = request;
        device = getDeviceOrThrowException(arrayIdOrWwn);

    }

    @GET
    @ApiOperation(value = "Get the core dump information",
            response = DPLCoreDumpData.class,
            notes = "",
            nickname = "get-CoreDumpInformation",
            extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })
    })
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")

    })
    public Response getCoreDumpData() throws Exception {

        // Walks from the device graph through getSa to getDplCoreDumpData and hands the result to
        // mkResponseAsStream; unlike the statistics getters, no Response.ok() builder is passed
        // in.
        return mkResponseAsStream(device.getGraph().getSa().getDplCoreDumpData())
                .build();

    }

}
