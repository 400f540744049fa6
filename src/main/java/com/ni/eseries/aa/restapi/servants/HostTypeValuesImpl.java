/*
 * Serves two read-only REST endpoints over the host type values that the host service reports for
 * one storage system chosen by the system-id path segment. One returns the full list, and the
 * other returns the entry picked by its index attribute. The device is resolved in the constructor
 * with an extra false argument to getDeviceOrThrowException. Both endpoints read getHostTypeValues
 * from the host service on each call rather than keeping a copy.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.model.HostTypeValues;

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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Mapping")
@Path("storage-systems/{system-id}/host-type-values/")
public class HostTypeValuesImpl extends ArrayDataHandlers {
    /**
     * Storage system resolved in the constructor; both endpoints read host type values from its
     * host service.
     */
    private StorageDevice data;

    public HostTypeValuesImpl(@Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        // Unlike the other host endpoints, resolution here passes false as a second argument.
        this.data = getDeviceOrThrowException(arrayIdOrWwn, false);
    }

    @GET
    @ApiOperation(value = "Get the list of HostTypes", 
                responseContainer = "List", 
                response = HostTypeValues.class, 
                nickname = "get-AllHostTypeValues", 
                notes = "",
                extensions = {
                    @Extension(properties = {
                        @ExtensionProperty(name = "x-mode", value = "both")
                    })
                }
            )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"), 
        @ApiResponse(code = 424, message = "StorageDevice offline") 
    })
    public Response getData() {

        // Streams the values as the host service returns them, with no filtering.
        List<HostTypeValues> values = data.getHostService().getHostTypeValues();
        return mkResponseAsStream(values).build();

    }

    @GET
    @Path("{index}")
    @ApiOperation(value = "Get the list of HostTypes", 
                response = HostTypeValues.class, 
                nickname = "get-HostTypeValues", 
                notes = "",
                extensions = {
                    @Extension(properties = {
                        @ExtensionProperty(name = "x-mode", value = "both")
                    })
                }
            )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"), 
            @ApiResponse(code = 424, message = "StorageDevice offline") 
    })
    public Response getData(@ApiParam(name = "index", value = "\"The value of the index for the desired host type " +
                    "value. This value corresponds to the index attribute of the HostTypeValues model\"",
                    required = true)
            @PathParam("index") Integer id) throws SanModelException {
        // Linear scan that keeps the first value whose index equals the path index and stops
        // there; with no match ret stays null and the not-found branch below runs.
        HostTypeValues ret = null;
        List<HostTypeValues> values = data.getHostService().getHostTypeValues();
        for (HostTypeValues x : values) {
            if (x.getIndex() == id) {
                ret = x;
                break;
            }
        }
        // Handles an index that no entry carries, using the objectNotFound exception type.
        if (ret == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return mkResponseAsStream(ret).build();
    }
}
