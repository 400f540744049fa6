package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AsupStatus;
import devmgr.api.symbol.AsupStatusReturned;
import devmgr.api.symbol.ChannelLocation;
import devmgr.api.symbol.CopyThenReplaceDescriptor;
import devmgr.api.symbol.EnergyStarDataReturn;
import devmgr.api.symbol.EnhancedIbStatisticsReturned;
import devmgr.api.symbol.FunctionStateDescriptor;
import devmgr.api.symbol.FunctionStateReturned;
import devmgr.api.symbol.IOCDumpInfoReturn;
import devmgr.api.symbol.IOCDumpOnDemandReturn;
import devmgr.api.symbol.PowerCyclePhysicalDriveDataReturn;
import devmgr.api.symbol.PowerCyclePhysicalDriveDescriptor;
import devmgr.api.symbol.ReturnCode;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST endpoints that forward SYMbol operations (ASUP status, IOC dumps, energy star data,
 * function state, drive power cycling and evacuation, copy operations, and performance
 * monitoring) to the storage device.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * The JAX-RS container injects this field. Each handler passes it to handlePost unchanged and
     * never reads it here.
     */
    @Context HttpServletRequest req;

    /**
     * This is a hidden GET twin of the POST route below. It uses the same operation name and a
     * null payload, so both verbs reach the device in the same way. It is left out of the
     * generated API docs and has no nickname or declared 404/424 responses.
     */
    @GET
    @ApiOperation(value = "This procedure is used to get the current Autosupport status values.", response = AsupStatusReturned.class,
            tags = { "G" }, hidden=true)
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getAsupStatus")
    public Response handleGetForgetAsupStatus(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
                // setDevice must run before handlePost in every handler here. handlePost is given
                // no system id, so this call is the only thing in these handlers that ties the
                // path's system-id to the device the operation is sent to. Swapping the two lines
                // or dropping this one breaks that link.
                setDevice(arrayIdOrWwn);
                // The operation name is a string literal kept equal to the @Path segment. Renaming
                // the route does not rename the operation, and editing this string alone sends a
                // different SYMbol procedure. The payload is null because this procedure takes no
                // argument.
                return handlePost("getAsupStatus", controller, use422Error, req, null);
    }

    /**
     * The 404 and 424 entries are declarations for the generated docs only. Nothing in this method
     * produces those statuses itself.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to get the current Autosupport status values.",
            code = 200, response=AsupStatusReturned.class, tags={ "G" },
            nickname="symbol_getAsupStatus",
            notes="Documented return codes: ok, notImplemented. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getAsupStatus")
    public Response handlePostForgetAsupStatus(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
                // controller is an object-typed query parameter with no @DefaultValue, so it is
                // null when the caller omits it. It is forwarded as is. The "auto" in @ApiParam
                // only shows in the generated docs.
                setDevice(arrayIdOrWwn);
                return handlePost("getAsupStatus", controller, use422Error, req, null);
    }

    /**
     * This route changes the Autosupport settings on the device. The reply is only a ReturnCode,
     * so a caller who wants the new values has to call getAsupStatus afterwards.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to set the current Autosupport status values.",
            code = 200, response=ReturnCode.class, tags={ "S" },
            nickname="symbol_setAsupStatus",
            notes="Documented return codes: ok, notImplemented. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("setAsupStatus")
    public Response handlePostForsetAsupStatus(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value="") AsupStatus payload) throws Exception {
                // The AsupStatus body is forwarded as deserialized, without checks in this class.
                setDevice(arrayIdOrWwn);
                return handlePost("setAsupStatus", controller, use422Error, req, payload);
    }

    /**
     * A trigger sent while a dump or restore is already running is reported through the documented
     * iocDumpInProgress or iocRestoreInProgress codes. It is not rejected in this method.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to manually trigger an IOC Dump on the specified channel.",
            code = 200, response=IOCDumpOnDemandReturn.class, tags={ "T" },
            nickname="symbol_triggerIOCDumpOnDemand",
            notes="Documented return codes: ok, iocDumpInProgress, iocRestoreInProgress. ")
    @ApiResponses(value = { 
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("triggerIOCDumpOnDemand")
    public Response handlePostFortriggerIOCDumpOnDemand(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value="") ChannelLocation payload) throws Exception {
                // The ChannelLocation body picks the channel to dump. It is forwarded without
                // checks in this class.
                setDevice(arrayIdOrWwn);
                return handlePost("triggerIOCDumpOnDemand", controller, use422Error, req, payload);
    }

    /**
     * The body is a bare JSON number holding the dump tag, for example a body of 7 asks about tag
     * 7. Because the parameter is a primitive int, it can never reach handlePost as null.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to request information about an IOC Dump. The parameter is an IOC Dump Tag. The value of the tag is unique for each dump and may be obtained from the IOCDumpData structure in StorageArray.",
            code = 200, response=IOCDumpInfoReturn.class, tags={ "G" },
            nickname="symbol_getIOCDumpInformation",
            notes="Documented return codes: ok, iocDumpInvalidTag. ")
    @ApiResponses(value = { 
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getIOCDumpInformation")
    public Response handlePostForgetIOCDumpInformation(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value="") int payload) throws Exception {
                setDevice(arrayIdOrWwn);
                // The int tag goes through with no range or existence check in this class. A tag
                // the device does not know comes back as the documented iocDumpInvalidTag code,
                // not as an exception here.
                return handlePost("getIOCDumpInformation", controller, use422Error, req, payload);
    }

    /**
     * This has only a POST route, no hidden GET twin, and takes no body. Per the operation text,
     * the controller re-enables SAS ports it disabled when it detected the mis-wire.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to tell the controller that corrective action has been taken to recover from a mis-wire condition. The controller will re-enable any SAS Ports that were disabled when a mis-wire was detected.",
            code = 200, response=ReturnCode.class, tags={ "R" },
            nickname="symbol_recoverFromMiswire",
            notes="Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("recoverFromMiswire")
    public Response handlePostForrecoverFromMiswire(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
                setDevice(arrayIdOrWwn);
                // A null payload is passed because the procedure takes no argument. Documented
                // success is a plain ok.
                return handlePost("recoverFromMiswire", controller, use422Error, req, null);
    }

    /**
     * This is a hidden GET twin of the getEnergyStarData POST below. Keep the operation name here
     * identical to the one in the POST handler.
     */
    @GET
    @ApiOperation(value = "This procedure is used to request Energy Star data from all power supplies.",
            response = EnergyStarDataReturn.class, hidden=true, tags = { "G" })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getEnergyStarData")
    public Response handleGetForgetEnergyStarData(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
                setDevice(arrayIdOrWwn);
                return handlePost("getEnergyStarData", controller, use422Error, req, null);
    }

    /**
     * unsupportedEsmRequest is the documented reply when the power supplies cannot report this
     * data. It arrives as a result code and is not raised in this class.
     */
    @POST
    @ApiOperation(value = "This procedure is used to request Energy Star data from all power supplies.",
            code = 200, response = EnergyStarDataReturn.class, tags = { "G" },
            nickname="symbol_getEnergyStarData",
            notes="Documented return codes: ok, unsupportedEsmRequest. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getEnergyStarData")
    public Response handlePostForgetEnergyStarData(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
                setDevice(arrayIdOrWwn);
                return handlePost("getEnergyStarData", controller, use422Error, req, null);
    }

    /**
     * Despite its name, this procedure also reads function state. The action inside the descriptor
     * picks between get, enable, disable and revert. Every use therefore goes through POST, and
     * the reply is always FunctionStateReturned.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to get the state of a function, enable or disable the function, or revert the function back to its default value.",
            code = 200, response=FunctionStateReturned.class, tags={ "S" },
            nickname="symbol_setFunctionState",
            notes="Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("setFunctionState")
    public Response handlePostForsetFunctionState(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value="The function ID and the action to be performed.") FunctionStateDescriptor payload) throws Exception {
                // The descriptor carries both the function ID and the action. This class sets
                // neither.
                setDevice(arrayIdOrWwn);
                return handlePost("setFunctionState", controller, use422Error, req, payload);
    }

    /**
     * Most documented codes are refusals the device checks before power cycling. Per the parameter
     * description, when verboseErrorResponse is off these come back with status 200 and the caller
     * must read the code.
     */
    @POST
    @ApiOperation(value = "This procedure is used to power cycle an individual physical drive.",
            code = 200, response = PowerCyclePhysicalDriveDataReturn.class, tags = { "P" },
            nickname="symbol_powerCyclePhysicalDrive",
            notes="Documented return codes: ok, driveNotUnassigned, volumeReconfiguring, volumeNotOptimal, downloadInProgress, parityScanInProgress, volumeGroupNotComplete, dpcVolumeGroupNotRedundant, dpcVolumeNotInitialized, dpcExclusiveOperationActive, dpcFormatActive, dpcUnreadableSectorsPresent, dpcPowerCycleAlreadyInProgress, dpcEnclosureHardwareUnsupported, dpcEnclosureFwDownlevel. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("powerCyclePhysicalDrive")
    public Response handlePostForpowerCyclePhysicalDrive(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value="The descriptor for the drive to be power cycled.") PowerCyclePhysicalDriveDescriptor payload) throws Exception {
                setDevice(arrayIdOrWwn);
                // The descriptor is forwarded as deserialized, and this class adds nothing to it.
                return handlePost("powerCyclePhysicalDrive", controller, use422Error, req, payload);
    }

    /**
     * The body is a plain JSON string naming the drive, not a wrapping object. noEvacFound is the
     * documented outcome when the drive has no evacuation to cancel.
     */
    @POST
    @ApiOperation(
            value = "This command cancels an evacuation on the referenced drive.",
            code = 200, response = ReturnCode.class, tags = { "C" },
            nickname="symbol_cancelEvacuation",
            notes="Documented return codes: ok, error, illegalParam, noHeap, driveNotExist, tryAlternate, internalError, invalidDriveref, noEvacFound. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("cancelEvacuation")
    public Response handlePostForcancelEvacuation(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value="The drive on which to cancel an evacuation.") String payload) throws Exception {
                setDevice(arrayIdOrWwn);
                // The drive string is passed on without checks in this class. An unknown or
                // malformed reference comes back as driveNotExist or invalidDriveref in the
                // result.
                return handlePost("cancelEvacuation", controller, use422Error, req, payload);
    }

    /**
     * Only the source drive is named in the body, and the hot spare is not chosen by the caller.
     * This differs from copyDriveThenReplace, which names both drives. If no spare exists, the
     * result is noHotspareAvailable.
     */
    @POST
    @ApiOperation(value = "This procedure triggers the copy of an assigned volume group drive to a standby hot spare. Upon successful completion of the copy, the assigned drive is failed and the hot spare becomes an active drive in the volume group, sparing for the failed drive.",
            code = 200, response = ReturnCode.class, tags = { "C" },
            nickname="symbol_copyDriveThenFail",
            notes="Documented return codes: ok, error, illegalParam, noHeap, driveNotExist, tryAlternate, internalError, invalidDriveref, invalidRaidlevel, driveNotOptimal, noVolumes, volumeGroupNotExist, volumeGroupReconfiguring, volumeGroupStateNotValid, volumeGroupNotConfigurable, invalidDriveState, volumeGroupReconstructing, volumeGroupUndergoingCopyback, volumeGroupHasNonOptimalVols, drivesNotAvailableForRemoval, evacInProgress, noHotspareAvailable, driveServiceInProgress. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("copyDriveThenFail")
    public Response handlePostForcopyDriveThenFail(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value="The drive on which to perform the operation.") String payload) throws Exception {
                setDevice(arrayIdOrWwn);
                // The drive string goes through without checks in this class. Preconditions on the
                // volume group state are reported back as the documented codes.
                return handlePost("copyDriveThenFail", controller, use422Error, req, payload);
    }

    /**
     * The descriptor carries both the drive being replaced and its replacement. Per the operation
     * text, the original drive leaves the volume group when the operation completes.
     */
    @POST
    @ApiOperation(
            value = "This command will trigger an evacuation from an assigned volume group drive to an unassigned drive and replace the original drive in the volume group with the new one.",
            code = 200, response = ReturnCode.class, tags = { "C" },
            nickname="symbol_copyDriveThenReplace",
            notes="Documented return codes: ok, error, illegalParam, noHeap, driveNotExist, tryAlternate, internalError, invalidDriveref, invalidRaidlevel, driveNotOptimal, noVolumes, volumeGroupNotExist, volumeGroupReconfiguring, volumeGroupStateNotValid, volumeGroupNotConfigurable, invalidDriveState, volumeGroupReconstructing, volumeGroupUndergoingCopyback, volumeGroupHasNonOptimalVols, drivesNotAvailableForRemoval, evacInProgress, driveServiceInProgress. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("copyDriveThenReplace")
    public Response handlePostForcopyDriveThenReplace(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value="Indicates both the drive to replace and the replacement drive.") CopyThenReplaceDescriptor payload) throws Exception {
                setDevice(arrayIdOrWwn);
                // The descriptor is forwarded as deserialized. Whether the two drives are valid is
                // only reported back through the listed return codes.
                return handlePost("copyDriveThenReplace", controller, use422Error, req, payload);
    }

    /**
     * This is a hidden GET twin of the getEnhancedIbStatistics POST below. It shares the same
     * operation name and null payload.
     */
    @GET
    @ApiOperation(value = "This procedure returns the InfiniBand statistics, which consists of start-of-day-relative interface statistics and baseline-relative statistics. It supersedes the deprecated getIbStatistics () routine.",
            response = EnhancedIbStatisticsReturned.class, hidden=true, tags = { "G" })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getEnhancedIbStatistics")
    public Response handleGetForgetEnhancedIbStatistics(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
                setDevice(arrayIdOrWwn);
                return handlePost("getEnhancedIbStatistics", controller, use422Error, req, null);
    }

    /**
     * The statistics mix start-of-day counters with baseline-relative counters, per the operation
     * text. Nothing in this class resets or alters either set.
     */
    @POST
    @ApiOperation(value = "This procedure returns the InfiniBand statistics, which consists of start-of-day-relative interface statistics and baseline-relative statistics. It supersedes the deprecated getIbStatistics () routine.",
            code = 200, response = EnhancedIbStatisticsReturned.class, tags = { "G" },
            nickname="symbol_getEnhancedIbStatistics",
            notes="Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getEnhancedIbStatistics")
    public Response handlePostForgetEnhancedIbStatistics(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
                setDevice(arrayIdOrWwn);
                return handlePost("getEnhancedIbStatistics", controller, use422Error, req, null);
    }

    /**
     * Only a POST route exists for this and there is no body. The documented reply is just the ok
     * code, with no collected data.
     */
    @POST
    @ApiOperation(value = "This procedure returns the success of starting statistic data collection.",
           code = 200, response = ReturnCode.class, tags = { "S" },
           nickname="symbol_startPerformanceMonitor",
           notes="Documented return codes: ok. ")
    @ApiResponses(value = { 
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("startPerformanceMonitor")
    public Response handlePostForstartPerformanceMonitor(
            @ApiParam(required = false, defaultValue="auto", value = "Controller selection",  allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
                setDevice(arrayIdOrWwn);
                // A null payload is passed because the procedure takes no argument.
                return handlePost("startPerformanceMonitor", controller, use422Error, req, null);
    }


}
