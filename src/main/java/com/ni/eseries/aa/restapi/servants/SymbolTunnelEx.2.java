package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.VolumeGroupExpansionDescriptor;
import devmgr.api.symbol.VolumeRAIDMigrationDescriptor;
import devmgr.api.symbol.VolumeSegmentSizingDescriptor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/*
 * Exposes SYMbol operations as REST endpoints: controller firmware and NVSRAM loading, MEL reset,
 * volume group state changes, drive reconstruction, volume group and volume sizing changes,
 * and controller state changes. Each endpoint selects the device and delegates to handlePost.
 */
@Api("symbol")
@Path("storage-systems/{system-id}/symbol/")
public class SymbolTunnelEx extends BaseSymbolTunnel {
    /**
     * Injected by the JAX-RS runtime rather than declared as a method parameter. Every endpoint
     * forwards it to handlePost unchanged, together with the controller selection, the error flag
     * and the payload.
     */
    @Context HttpServletRequest req;


    /**
     * Forwards a single firmware segment per call. This class keeps no state between calls apart
     * from the injected request, so the order of segments and the final zero-length end marker
     * come entirely from the FirmwareUpdateDescriptor bodies the client sends.
     */
    @ApiOperation(value = "To indicate the end of the iterative download sequence, call this procedure with a zero-length segment size. When the controller receives this end indicator, the controller writes the accumulated firmware image to stable storage (typically flash memory). The controller responds to this procedure call with the appropriate return code, delays for a short period, and then reboots to load and execute the new firmware.", notes = "Documented return codes: ok, error, busy, illegalParam, noHeap, invalidFile, imageTransferred, fileTooLarge, invalidOffset, overrun, invalidChunksize, invalidTotalsize, downloadNotPermitted, spawnError, voltransferError, invalidDlstate, cacheconfigError, downloadInProgress, controllerInServiceMode, missingSignature, sigValidationFailed. ", response = ReturnCode.class, tags={ "L",  }, code = 200, nickname = "symbol_loadControllerFirmware")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("loadControllerFirmware")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForloadControllerFirmware(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "A FirmwareUpdateDescriptor object that indicates, among other things, the offset and size of the firmware segment being transferred." ) FirmwareUpdateDescriptor payload) throws Exception {
        // handlePost takes no system id, so the device named by the path must already be selected
        // when it runs. Every endpoint in this class calls setDevice first and handlePost second,
        // and that order has to stay.
        setDevice(arrayIdOrWwn);
        // The procedure name passed here matches the @Path segment above and the part of the
        // nickname after symbol_. Every endpoint keeps these three identical, so renaming one
        // means renaming all three.
        return handlePost("loadControllerFirmware", controller, use422Error, req, payload);
    }

    /**
     * The NVSRAM download uses the same iterative, segment-per-call sequence as controller
     * firmware. Only the procedure name tells the two apart when the call reaches handlePost.
     */
    @ApiOperation(value = "To indicate the end of the iterative download sequence, call this procedure with a zero-length segment size. When the controller receives this end indicator, the controller writes the accumulated NVSRAM image to stable storage (typically flash memory). The controller responds to this procedure call with the appropriate return code, delays for a short period, and then reboots to load and execute the new NVSRAM.", notes = "Documented return codes: ok, error, busy, illegalParam, noHeap, invalidFile, flashError, fileTooLarge, invalidOffset, overrun, invalidChunksize, invalidTotalsize, downloadNotPermitted, spawnError, downloadInProgress, utmConflict, controllerInServiceMode, missingSignature, sigValidationFailed. ", response = ReturnCode.class, tags={ "L",  }, code = 200, nickname = "symbol_loadControllerNVSRAM")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("loadControllerNVSRAM")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForloadControllerNVSRAM(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "A FirmwareUpdateDescriptor object that specifies the size and content of the NVSRAM data to be loaded by the controller." ) FirmwareUpdateDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // Apart from the procedure name, this is identical to the firmware endpoint, payload type
        // included. At this layer a FirmwareUpdateDescriptor meant for one endpoint is accepted by
        // the other just the same.
        return handlePost("loadControllerNVSRAM", controller, use422Error, req, payload);
    }

    /**
     * Takes no request body. Only the controller selection, the error flag and the system id from
     * the path reach handlePost.
     */
    @ApiOperation(value = "This procedure clears all entries from the Major Events Log.", notes = "Documented return codes: ok, tryAlternate. ", response = ReturnCode.class, tags={ "R",  }, code = 200, nickname = "symbol_resetMel")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("resetMel")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForresetMel(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        // null stands for the missing body. This is the only endpoint here that declares no
        // payload parameter, so it is the only one that hands handlePost a null payload.
        return handlePost("resetMel", controller, use422Error, req, null);
    }

    /**
     * The volume group reference arrives as a plain String body, not a typed descriptor. This
     * method does no check on its content before handing it to handlePost.
     */
    @ApiOperation(value = "This procedure marks a volume group offline. When this operation completes, all volumes in the volume group will be inaccessible for I/O operations. The drives that comprise the volume group can be removed from the storage array and, if desired, inserted into a different storage array.", notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotUnassigned, volumeReconfiguring, tryAlternate, invalidRequest, invalidVolumeref, driveNotOptimal, driveRemoved, duplicateDrives, numdrivesAdditional, numdrivesGroup. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_setVolumeGroupToOffline")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("setVolumeGroupToOffline")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForsetVolumeGroupToOffline(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "The value of the volume group reference for the volume group to be placed offline." ) String payload) throws Exception {
        // The device must be selected before the call, for the same reason as in every other
        // endpoint here.
        setDevice(arrayIdOrWwn);
        return handlePost("setVolumeGroupToOffline", controller, use422Error, req, payload);
    }

    /**
     * The online counterpart of setVolumeGroupToOffline, with the same parameters and the same
     * String reference payload. Only the procedure name differs between the two.
     */
    @ApiOperation(value = "This procedure marks a volume group online. It is typically used when the drives assigned to a volume group have been transported from one storage array to another. After the last such drive has been inserted into the new storage array, it is necessary to manually mark the volume group online. When this operation completes, assuming the drives are all functioning properly, the volumes defined in the volume group will become accessible for I/O operations.", notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotUnassigned, volumeReconfiguring, tryAlternate, invalidRequest, invalidVolumeref, driveNotOptimal, duplicateDrives, numdrivesAdditional, numdrivesGroup. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_setVolumeGroupToOnline")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("setVolumeGroupToOnline")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForsetVolumeGroupToOnline(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "The value of the volume group reference for the volume group to be placed online." ) String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("setVolumeGroupToOnline", controller, use422Error, req, payload);
    }

    /**
     * The drive reference is forwarded as an untyped String. Per its description the call returns
     * once reconstruction or copyback has started, so the response does not report completion.
     */
    @ApiOperation(value = "This procedure initiates the reconstruction of a failed drive in a degraded RAID volume. The procedure returns once the reconstruction has started. If the indicated failed drive has an integrated hot spare serving in its place, then this procedure will initiate the copyback from the hot spare to the failed drive.", notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeReconfiguring, tryAlternate, invalidRequest, invalidDriveref, invalidRaidlevel, reconstructionInProgress, copybackInProgress. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_startDriveReconstruction")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("startDriveReconstruction")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForstartDriveReconstruction(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "The value of the drive reference for the drive on which reconstruction is to begin." ) String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("startDriveReconstruction", controller, use422Error, req, payload);
    }

    /**
     * Only the start of the long-running defragment passes through here. This method does not wait
     * or poll; clients follow progress through a separate getVolumeActionProgress call.
     */
    @ApiOperation(value = "This procedure initiates a long-running operation to defragment a volume group by shifting the physical storage location of each volume in the volume group to eliminate any free extents that reside between defined volumes. Note that all volumes remain fully accessible and online during this transition. While the operation is in progress, the client can make calls to the getVolumeActionProgress procedure to determine how much progress has been made in completing the operation for each affected volume. The end result of a volume group defragment operation is that free extents that existed between defined volumes will be eliminated, and a single large free extent (if any) will appear at the end of the volume group.", notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotUnassigned, volumeReconfiguring, tryAlternate, invalidRequest, volumeFormatting, invalidVolumegroupref, volumeOffline, volumeNotOptimal, driveNotOptimal, duplicateDrives, numdrivesAdditional, numdrivesGroup, driveTooSmall, cannotReconfigure, drivesDacstoresOverlap, reconfigLogSpaceError, insufficientCache. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_startVolumeGroupDefrag")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("startVolumeGroupDefrag")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForstartVolumeGroupDefrag(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "The value of a volume group reference for the volume group that is to be defragmented." ) String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("startVolumeGroupDefrag", controller, use422Error, req, payload);
    }

    /**
     * A single VolumeGroupExpansionDescriptor carries both the target volume group and the drives
     * to add. Both parts travel together in one call, and this method does not split or inspect
     * them.
     */
    @ApiOperation(value = "This procedure initiates a long-running operation to expand the capacity of a volume group by adding one or more drives to it. An expansion of this form requires that the controller transparently move the data of existing volumes within the volume group; volumes remain fully accessible and online during this transition. While the operation is in progress, the client can make calls to the getVolumeActionProgress procedure to determine how much progress has been made in completing the operation for each affected volume. The end result of a volume group expansion is the appearance of a new (or enlarged) free extent at the end of the volume group. The free extent can then be used to create new volumes as desired by the user.", notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotUnassigned, volumeReconfiguring, tryAlternate, invalidRequest, volumeFormatting, invalidVolumegroupref, invalidDriveref, volumeOffline, volumeNotOptimal, invalidExpansionList, driveNotOptimal, duplicateDrives, numdrivesAdditional, numdrivesGroup, driveTooSmall, cannotReconfigure, drivesDacstoresOverlap, volumeHasAsyncMirror, reconfigLogSpaceError, insufficientCache. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_startVolumeGroupExpansion")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("startVolumeGroupExpansion")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForstartVolumeGroupExpansion(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "A VolumeGroupExpansionDescriptor object that identifies the volume group to be expanded, plus the drive or drives to be added to the volume group. All drives specified for this operation must be in the unassigned state initially." ) VolumeGroupExpansionDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("startVolumeGroupExpansion", controller, use422Error, req, payload);
    }

    /**
     * The descriptor names the volume group and the new RAID level. The response reflects only the
     * start of the migration, not its completion.
     */
    @ApiOperation(value = "This procedure initiates a long-running operation to change the RAID level of a volume group (and thus all volumes in the volume group) from one supported value to another. While the operation is in progress, the client can make calls to the getVolumeActionProgress procedure to determine how much progress has been made in completing the operation for each affected volume.", notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotUnassigned, volumeReconfiguring, tryAlternate, invalidRequest, volumeFormatting, invalidVolumegroupref, volumeOffline, invalidRaidlevel, driveNotOptimal, duplicateDrives, numdrivesAdditional, numdrivesGroup, cannotReconfigure, drivesDacstoresOverlap, insufficientCache. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_startVolumeRAIDMigration")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("startVolumeRAIDMigration")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForstartVolumeRAIDMigration(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "A VolumeRAIDMigrationDescriptor object that identifies the volume group and the new RAID level to be used." ) VolumeRAIDMigrationDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("startVolumeRAIDMigration", controller, use422Error, req, payload);
    }

    /**
     * The descriptor names the volume and the new segment size. As with the other long-running
     * operations here, the response covers only the start.
     */
    @ApiOperation(value = "This procedure initiates a long-running operation to change the segment size (i.e. stripe depth) of a volume from one supported value to another. While the operation is in progress, the client can make calls to the getVolumeActionProgress procedure to determine how much progress has been made in completing the operation.", notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeReconfiguring, tryAlternate, reservationConflict, invalidRequest, volumeFormatting, invalidVolumeref, volumeOffline, invalidSegmentsize, ghostVolume, cannotReconfigure, drivesDacstoresOverlap, insufficientCache. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_startVolumeSegmentSizing")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("startVolumeSegmentSizing")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForstartVolumeSegmentSizing(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "A VolumeSegmentSizingDescriptor object that identifies the volume and the new segment size to be used." ) VolumeSegmentSizingDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("startVolumeSegmentSizing", controller, use422Error, req, payload);
    }

    /**
     * The only documented return code is obsolete. The call is still forwarded exactly like the
     * others, so the response status depends on how handlePost treats that code under
     * verboseErrorResponse.
     */
    @ApiOperation(value = "This procedure causes the specified controller to be transitioned to the passive state. All volume groups owned by the controller will be transitioned to the alternate controller, which remains in the active state.", notes = "Documented return codes: obsolete. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_setControllerToPassive")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("setControllerToPassive")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForsetControllerToPassive(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "The value of the controller reference for the controller that is to be made passive." ) String payload) throws Exception {
        // The same two-step order as every endpoint here: select the device, then forward.
        setDevice(arrayIdOrWwn);
        return handlePost("setControllerToPassive", controller, use422Error, req, payload);
    }

    /**
     * The payload is the controller reference as a String. Per the description, calling this on a
     * controller that is already active leaves it unchanged, so repeating the request is expected
     * to be harmless.
     */
    @ApiOperation(value = "This procedure causes the specified controller to be transitioned into the active state. If the controller was previously active, no visible changes will occur as a result of this operation. If it was previously passive or in service mode, it will be made active. After this transition occurs, it will be possible to assign ownership of volume groups to the controller so that it may participate in standard I/O operations.", notes = "Documented return codes: ok, error, illegalParam, noHeap, internalError, invalidRequest, iconFailure, cacheSyncFailure, invalidControllerref, modesenseError. ", response = ReturnCode.class, tags={ "S",  }, code = 200, nickname = "symbol_setControllerToActive")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),  
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("setControllerToActive")
    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public Response handlePostForsetControllerToActive(@ApiParam(required = false, allowableValues = "auto,a,b", value = "Controller selection", defaultValue="auto")  @QueryParam("controller")  ControllerSelection controller, @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") @QueryParam(value = "verboseErrorResponse") boolean use422Error, @ApiParam(required = true)  @PathParam("system-id") String arrayIdOrWwn,@ApiParam(required = true, value = "The value of the controller reference for the controller that is to be made active." ) String payload) throws Exception {
        // The same two-step order as every endpoint here: select the device, then forward.
        setDevice(arrayIdOrWwn);
        return handlePost("setControllerToActive", controller, use422Error, req, payload);
    }

}
