package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.BatteryParamsUpdateDescriptor;
import devmgr.api.symbol.Capability;
import devmgr.api.symbol.DriveFirmwareUpdateDescriptor;
import devmgr.api.symbol.ESMFirmwareUpdateDescriptor;
import devmgr.api.symbol.FeatureKey;
import devmgr.api.symbol.HostPortTypeUpdateDescriptor;
import devmgr.api.symbol.HostSpecificNVSRAMUpdateDescriptor;
import devmgr.api.symbol.LUNMappingUpdateDescriptor;
import devmgr.api.symbol.NVSRAMRegionIdAndHostIndex;
import devmgr.api.symbol.NVSRAMRegionList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithOpaqueData;
import devmgr.api.symbol.RuntimeDiagDescriptor;
import devmgr.api.symbol.RuntimeDiagResults;
import devmgr.api.symbol.VolumeOwnershipUpdateDescriptor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * REST endpoints that forward SYMbol calls for storage systems.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
    /**
     * The JAX-RS runtime injects the current servlet request here. Every handler passes it
     * unchanged as the fourth argument of handlePost, and nothing in this class reads it directly.
     */
    @Context
    HttpServletRequest req;

    /**
     * This read-only GET variant is hidden from the generated API docs. It shares its path and
     * body with the POST handler below: both forward getUnlabeledHostPorts with a null payload, so
     * a change to one should be made to the other. When the controller query parameter is omitted,
     * JAX-RS binds it as null. This class passes that null on to handlePost unchanged, in every
     * handler.
     */
    @ApiOperation(value = "This procedure returns information about host ports whose world-wide names are known to the controller, but which have not been defined as full HostPort objects via the SYMbol interface. Note that you only need to send the request to one of the controllers, and that the same list of unlabeled host ports are returned, regardless of which controller receives the request. This procedure does not apply to iSCSI. The getUnconfiguredInitiators procedure should be used instead.", response = String.class, hidden = true, tags="G")
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("getUnlabeledHostPorts")
    @GET
    public Response handleGetForgetUnlabeledHostPorts(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
            ) throws Exception {
        // handlePost is never given the system id, so the target array comes only from this
        // setDevice call. In every handler it has to run before handlePost.
        setDevice(arrayIdOrWwn);

        // The operation name string must stay identical to the @Path value above. handlePost picks
        // the SYMbol procedure from this string, not from the URL, so renaming only one of the two
        // would route the request to the wrong procedure or to none. The payload is null because
        // this procedure takes no argument.
        return handlePost("getUnlabeledHostPorts", controller, use422Error, req, null);
    }
    
    /**
     * The verboseErrorResponse flag is handed to handlePost, which decides between a 422 and a 200
     * status on a SYMbol failure. The 404 and 424 statuses listed in the annotations are not
     * produced anywhere in this class.
     */
    @ApiOperation(value = "This procedure returns information about host ports whose world-wide names are known to the controller, but which have not been defined as full HostPort objects via the SYMbol interface. Note that you only need to send the request to one of the controllers, and that the same list of unlabeled host ports are returned, regardless of which controller receives the request. This procedure does not apply to iSCSI. The getUnconfiguredInitiators procedure should be used instead.", code = 200, response = String.class, tags = "G", nickname = "symbol_getUnlabeledHostPorts", notes = "Documented return codes: ok. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("getUnlabeledHostPorts")
    @POST
    public Response handlePostForgetUnlabeledHostPorts(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("getUnlabeledHostPorts", controller, use422Error, req, null);
    }
    
    /**
     * A call aimed at one HostPort can change the type of every host port when SPM is not enabled.
     * Callers should not assume the other ports stay as they were.
     */
    @ApiOperation(value = "Changes the \"host port type\" attribute of a given HostPort object. Changing an individual host port type will cause all host port types to be changed if SPM is not enabled. This procedure does not apply to iSCSI; for iSCSI, the host type is set at the host level.", code = 200, response = ReturnCode.class, tags = "S", nickname = "symbol_setHostPortType", notes = "Documented return codes: ok, illegalParam, partNodeNonexistent. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("setHostPortType")
    @POST
    public Response handlePostForsetHostPortType(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "A HostPortTypeUpdateDescriptor object that identifies the HostPort to be modified, and also provides the new type index value that specifies the type of the host port." ,required=true) HostPortTypeUpdateDescriptor payload
            ) throws Exception {
        // Called before handlePost for the same reason as in the handlers above: handlePost has no
        // other way to learn the target array.
        setDevice(arrayIdOrWwn);

        return handlePost("setHostPortType", controller, use422Error, req, payload);
    }
    
    /**
     * The descriptor carries both the new LUN and the host or cluster the mapping applies to. A
     * LUN already in use there is reported by the controller through its return code, not rejected
     * in this class.
     */
    @ApiOperation(value = "Move a LUN mapping.", code = 200, response = ReturnCode.class, tags = "M", nickname = "symbol_moveLUNMapping", notes = "Documented return codes: ok, partNodeNonexistent, partLunCollision, partMappingNonexistent, partNoHostports, partIsUtmLun, tooManyPartitions, partPiIncapable. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("moveLUNMapping")
    @POST
    public Response handlePostFormoveLUNMapping(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "A LUNMappingUpdateDescriptor that provides the new values for the LUN used to access the mapped value, as well as the host/cluster for which the mapping applies." ,required=true) LUNMappingUpdateDescriptor payload
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("moveLUNMapping", controller, use422Error, req, payload);
    }
    
    /**
     * Enabling takes a full FeatureKey, while disableFeature below takes only a Capability value.
     * A key accepted here therefore cannot be reused as the body for disabling.
     */
    @ApiOperation(value = "This procedure causes the \"premium\" features identified in the feature keys of the argument to be enabled.", code = 200, response = ReturnCode.class, tags = "E", nickname = "symbol_enableFeature", notes = "Documented return codes: ok, error, invalidSafeId, invalidSafeKey, invalidSafeCapability, invalidSafeVersion, perfTierSafeUpgradeDisabled, safeControllerNotSubjectToRaid6, premiumFeatureLimitExceedsMaximum, previouslyEnabledForEval, featureNotKeyable. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("enableFeature")
    @POST
    public Response handlePostForenableFeature(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "A key for the \"premium\" feature to be enabled. This key must be obtained from an authorized source in order to be accepted by the array controller." ,required=true) FeatureKey payload
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("enableFeature", controller, use422Error, req, payload);
    }
    
    /**
     * Only the Capability value identifies the feature to drop. No key is needed, unlike
     * enableFeature above.
     */
    @ApiOperation(value = "Disable a single add-on(optional feature", code = 200, response = ReturnCode.class, tags = "D", nickname = "symbol_disableFeature", notes = "Documented return codes: ok, error, invalidSafeCapability, disableNotPermitted. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("disableFeature")
    @POST
    public Response handlePostFordisableFeature(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "The Capability value for the \"premium\" feature to be disabled." ,required=true) Capability payload
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("disableFeature", controller, use422Error, req, payload);
    }
    
    /**
     * The payload is a raw string holding a function name and up to two arguments, separated by
     * commas. It is forwarded without parsing, so any check of its form happens beyond handlePost,
     * not in this class.
     */
    @ApiOperation(value = "This procedure is used to capture current controller conditions as specified by the function being passed through the variable string input.", code = 200, response = ReturnCodeWithOpaqueData.class, tags = "S", nickname = "symbol_stateCapture", notes = "Documented return codes: ok. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("stateCapture")
    @POST
    public Response handlePostForstateCapture(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "A character string indicating the function being called and up to 2 function arguments. The individual elements of the string are separated by commas." ,required=true) String payload
            ) throws Exception {
        // The string body arrives as sent. An empty string is forwarded the same way as any other
        // value.
        setDevice(arrayIdOrWwn);

        return handlePost("stateCapture", controller, use422Error, req, payload);
    }
    
    /**
     * The endpoint is still routed even though its description marks the procedure obsolete. The
     * payload description is empty, so the fields of DriveFirmwareUpdateDescriptor are the only
     * guide to what the controller expects.
     */
    @ApiOperation(value = "Downloads a portion of a new firmware image to a drive in the SYMbol Server. loadDriveFirmware OBSOLETED by implementation of parallel drive firmware download", code = 200, response = ReturnCode.class, tags = "L", nickname = "symbol_loadDriveFirmware", notes = "Documented return codes: ok. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("loadDriveFirmware")
    @POST
    public Response handlePostForloadDriveFirmware(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "" ,required=true) DriveFirmwareUpdateDescriptor payload
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("loadDriveFirmware", controller, use422Error, req, payload);
    }
    
    /**
     * This class keeps no state between requests, and each request forwards exactly one segment.
     * Ordering the offsets and sending the closing zero-size call is therefore left to the caller.
     * For a 1,000,000-byte image sent in 262,144-byte segments, the calls use offsets 0, 262,144,
     * 524,288 and 786,432, with the last one carrying 213,568 bytes. One more call with size 0
     * then asks the controller to write the accumulated image to the ESMs.
     */
    @ApiOperation(value = "This procedure is used to download some or all of a new firmware image to the ESM cards in a tray. The argument object specifies tray where the ESMs are located, the size of the firmware segment being downloaded, and the offset of the segment within the overall firmware image. Downloads are accomplished using an iterative approach, where the overall image is segmented and each segment transferred to the controller via a call to this procedure. To indicate the end of the iterative download sequence, this procedure should be called with a zero-length segment size. When this end indicator is received by the controller, the accumulated firmware image will be written to the ESM cards.", code = 200, response = ReturnCode.class, tags = "L", nickname = "symbol_loadESMFirmware", notes = "Documented return codes: ok, error, busy, noHeap, tryAlternate, fileTooLarge, invalidOffset, overrun, invalidChunksize, invalidTotalsize, spawnError, cacheconfigError, downloadInProgress, esmDownloadFailed, esmPartialUpdate, controllerInServiceMode. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("loadESMFirmware")
    @POST
    public Response handlePostForloadESMFirmware(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "An ESMFirmwareUpdateDescriptor object that indicates the tray to receive the firmware, the offset and size of the firmware segment being transferred." ,required=true) ESMFirmwareUpdateDescriptor payload
            ) throws Exception {
        // Segments of one download arrive as separate HTTP requests, so setDevice must resolve the
        // same array on every one of them.
        setDevice(arrayIdOrWwn);

        return handlePost("loadESMFirmware", controller, use422Error, req, payload);
    }
    
    /**
     * The call only reads, but it uses POST because the region id and host index have to travel in
     * the JSON body.
     */
    @ApiOperation(value = "This procedure allows the Host Specific NVSRAM region to be read to obtain information for a specific host.", code = 200, response = NVSRAMRegionList.class, tags = "G", nickname = "symbol_getHostSpecificNVSRAM", notes = "Documented return codes: ok. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("getHostSpecificNVSRAM")
    @POST
    public Response handlePostForgetHostSpecificNVSRAM(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "An NVSRAMRegionIDAndHostIndex object that specifies the region ID (in this case 0xF2) and the host index for a specific host." ,required=true) NVSRAMRegionIdAndHostIndex payload
            ) throws Exception {
        // Same order as in every handler: resolve the device first, then forward the call.
        setDevice(arrayIdOrWwn);

        return handlePost("getHostSpecificNVSRAM", controller, use422Error, req, payload);
    }
    
    /**
     * This is the write side of getHostSpecificNVSRAM and uses the same region id and host index.
     * The descriptor's starting offset and byte count bound the bytes written, and this class does
     * not check them against the values supplied.
     */
    @ApiOperation(value = "This procedure updates the NVSRAM for the Host Specific region.", code = 200, response = ReturnCode.class, tags = "S", nickname = "symbol_setHostSpecificNVSRAM", notes = "Documented return codes: ok, error, illegalParam, noHeap, nvramError, invalidRegionid, invalidHostTypeIndex. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("setHostSpecificNVSRAM")
    @POST
    public Response handlePostForsetHostSpecificNVSRAM(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "A HostSpecificNVSRAMUpdateDescriptor object that specifies the region ID (in this case 0xF2), the host index for a specific host, the starting offset within the region, the number of bytes, and the values to be written." ,required=true) HostSpecificNVSRAMUpdateDescriptor payload
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("setHostSpecificNVSRAM", controller, use422Error, req, payload);
    }
    
    /**
     * The battery descriptor is forwarded as received. Any check of its values happens beyond
     * handlePost, not in this class.
     */
    @ApiOperation(value = "This procedure sets the battery parameters for the given battery.", code = 200, response = ReturnCode.class, tags = "S", nickname = "symbol_setBatteryParams", notes = "Documented return codes: ok, illegalParam, noHeap, volumeNotExist, tryAlternate, internalError, noVolumes. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("setBatteryParams")
    @POST
    public Response handlePostForsetBatteryParams(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "A descriptor object that specifies the battery properties." ,required=true) BatteryParamsUpdateDescriptor payload
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("setBatteryParams", controller, use422Error, req, payload);
    }
    
    /**
     * The controller query parameter only chooses which controller receives the request. The
     * controller that takes ownership is named inside the descriptor, and the two are independent
     * here.
     */
    @ApiOperation(value = "Instructs the SYMbol Server's controller to transfer ownership of a volume to another controller.", code = 200, response = ReturnCode.class, tags = "A", nickname = "symbol_assignVolumeOwnership", notes = "Documented return codes: ok, illegalParam, noHeap, notDualActive, tryAlternate, internalError, invalidControllerref, invalidVolumeref, modesenseError, ghostVolume, controllerInServiceMode. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("assignVolumeOwnership")
    @POST
    public Response handlePostForassignVolumeOwnership(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "A descriptor that specifies the volume being modified and the controller that is to take ownership of the volume." ,required=true) VolumeOwnershipUpdateDescriptor payload
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("assignVolumeOwnership", controller, use422Error, req, payload);
    }
    
    /**
     * The response body is a RuntimeDiagResults rather than a bare ReturnCode, as it is for
     * getHostSpecificNVSRAM and stateCapture. Clients should expect this type whatever the
     * verboseErrorResponse setting.
     */
    @ApiOperation(value = "This procedure is used to start the Runtime Diagnostics.", code = 200, response = RuntimeDiagResults.class, tags = "I", nickname = "symbol_issueRuntimeDiagnostics", notes = "Documented return codes: ok, illegalParam, tryAlternate, diagReadFailure, diagWriteFailure, diagLoopbackError, diagTimeout, diagInProgress, diagNoAlt, diagIconSendErr, diagInitErr, diagModeErr, diagInvalidTestId, diagDriveErr, diagLockErr, diagConfigErr, diagNoCacheMem, diagNotQuiesced, diagUtmNotEnabled. ")
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(message = "StorageDevice not found", code = 404), @io.swagger.annotations.ApiResponse(message = "StorageDevice offline", code = 424) })
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("issueRuntimeDiagnostics")
    @POST
    public Response handlePostForissueRuntimeDiagnostics(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(value = "A descriptor that specifies the Runtime Diagnostics tests to run." ,required=true) RuntimeDiagDescriptor payload
            ) throws Exception {
        setDevice(arrayIdOrWwn);

        return handlePost("issueRuntimeDiagnostics", controller, use422Error, req, payload);
    }
    
}
