/*
 * Serves a GET returning the access volume of one storage system, read from the device's object
 * graph and streamed as an AccessVolumeEx. The constructor binds the request and resolves the
 * system id or WWN to the device that the handler then queries.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;

import devmgr.api.model.AccessVolumeEx;
import devmgr.api.symbol.ObjectBundle;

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

@V2
@V3
@Api(value = "Volumes")
@Path("storage-systems/{system-id}/access-volume/")
public class AccessVolumeImpl extends ArrayDataHandlers {

    private StorageDevice device;

    public AccessVolumeImpl(@Context HttpServletRequest request,
                            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {

        // The inherited request field is set before the device lookup, which is also provided by
        // the base class.
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }


    @GET
    @ApiOperation(
            value = "Get the access volume",
            response = AccessVolumeEx.class,
            nickname = "get-AccessVolume",
            notes = "",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")}))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getAccessVolume() throws Exception {
        ObjectBundle graph = device.getGraph();
        // Casting through Object lets the compiler accept a conversion between types it would
        // otherwise treat as unrelated; the graph object must really be an AccessVolumeEx at run
        // time or a ClassCastException is thrown.
        AccessVolumeEx accessVolume = (AccessVolumeEx) (Object) graph.getSa().getAccessVolume();
        // The entity is passed to the inherited stream builder rather than being serialised here.
        return mkResponseAsStream(accessVolume).build();
    }

}
