/*
 * Starts and cancels the physical identification of hardware on one storage system over REST. The
 * constructor keeps the servlet request in the inherited request field and resolves the device
 * named in the path. POST reads an IdentificationRequest and calls a start method on the device's
 * ArrayManagementService for each field that is set; DELETE calls stopIdentification. Both answer
 * 204 on success, and both fail with serviceNotFound when the device has no array service.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.ArrayManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.IdentificationRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Servant implementation for Hardware Identification REST APIs
 */

@V2
@V3
@Api(value = "Hardware")
@Path("storage-systems/{system-id}/identify/")
public class IdentifierImpl extends ArrayDataHandlers {

    /**
     * Resolved once per request in the constructor; both endpoints get the array service from it.
     */
    private StorageDevice device;
    /**
     * The request is stored before the device lookup, so it is already set during that lookup.
     */
    public IdentifierImpl(
            @Context HttpServletRequest request,
            @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @POST
    @ApiOperation(
            value = "Start hardware identification",
            nickname = "start-HardwareIdentification",
            notes = "",
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    public Response startHardwareIdentification(IdentificationRequest data) throws Exception {
        // Returns 204 only when every requested start succeeded. If one start throws, the starts
        // before it stay active and the error propagates.
        processIdentifications(data);
        return Response.noContent().build();
    }

    @DELETE
    @ApiOperation(
            value = "Cancel any active hardware identification",
            nickname = "cancel-HardwareIdentification",
            notes = "",
            extensions = {@Extension(
                    properties = {@ExtensionProperty( name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Cancel successful"),
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    public Response deleteObject() throws Exception {
        // Cancels through the array service, with no per-component selection, and answers 204.
        stopIdentifications();
        return Response.noContent().build();
    }

    /**
     * Looks up the array service on each call, so a device that has no service fails here rather
     * than at construction.
     */
    public void stopIdentifications() throws Exception {
        ArrayManagementService service = device.getArrayService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        service.stopIdentification();
    }

    /**
     * Starts identifications in a fixed order: array, trays, channels, drives, pools, volumes.
     * Fields that are null are skipped, and so are the trays, drives and volumes collections when
     * empty.
     */
    public void processIdentifications(IdentificationRequest req) throws Exception {

        ArrayManagementService service = device.getArrayService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }

        // A null storageSystem flag counts as false, so the whole array is identified only when
        // the flag is explicitly true.
        boolean identifyArray = req.storageSystem != null ? req.storageSystem : false;
        if (identifyArray) {
            service.startStorageArrayIdentification();
        }

        // All trays go to the service in one call, while channels and pools below get one call per
        // element.
        if (req.trays != null && req.trays.size() > 0) {
            service.startTrayIdentification(req.trays);
        }

        if (req.channels != null) {
            // One service call per channel id. An empty list makes no calls.
            for (int channelId : req.channels) {
                service.startChannelIdentification(channelId);
            }
        }

        if (req.drives != null && req.drives.size() > 0) {
            service.startDriveIdentification(req.drives);
        }

        if (req.pools != null)  {
            // One call per pool id, in the list's iteration order.
            for (String poolId : req.pools) {
                service.startVolumeGroupIdentification(poolId);
            }
        }

        // All volume ids go in one call, like trays and drives.
        if (req.volumes != null && req.volumes.size() > 0)  {
            service.startVolumeIdentification(req.volumes);
        }
    }

}
