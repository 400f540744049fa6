package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.ChannelDiagnosticDescriptor;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.HostPortCreateDescriptor;
import devmgr.api.symbol.HostPortPropertiesUpdateDescriptor;
import devmgr.api.symbol.LockKeyBlob;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
 * Root resource for tunnelling SYMbol procedures to one storage system. Every handler follows the
 * same two steps. It first calls setDevice with the path segment, then hands handlePost in
 * BaseSymbolTunnel the procedure name, controller choice, error-mode flag, servlet request and
 * optional body.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * JAX-RS injects the current servlet request here. Each handler passes it on to handlePost
     * unchanged instead of taking it as a parameter.
     */
    @Context
    HttpServletRequest req;
    /**
     * Resets the InfiniBand counter baseline on both controllers. Hardware counts are left as they
     * are, and later statistics are deltas from the snapshot taken now. If only one controller
     * resets, the statistics timestamps show the two are out of step.
     */
    @POST
    @ApiOperation(
                value="This procedure, from the client's perspective, resets the InfiniBand baselined statistical counters to zero. It is a logical reset in the sense that the raw counts maintained in hardware and firmware are not actually reset; instead the firmware makes a snapshot of the current counter values and uses that to report deltas in counts when the statistics are fetched. The new baseline time is applied to both controllers, so that their counts are in sync with one another. If one controller resets without the other resetting, the counters become effectively out of sync and the client is made aware of this fact by the timestamp data reported along with the statistics.",
                response=devmgr.api.symbol.ReturnCode.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok. ",
                tags={ "S", }, nickname = "symbol_setIbStatisticsBaseline")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("setIbStatisticsBaseline")
    public Response handlePostForsetIbStatisticsBaseline(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
    ) throws Exception {

        // The system-id segment may be an array id or a WWN. Every handler calls setDevice before
        // handlePost, so the device for this request is always set first. The declared responses
        // are 404 for an unknown device and 424 for an offline one.
        setDevice(arrayIdOrWwn);
        // No @DefaultValue is given, so controller is null when the query parameter is absent,
        // even though the docs show "auto". Likewise, use422Error binds false when absent, because
        // JAX-RS gives a primitive boolean its zero value; the docs show true. The same binding
        // applies in every handler below. The body is empty here, so null is passed.
        return handlePost("setIbStatisticsBaseline", controller, use422Error, req, null);
    }
    /**
     * Creates a host port from a required HostPortCreateDescriptor body, which is passed straight
     * through as the payload. The response type is InstanceReturned rather than a plain
     * ReturnCode.
     */
    @POST
    @ApiOperation(
                value="This procedure creates a new host port having the attributes specified in the input argument. It is a replacement for the deprecated createHostPort procedure.",
                response=devmgr.api.symbol.InstanceReturned.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, noHeap, partDupId, partLabelInvalid, partNodeNonexistent, requestFailedDueToPiRestrictions. ",
                tags={ "C", }, nickname = "symbol_createAHostPort")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("createAHostPort")
    public Response handlePostForcreateAHostPort(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(value = "A HostPortCreateDescriptor object containing a set of attributes to assign to the new host port." ,required=true) HostPortCreateDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The procedure name literal matches the @Path segment, and every handler in this class
        // keeps the two identical.
        return handlePost("createAHostPort", controller, use422Error, req, payload);
    }
    /**
     * Replaces moveHostPort and renameHostPort. The descriptor names the port, the properties to
     * set and their values, so one call can change several properties.
     */
    @POST
    @ApiOperation(
                value="This procedure sets selected HostPort properties, as specified by the input argument. It is a replacement for the deprecated moveHostPort, renameHostPort.",
                response=devmgr.api.symbol.ReturnCode.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, requestFailedDueToPiRestrictions. ",
                tags={ "S", }, nickname = "symbol_setHostPortProperties")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("setHostPortProperties")
    public Response handlePostForsetHostPortProperties(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(value = "A HostPortPropertiesUpdateDescriptor structure which indicates the affected host port, which properties to set, and what values to set for them." ,required=true) HostPortPropertiesUpdateDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("setHostPortProperties", controller, use422Error, req, payload);
    }
    /**
     * The test runs asynchronously after this returns. While it runs, the controller rejects every
     * other SYMbol request except getChannelDiagnosticsResults, cancelChannelDiagnostics,
     * bindToController and getSAData. Until it ends, the only useful calls here are polling for
     * results or stopping it.
     */
    @POST
    @ApiOperation(
                value="This procedure initiates a drive channel fault isolation diagnostic test. It returns a status code immediately and the requested tests proceed asynchronously. Any SYMbol request, other than getChannelDiagnosticsResults, cancelChannelDiagnostics, bindToController, and getSAData that is received while the test is running is rejected immediately. Since some SYMbol procedures do not provide a return code, the method of indicating the request rejection is specialized and entails the following: The RPC header that is returned to the client will consist of an RPC response of type \"reply message.\" The reply will have a general status of \"accepted,\" indicating the request was accepted by the controller for processing. The specific \"accepted request status\" value will be 0x80000001, which is an indication that the request could not be processed due to a diagnostic activity.",
                response=devmgr.api.symbol.ReturnCode.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, invalidRequest, channelDiagsLockErr, channelDiagsNotQuiesced, channelDiagsAltCommFailed, channelDiagsChanSetupFailed, channelDiagsDeviceBypassFailed. ",
                tags={ "S", }, nickname = "symbol_startChannelDiagnostics")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("startChannelDiagnostics")
    public Response handlePostForstartChannelDiagnostics(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(value = "A ChannelDiagnosticDescriptor structure that contains all of the arguments needed to define the test to perform." ,required=true) ChannelDiagnosticDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("startChannelDiagnostics", controller, use422Error, req, payload);
    }
    /**
     * Hidden GET twin of the POST below on the same path; JAX-RS chooses between them by HTTP
     * method. It still dispatches through handlePost with no body, so both verbs reach the same
     * procedure. It is left out of the generated docs and declares no 404 or 424 responses.
     */
    @GET
    @ApiOperation(hidden=true,
                value="This procedure cancels a running channel diagnostic test sequence that was initiated by the startChannelDiagnostics procedure. It is possible to retrieve the (partial) results of a canceled test by calling getChannelDiagnosticsResults.",
                response=devmgr.api.symbol.ReturnCode.class,
                tags={ "S", })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("stopChannelDiagnostics")
    public Response handleGetForstopChannelDiagnostics(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
    ) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("stopChannelDiagnostics", controller, use422Error, req, null);
    }
    /**
     * Cancels a running diagnostic sequence. Partial results remain readable through
     * getChannelDiagnosticsResults after the cancel.
     */
    @POST
    @ApiOperation(
                value="This procedure cancels a running channel diagnostic test sequence that was initiated by the startChannelDiagnostics procedure. It is possible to retrieve the (partial) results of a canceled test by calling getChannelDiagnosticsResults.",
                response=devmgr.api.symbol.ReturnCode.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok. ",
                tags={ "S", }, nickname = "symbol_stopChannelDiagnostics")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("stopChannelDiagnostics")
    public Response handlePostForstopChannelDiagnostics(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
    ) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("stopChannelDiagnostics", controller, use422Error, req, null);
    }
    /**
     * Hidden GET twin of getChannelDiagnosticsResults, dispatched exactly like the POST form.
     */
    @GET
    @ApiOperation(hidden=true,
                value="This procedure reports the results of drive channel fault isolation diagnostic tests that were initiated by the startChannelDIagnostics procedure.",
                response=devmgr.api.symbol.ChannelDiagResultsReturned.class,
                tags={ "G", })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("getChannelDiagnosticsResults")
    public Response handleGetForgetChannelDiagnosticsResults(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
    ) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getChannelDiagnosticsResults", controller, use422Error, req, null);
    }
    /**
     * Can return channelDiagsRunning, channelDiagsResultsPartial or
     * channelDiagsResultsNotAvailable. A caller polling during or after a cancelled test has to
     * read the return code in the body, not only the HTTP status.
     */
    @POST
    @ApiOperation(
                value="This procedure reports the results of drive channel fault isolation diagnostic tests that were initiated by the startChannelDIagnostics procedure.",
                response=devmgr.api.symbol.ChannelDiagResultsReturned.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, channelDiagsRunning, channelDiagsResultsPartial, channelDiagsResultsNotAvailable. ",
                tags={ "G", }, nickname = "symbol_getChannelDiagnosticsResults")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("getChannelDiagnosticsResults")
    public Response handlePostForgetChannelDiagnosticsResults(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
    ) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getChannelDiagnosticsResults", controller, use422Error, req, null);
    }
    /**
     * The body is a plain string holding a reference to the controller whose host I/O interfaces
     * are wanted; it goes to handlePost as is. The returned data may not be the most recent.
     */
    @POST
    @ApiOperation(
                value="NOTE: object graph data may not be the most recent.",
                response=devmgr.api.symbol.ControllerHostIoInterfacesReturned.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, tryAlternate. ",
                tags={ "G", }, nickname = "symbol_getControllerHostIoInterfaces")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("getControllerHostIoInterfaces")
    public Response handlePostForgetControllerHostIoInterfaces(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(value = "A reference to the controller for which the I/O interface information is desired." ,required=true) String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("getControllerHostIoInterfaces", controller, use422Error, req, payload);
    }
    /**
     * Hidden GET twin of getCtlLockDownInfo, routed through handlePost with no body.
     */
    @GET
    @ApiOperation(hidden=true,
                value="Returns a structure containing information about the controller if it is locked down.",
                response=devmgr.api.symbol.LockDownInfoReturned.class,
                tags={ "G", })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("getCtlLockDownInfo")
    public Response handleGetForgetCtlLockDownInfo(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
    ) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getCtlLockDownInfo", controller, use422Error, req, null);
    }
    /**
     * Reports lock-down details for the controller and takes no body.
     */
    @POST
    @ApiOperation(
                value="Returns a structure containing information about the controller if it is locked down.",
                response=devmgr.api.symbol.LockDownInfoReturned.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok. ",
                tags={ "G", }, nickname = "symbol_getCtlLockDownInfo")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("getCtlLockDownInfo")
    public Response handlePostForgetCtlLockDownInfo(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
    ) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getCtlLockDownInfo", controller, use422Error, req, null);
    }
    /**
     * Firmware is sent as repeated calls, each carrying one segment's offset and size in the
     * descriptor. A segment size of zero ends the sequence. The controller then writes the
     * accumulated image to stable storage, answers, and reboots after a short delay, so the device
     * drops away shortly after that final call returns.
     */
    @POST
    @ApiOperation(
                value="To indicate the end of the iterative download sequence, call this procedure with a zero-length segment size. When the controller receives this end indicator, the controller writes the accumulated firmware image to stable storage (typically flash memory). The controller responds to this procedure call with the appropriate return code, delays for a short period, and then reboots to load and execute the new firmware.",
                response=devmgr.api.symbol.ReturnCode.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, error, busy, illegalParam, noHeap, invalidFile, imageTransferred, fileTooLarge, invalidOffset, overrun, invalidChunksize, invalidTotalsize, downloadNotPermitted, spawnError, voltransferError, invalidDlstate, cacheconfigError, downloadInProgress, controllerInServiceMode, missingSignature, sigValidationFailed. ",
                tags={ "L", }, nickname = "symbol_loadControllerFirmwareOnLockdown")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("loadControllerFirmwareOnLockdown")
    public Response handlePostForloadControllerFirmwareOnLockdown(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(value = "A FirmwareUpdateDescriptor object that indicates, among other things, the offset and size of the firmware segment being transferred." ,required=true) FirmwareUpdateDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("loadControllerFirmwareOnLockdown", controller, use422Error, req, payload);
    }
    /**
     * The body is a plain string naming the volume. The call is documented to be refused while the
     * volume has a snapshot, mirror or volume copy relationship.
     */
    @POST
    @ApiOperation(
                value="Disables protection information (PI) usage for the specified volume.",
                response=devmgr.api.symbol.ReturnCode.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, volumeHasSnapshotRelationship, volumeHasMirrorRelationship, volumeHasVolcopyRelationship. ",
                tags={ "D", }, nickname = "symbol_disableVolumeProtectionInformation")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("disableVolumeProtectionInformation")
    public Response handlePostFordisableVolumeProtectionInformation(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(value = "" ,required=true) String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("disableVolumeProtectionInformation", controller, use422Error, req, payload);
    }
    /**
     * Commits the key made by createLockKey to the drives and controllers, so createLockKey has to
     * run first; keyDoesNotExist is among the documented returns. This handler sends no body, so
     * null goes to handlePost.
     */
    @POST
    @ApiOperation(
                value="This procedure is used in conjunction with the createLockKey procedure. This request may be issued to change the existing array lock key or to set an array lock key after a database adoption. The procedure commits the lock key generated by the createLockKey procedure to the drives and to the controllers.",
                response=devmgr.api.symbol.ReturnCode.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, volumeNotOptimal, driveSecurityEnabledFailed, lockkeyFailed, noFdeDrives, keyDoesNotExist. ",
                tags={ "S", }, nickname = "symbol_setLockKey")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("setLockKey")
    public Response handlePostForsetLockKey(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
    ) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("setLockKey", controller, use422Error, req, null);
    }
    /**
     * Imports an archived, wrapped key. The controller tries to unlock every security-locked drive
     * whose lock key id matches, and the imported key and id then become the array lock key.
     */
    @POST
    @ApiOperation(
                value="This procedure allows a security locked drive to be unlocked. An archived, wrapped and encrypted lock key is imported into the array. In response, the controller attempts to unlock all security-locked drives that have a matching lock key ID. The imported lock key and lock key id become the new array lock key and lock key ID.", 
                response=devmgr.api.symbol.ReturnCode.class,
                code=HttpServletResponse.SC_OK,
                notes="Documented return codes: ok, notImplemented, noLockedDrives, invalidBlob, unlockFailed, noKeySet. ",
                tags={ "I", }, nickname = "symbol_importLockKey")
    @ApiResponses(value={
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces( { "application/json" })
    @Consumes( { "application/json" })
    @Path("importLockKey")
    public Response handlePostForimportLockKey(
        @ApiParam(value = "Controller selection", required=false, defaultValue = "auto", allowableValues = "auto,a,b")@QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required=false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(value = "A LockKeyBlob structure that contains the wrapped lock key and the pass phrase used to encrypt the lock key." ,required=true) LockKeyBlob payload) throws Exception {

        // The LockKeyBlob carries both the wrapped key and the pass phrase that encrypted it, and
        // it is handed on whole as the body.
        setDevice(arrayIdOrWwn);
        return handlePost("importLockKey", controller, use422Error, req, payload);
    }
}
