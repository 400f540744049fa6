package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AutoConfigCandidateList;
import devmgr.api.symbol.AutoConfigTemplateList;
import devmgr.api.symbol.DriveFirmwareDownload;
import devmgr.api.symbol.DriveFirmwareStatus;
import devmgr.api.symbol.DriveLogData;
import devmgr.api.symbol.HotSpareCandidateList;
import devmgr.api.symbol.HotSpareCoverageList;
import devmgr.api.symbol.MirrorAutoResyncDescriptor;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.RemoteCommunicationCheckDescriptor;
import devmgr.api.symbol.RemoteCommunicationCheckSampleList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.UnreadableSectorTableInfo;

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

/**
 * REST endpoint handlers that forward SYMbol operations (mirror resume, firmware staging,
 * hot spare and unreadable sector queries, and related calls) to the base tunnel.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * Injected by JAX-RS for each request and passed to handlePost by every endpoint. It is the
     * only way the incoming request reaches the base tunnel.
     */
    @Context
    HttpServletRequest req;

    /**
     * The tags value is the upper-cased first letter of the procedure name: resumeMirror gives "R"
     * and setAutoResync gives "S". Every endpoint here follows that rule.
     */
    @POST
    @ApiOperation(value = "This procedure resumes the communication between a mirror pair.", code = 200,
            response = ReturnCode.class, tags = "R", nickname = "symbol_resumeMirror",
            notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, internalError, iconFailure, " +
                    "invalidVolumeref, ghostVolume, invalidMirrorvol, rvmVersionMismatch, rvmOperNotAllowedOnSec. ")
    @ApiResponses({
            // All POST endpoints document the same two device-level outcomes: 404 when the system
            // id or WWN matches no storage device, and 424 when the device is offline. SYMbol
            // return codes listed in the notes are separate from these.
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("resumeMirror")
    public javax.ws.rs.core.Response handlePostForresumeMirror(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object contains information identifying the Mirror Proxy Volume to be removed.")
                    String payload) throws Exception {
        // handlePost takes no system identifier, so the target device has to be set from the path
        // before the call. Every handler in this class keeps that order.
        setDevice(arrayIdOrWwn);
        // The procedure name string, not the Java method name, selects the SYMbol call. It matches
        // the @Path segment of this endpoint, and a mismatch would route this URL to a different
        // procedure. The payload is declared as a String, so the request body is forwarded as raw
        // text and never bound to a bean.
        return handlePost("resumeMirror", controller, use422Error, req, payload);
    }

    @POST
    @ApiOperation(value = "This procedure sets the allowable options for the auto resynchronization.", code = 200,
            response = ReturnCode.class, tags = "S", nickname = "symbol_setAutoResync",
            notes = "Documented return codes: ok, illegalParam, noHeap, internalError, iconFailure, " +
                    "invalidVolumeref, ghostVolume, invalidMirrorvol, rvmVersionMismatch, rvmOperNotAllowedOnSec. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("setAutoResync")
    public javax.ws.rs.core.Response handlePostForsetAutoResync(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object determines whether auto resynchronization is allowed.")
                    MirrorAutoResyncDescriptor payload) throws Exception {
        // Device first, then the descriptor is forwarded.
        setDevice(arrayIdOrWwn);
        // The body arrives already deserialized into a MirrorAutoResyncDescriptor and is forwarded
        // unchanged.
        return handlePost("setAutoResync", controller, use422Error, req, payload);
    }

    @POST
    @ApiOperation(value = "Activate staged controller firmware", code = 200, response = ReturnCode.class,
            tags = "A", nickname = "symbol_activateStagedControllerFirmware",
            notes = "Documented return codes: ok, error, busy, illegalParam, invalidRequest, " +
                    "voltransferError, downloadInProgress. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("activateStagedControllerFirmware")
    public javax.ws.rs.core.Response handlePostForactivateStagedControllerFirmware(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // Set the device before the no-argument call; the procedure name alone identifies the
        // action.
        setDevice(arrayIdOrWwn);
        // The procedure takes no argument, so no body parameter is declared and null is forwarded
        // as the payload.
        return handlePost("activateStagedControllerFirmware", controller, use422Error, req, null);
    }

    /**
     * Counterpart of activateStagedControllerFirmware. It also takes no body, and its documented
     * codes include downloadInProgress.
     */
    @POST
    @ApiOperation(value = "This procedure invalidates the staged controller firmware.", code = 200,
            response = ReturnCode.class, tags = "I", nickname = "symbol_invalidateStagedControllerFirmware",
            notes = "Documented return codes: ok, error, illegalParam, downloadInProgress. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("invalidateStagedControllerFirmware")
    public javax.ws.rs.core.Response handlePostForinvalidateStagedControllerFirmware(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // Device first, then the call.
        setDevice(arrayIdOrWwn);
        // Null payload, as with activation. The only input is the controller selection.
        return handlePost("invalidateStagedControllerFirmware", controller, use422Error, req, null);
    }

    @POST
    @ApiOperation(value = "This procedure gets the drive's log sense pages.", code = 200,
            response = DriveLogData.class, tags = "G", nickname = "symbol_getDriveLogData",
            notes = "Documented return codes: ok, noHeap, internalError, invalidDriveref. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getDriveLogData")
    public javax.ws.rs.core.Response handlePostForgetDriveLogData(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object contains information identifying all drives that are affected by " +
                            "this operation.") String payload) throws Exception {
        // This is a read, but the procedure needs drive references in the body, so it is exposed
        // as POST. The body stays a raw JSON string.
        setDevice(arrayIdOrWwn);
        // Forwarded unchanged. Drive reference errors surface as invalidDriveref.
        return handlePost("getDriveLogData", controller, use422Error, req, payload);
    }

    @POST
    @ApiOperation(value = "This procedure automatically gets the configuration candidates.", code = 200,
            response = AutoConfigCandidateList.class, tags = "G", nickname = "symbol_getAutoConfigCandidates",
            notes = "Documented return codes: ok, illegalParam, noHeap, driveNotExist, internalError, " +
                    "invalidSegmentsize, raid6FeatureUnsupported, raid6FeatureDisabled. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getAutoConfigCandidates")
    public javax.ws.rs.core.Response handlePostForgetAutoConfigCandidates(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object contains a list of automatic configuration templates.")
                            AutoConfigTemplateList payload) throws Exception {
        // The returned AutoConfigCandidateList is the same type that createAutoConfig accepts, so
        // a client can pass candidates from this call straight into that endpoint.
        setDevice(arrayIdOrWwn);
        // Template list forwarded as a deserialized bean.
        return handlePost("getAutoConfigCandidates", controller, use422Error, req, payload);
    }

    @POST
    @ApiOperation(value = "Create automatic configuration", code = 200, response = ReturnCode.class,
            tags = "C", nickname = "symbol_createAutoConfig",
            notes = "Documented return codes: tryAlternate. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("createAutoConfig")
    public javax.ws.rs.core.Response handlePostForcreateAutoConfig(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object contains a list of automatic configuration templates.")
                            AutoConfigCandidateList payload) throws Exception {
        // Takes the AutoConfigCandidateList produced by getAutoConfigCandidates, deserialized from
        // the request body.
        setDevice(arrayIdOrWwn);
        // Only tryAlternate is documented for this procedure.
        return handlePost("createAutoConfig", controller, use422Error, req, payload);
    }

    @POST
    @ApiOperation(value = "Automatically assign hot spares", code = 200, response = ReturnCode.class,
            tags = "A", nickname = "symbol_autoAssignHotSpares",
            notes = "Documented return codes: ok, noHeap, noSparesAssigned, someSparesAssigned, noSparesNeeded. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("autoAssignHotSpares")
    public javax.ws.rs.core.Response handlePostForautoAssignHotSpares(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // Device first, then the procedure call with no payload.
        setDevice(arrayIdOrWwn);
        // No body: the procedure chooses the spares itself, and notes such as noSparesNeeded or
        // someSparesAssigned come back as return codes, not as HTTP errors, unless the 422
        // translation applies.
        return handlePost("autoAssignHotSpares", controller, use422Error, req, null);
    }

    /**
     * Hidden GET twin of the POST handler further down, sharing the same path. JAX-RS tells the
     * two apart only by HTTP verb, and both forward the identical "getHotSpareCoverage" procedure
     * with no payload, so a change to one must be mirrored in the other. With no nickname and no
     * documented error responses, it stays out of the published API but still answers GET
     * requests.
     */
    @GET
    @ApiOperation(value = "This procedure returns a list of all hot spare drives and their volume groups.", response = HotSpareCoverageList.class, hidden = true, tags = "G")
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getHotSpareCoverage")
    public javax.ws.rs.core.Response handleGetForgetHotSpareCoverage(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        // Null payload: this procedure takes no argument.
        return handlePost("getHotSpareCoverage", controller, use422Error, req, null);
    }

    @POST
    @ApiOperation(value = "This procedure returns a list of all hot spare drives and their volume groups.", code = 200,
            response = HotSpareCoverageList.class, tags = "G", nickname = "symbol_getHotSpareCoverage",
            notes = "Documented return codes: ok, noHeap, volumeNotExist. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getHotSpareCoverage")
    public javax.ws.rs.core.Response handlePostForgetHotSpareCoverage(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        // Documented POST form of the hidden GET above. Both send the same procedure name and a
        // null payload.
        return handlePost("getHotSpareCoverage", controller, use422Error, req, null);
    }

    @POST
    @ApiOperation(value = "This procedure returns a list of hot spare candidates with the volume groups that they potentially cover.", code = 200,
            response = HotSpareCandidateList.class, tags = "G", nickname = "symbol_getHotSpareCandidates",
            notes = "Documented return codes: ok, noHeap, internalError. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getHotSpareCandidates")
    public javax.ws.rs.core.Response handlePostForgetHotSpareCandidates(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object contains information describing the physical drive types supported.") PhysicalDriveType payload) throws Exception {
        // The body is bound to PhysicalDriveType, which is why this query needs POST rather than
        // GET.
        setDevice(arrayIdOrWwn);
        // Drive type bean forwarded unchanged.
        return handlePost("getHotSpareCandidates", controller, use422Error, req, payload);
    }

    /**
     * Same pattern as getHotSpareCoverage: a hidden GET that shares its path with the POST handler
     * below and issues the identical SYMbol call with a null payload. Keep the two in step.
     */
    @GET
    @ApiOperation(value = "This procedure returns a list of the known unreadable sectors for the system.", response = UnreadableSectorTableInfo.class, hidden = true, tags = "R")
    @Produces("application/json")
    @Consumes("application/json")
    @Path("readUnreadableSectorDatabase")
    public javax.ws.rs.core.Response handleGetForreadUnreadableSectorDatabase(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        // Null payload: this procedure takes no argument.
        return handlePost("readUnreadableSectorDatabase", controller, use422Error, req, null);
    }

    @POST
    @ApiOperation(value = "This procedure returns a list of the known unreadable sectors for the system.", code = 200,
            response = UnreadableSectorTableInfo.class, tags = "R", nickname = "symbol_readUnreadableSectorDatabase",
            notes = "Documented return codes: ok. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("readUnreadableSectorDatabase")
    public javax.ws.rs.core.Response handlePostForreadUnreadableSectorDatabase(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        // Documented POST form of the hidden readUnreadableSectorDatabase GET. Its only documented
        // return code is ok.
        return handlePost("readUnreadableSectorDatabase", controller, use422Error, req, null);
    }

    @POST
    @ApiOperation(value = "Clears all the unreadable sectors for the given Volume", code = 200,
            response = ReturnCode.class, tags = "C", nickname = "symbol_clearUnreadableSectors",
            notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, invalidVolumeref, " +
                    "volumeOffline, usmClearFailed. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("clearUnreadableSectors")
    public javax.ws.rs.core.Response handlePostForclearUnreadableSectors(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object contains information for the specific volume.") String payload) throws Exception {
        // Device first; the volume is identified only by the payload.
        setDevice(arrayIdOrWwn);
        // Unlike the read endpoint, this one acts on a single volume named in the body. The body
        // is kept as a raw JSON string.
        return handlePost("clearUnreadableSectors", controller, use422Error, req, payload);
    }

    @POST
    @ApiOperation(value = "Sending an RVM Communication Check command", code = 200,
            response = RemoteCommunicationCheckSampleList.class, tags = "C", nickname = "symbol_communicationCheck",
            notes = "Documented return codes: ok, illegalParam, noHeap, internalError, invalidVolumeref, " +
                    "ghostVolume, rvmCommStatRecoveredTimeout, rvmCommStatRecoveredDelay, rvmCommStatNotReady, " +
                    "rvmCommStatTimeout, rvmCommStatChannelFailure, rvmCommStatNetworkFailure, rvmCommStatDeviceMissing, " +
                    "rvmCommStatLoginRejected, rvmCommStatLoginFailure, rvmCommStatInvNumSamplesReqd, " +
                    "rvmQuiescenceInProgress, rvmInvalidRemotevol. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("communicationCheck")
    public javax.ws.rs.core.Response handlePostForcommunicationCheck(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object performs a user requested communication check for a remote volume.") RemoteCommunicationCheckDescriptor payload) throws Exception {
        // Device first, then the check against the remote volume named in the descriptor.
        setDevice(arrayIdOrWwn);
        // The response type is a RemoteCommunicationCheckSampleList, not a ReturnCode. Many of the
        // documented rvmCommStat codes describe link failures that become 422 responses when the
        // 422 translation is enabled.
        return handlePost("communicationCheck", controller, use422Error, req, payload);
    }

    @POST
    @ApiOperation(value = "This procedure starts the parallel drive firmware download process.", code = 200,
            response = DriveFirmwareStatus.class, tags = "S", nickname = "symbol_startDriveFirmwareDownload",
            notes = "Documented return codes: ok, error, busy, illegalParam, noHeap, downloadNotPermitted, " +
                    "spawnError, downloadInProgress, sodInProgress, invalidDrives, invalidSetsize. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("startDriveFirmwareDownload")
    public javax.ws.rs.core.Response handlePostForstartDriveFirmwareDownload(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                    value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required = false, defaultValue = "true",
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, " +
                            "reflect a 200 response status and allow the user to determine the success " +
                            "or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,
                    value = "This object contains the list of drives to download and an indicator of " +
                            "whether or not to perform the download keeping the volumes online.") DriveFirmwareDownload payload) throws Exception {
        // Device must be set before the download starts.
        setDevice(arrayIdOrWwn);
        // Returns DriveFirmwareStatus rather than a plain ReturnCode. The DriveFirmwareDownload
        // body carries both the drive list and the online-download choice.
        return handlePost("startDriveFirmwareDownload", controller, use422Error, req, payload);
    }

}
