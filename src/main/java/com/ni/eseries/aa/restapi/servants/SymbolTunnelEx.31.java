package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AsyncMirrorGroupConnectivityTestDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupConnectivityTestResultsReturned;
import devmgr.api.symbol.AsyncMirrorGroupRoleChangeCancelDescriptor;
import devmgr.api.symbol.AsyncMirrorSyncStatisticsListReturned;
import devmgr.api.symbol.AsyncMirrorSyncStatisticsRequestDescriptor;
import devmgr.api.symbol.DatabaseMetadataReturned;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.FlashCacheStatisticsReturned;
import devmgr.api.symbol.InitiatorTargetInitialProperties;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ScsiRemoteConnectionsReturned;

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
import javax.ws.rs.core.Response;

/**
 * Each method forwards one SYMbol procedure to the storage system named in the path. The pattern
 * is always the same: pick the device from the path id, then pass the procedure name, controller
 * choice, error-mode flag, request and body to handlePost, and return its Response unchanged.
 * Exceptions from either call propagate out of the method.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
    /**
     * The JAX-RS runtime injects this, and every operation forwards it to handlePost. No method
     * here reads it directly.
     */
    @Context HttpServletRequest req;

    /**
     * Read-only metadata query that takes no request body; the documented response type is
     * DatabaseMetadataReturned.
     */
    @POST
    @ApiOperation(value = "This procedure is used to retrieve stable store database metadata.", code = 200, response = DatabaseMetadataReturned.class, tags = "G", nickname = "symbol_getDatabaseMetadata", notes = "Documented return codes: ok. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getDatabaseMetadata")
    public Response handlePostForgetDatabaseMetadata(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // setDevice must run before handlePost because handlePost is never given the system id and
        // can only reach the device chosen here. Swapping or dropping this call sends the
        // procedure without the target named in this request's path.
        setDevice(arrayIdOrWwn);
        // Operations that declare no body parameter pass null as the payload. The string, not the
        // @Path segment, selects the procedure, so it must match the SYMbol procedure name exactly
        // even though the two carry the same text here.
        return handlePost("getDatabaseMetadata",
                controller, use422Error, req, null);
    }

    // Hidden GET variant of the cancelDatabaseRecoveryMode operation
    @GET
    @ApiOperation(value = "This procedure is used to cancel stable store database recovery.", response = ReturnCode.class, hidden = true, tags = "C")
    @Produces("application/json")
    @Consumes("application/json")
    @Path("cancelDatabaseRecoveryMode")
    public Response handleGetForcancelDatabaseRecoveryMode(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // This GET route and the POST below call handlePost with the same procedure name and a
        // null body, so they have the same effect. Keep the two in step. hidden = true only keeps
        // the GET route out of the generated API description and does not change routing.
        setDevice(arrayIdOrWwn);
        return handlePost("cancelDatabaseRecoveryMode",
                controller, use422Error, req, null);
    }

    /**
     * Documented POST form of cancelDatabaseRecoveryMode with no body; its result is a ReturnCode.
     */
    @POST
    @ApiOperation(value = "This procedure is used to cancel stable store database recovery.", code = 200, response = ReturnCode.class, tags = "C", nickname = "symbol_cancelDatabaseRecoveryMode", notes = "Documented return codes: ok. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("cancelDatabaseRecoveryMode")
    public Response handlePostForcancelDatabaseRecoveryMode(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("cancelDatabaseRecoveryMode",
                controller, use422Error, req, null);
    }

    /**
     * Cancels an Async Mirror Group role change. The descriptor body is forwarded as given, and
     * the listed remote return codes come back through handlePost like any other SYMbol result.
     */
    @POST
    @ApiOperation(value = "This procedure is used to cancel an Async Mirror Group role change operation.", code = 200, response = ReturnCode.class, tags = "C", nickname = "symbol_cancelAsyncMirrorGroupRoleChange", notes = "Documented return codes: ok, remoteInternalError, arvmRemoteGroupDoesNotExist, remoteDatabaseError. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("cancelAsyncMirrorGroupRoleChange")
    public Response handlePostForcancelAsyncMirrorGroupRoleChange(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "") AsyncMirrorGroupRoleChangeCancelDescriptor payload) throws Exception {
        // Same order as every other operation: the device is set from the path before the typed
        // body is forwarded.
        setDevice(arrayIdOrWwn);
        return handlePost(
                "cancelAsyncMirrorGroupRoleChange", controller, use422Error,
                req, payload);
    }

    /**
     * Starts a link connectivity test for an Async Mirror Group. The response type is
     * AsyncMirrorGroupConnectivityTestResultsReturned rather than a bare ReturnCode.
     */
    @POST
    @ApiOperation(value = "This procedure is used to initiate an Async Mirror Group link connectivity test.", code = 200, response = AsyncMirrorGroupConnectivityTestResultsReturned.class, tags = "T", nickname = "symbol_testAsyncMirrorGroupConnectivity", notes = "Documented return codes: ok, arvmConnectivityTestNetworkError, arvmConnectivityTestRemoteTimeout, arvmConnectivityTestLoginFailure, arvmConnectivityTestNameServiceError, arvmConnectivityTestTurError, arvmConnectivityTestMissingRemoteAmg, arvmConnectivityTestAmgMemberMismatch, arvmConnectivityTestTimeoutExceeded, remoteNoHeap, arvmRemoteGroupDoesNotExist. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("testAsyncMirrorGroupConnectivity")
    public Response handlePostFortestAsyncMirrorGroupConnectivity(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "") AsyncMirrorGroupConnectivityTestDescriptor payload) throws Exception {
        // The runtime builds the descriptor from the JSON body before this method runs. A body
        // that cannot be mapped fails at that stage, so setDevice is never reached for it.
        setDevice(arrayIdOrWwn);
        return handlePost(
                "testAsyncMirrorGroupConnectivity", controller, use422Error,
                req, payload);
    }

    @POST
    @ApiOperation(value = "This procedure is used to retrieve flash cache statistics.", code = 200, response = FlashCacheStatisticsReturned.class, tags = "G", nickname = "symbol_getFlashCacheStatistics", notes = "Documented return codes: ok. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getFlashCacheStatistics")
    public Response handlePostForgetFlashCacheStatistics(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "") String payload) throws Exception {
        // Here the body is bound as a plain String, so no JSON-to-descriptor mapping happens in
        // this class; the text goes to handlePost exactly as received.
        setDevice(arrayIdOrWwn);
        return handlePost("getFlashCacheStatistics",
                controller, use422Error, req, payload);
    }

    /**
     * Sends a FirmwareUpdateDescriptor body for the NVSRAM load described in the operation text.
     * Nothing in this method inspects or changes the descriptor before forwarding it.
     */
    @POST
    @ApiOperation(value = "This procedure is used to download a NVSRAM image file to a controller when the duplex setting gets erroneously inserted into a Native SATA array. In such a situation, none of the native SATA drives will be recognized by the firmware since the IOC will be set to enable the STP (SATA) layer only if the setting is Simplex. The Recovery Action in such a scenario is to download new NVSRAM using this command and boot with it.", code = 200, response = ReturnCode.class, tags = "L", nickname = "symbol_loadControllerNVSRAMNoPassword", notes = "Documented return codes: ok, error, illegalParam, imageTransferred, fileTooLarge, invalidChunksize, downloadInProgress, controllerInServiceMode, missingSignature, sigValidationFailed. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("loadControllerNVSRAMNoPassword")
    public Response handlePostForloadControllerNVSRAMNoPassword(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "") FirmwareUpdateDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost(
                "loadControllerNVSRAMNoPassword", controller, use422Error, req,
                payload);
    }

    /**
     * Recovers an Async Mirror Group member. The body is taken as plain text and forwarded
     * unchanged.
     */
    @POST
    @ApiOperation(value = "This procedure is used to recover a stopped or failed Async Mirror Group Member.", code = 200, response = ReturnCode.class, tags = "R", nickname = "symbol_recoverAsyncMirrorGroupMember", notes = "Documented return codes: arvmRecoveryPointDeletionRequired, arvmOnlyPrimaryMemberRemoved, arvmOnlySecondaryMemberRemoved, arvmOrphanGroup, volumeNotAvailable, volumeHasUnreadableSectors, remoteInternalError, arvmRemoteMirrorMemberDoesNotExist, remoteDatabaseError. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("recoverAsyncMirrorGroupMember")
    public Response handlePostForrecoverAsyncMirrorGroupMember(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "An object containing all of the required attributes to recover an Asynchronous Mirror Group member.") String payload) throws Exception {
        // The device is selected before the raw body is handed on, matching every other operation
        // in this class.
        setDevice(arrayIdOrWwn);
        return handlePost(
                "recoverAsyncMirrorGroupMember", controller, use422Error, req,
                payload);
    }

    /**
     * Attempts to revive a disk pool. The body is plain text and passes through unchanged.
     */
    @POST
    @ApiOperation(value = "This procedure attempts to revive the given disk pool.", code = 200, response = ReturnCode.class, tags = "F", nickname = "symbol_forceDiskPoolToOptimal", notes = "Documented return codes: ok. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("forceDiskPoolToOptimal")
    public Response handlePostForforceDiskPoolToOptimal(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "An object containing all of the required attributes to revive the given disk pool.") String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("forceDiskPoolToOptimal",
                controller, use422Error, req, payload);
    }

    /**
     * Converts a disk pool as the operation text describes. The body is plain text and passes
     * through unchanged.
     */
    @POST
    @ApiOperation(value = "This procedure converts the specified disk pool to a secure volume group.", code = 200, response = ReturnCode.class, tags = "S", nickname = "symbol_secureDiskPool", notes = "Documented return codes: ok. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("secureDiskPool")
    public Response handlePostForsecureDiskPool(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "An object containing all of the required attributes to convert the specified disk pool to a secure volume group.") String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("secureDiskPool",
                controller, use422Error, req, payload);
    }

    /**
     * Takes no body, so a null payload is forwarded. The documented return codes include
     * notImplemented.
     */
    @POST
    @ApiOperation(value = "This procedure is used to enable Autosupport.", code = 200, response = ReturnCode.class, tags = "E", nickname = "symbol_enableASUP", notes = "Documented return codes: ok, notImplemented. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("enableASUP")
    public Response handlePostForenableASUP(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("enableASUP",
                controller, use422Error, req, null);
    }

    /**
     * Counterpart of enableASUP with the same shape: no body, a null payload and a ReturnCode
     * result.
     */
    @POST
    @ApiOperation(value = "This procedure is used to disable Autosupport.", code = 200, response = ReturnCode.class, tags = "D", nickname = "symbol_disableASUP", notes = "Documented return codes: ok, notImplemented. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("disableASUP")
    public Response handlePostFordisableASUP(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("disableASUP",
                controller, use422Error, req, null);
    }

    @POST
    @ApiOperation(value = "This procedure returns information on the connections established to a remote array for an existing AsyncMirrorGroup. This will return connection information for both controllers.", code = 200, response = ScsiRemoteConnectionsReturned.class, tags = "G", nickname = "symbol_getAsyncMirrorGroupRemoteConnections", notes = "Documented return codes: ok, notImplemented. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getAsyncMirrorGroupRemoteConnections")
    public Response handlePostForgetAsyncMirrorGroupRemoteConnections(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "") String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // Unlike getRemoteConnections, the operation text says this returns connection data for
        // both controllers, so one call covers the pair.
        return handlePost(
                "getAsyncMirrorGroupRemoteConnections", controller,
                use422Error, req, payload);
    }

    /**
     * The AsyncMirrorSyncStatisticsRequestDescriptor body names the mirror members to report on;
     * the reply is AsyncMirrorSyncStatisticsListReturned.
     */
    @POST
    @ApiOperation(value = "This procedure will return synchronization time statistics for a list of mirror members.", code = 200, response = AsyncMirrorSyncStatisticsListReturned.class, tags = "G", nickname = "symbol_getAsyncMirrorSyncStatistics", notes = "Documented return codes: ok, notImplemented. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getAsyncMirrorSyncStatistics")
    public Response handlePostForgetAsyncMirrorSyncStatistics(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "") AsyncMirrorSyncStatisticsRequestDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost(
                "getAsyncMirrorSyncStatistics", controller, use422Error, req,
                payload);
    }

    /**
     * The InitiatorTargetInitialProperties body is forwarded as the probe parameters; the reply is
     * ScsiRemoteConnectionsReturned, the same type getAsyncMirrorGroupRemoteConnections returns.
     */
    @POST
    @ApiOperation(value = "This procedure returns information on the available connections between two arrays. This can be used prior to creation of an AsyncMirrorGroup to determine if there are wiring or other connection configuration issues between the two arrays. A call to this procedure acts like a ping test between the arrays and returns back information on the connections that succeed. This must be issued to each controller independently and should be called in fibre channel environments after activation of fibre channel remote mirroring.", code = 200, response = ScsiRemoteConnectionsReturned.class, tags = "G", nickname = "symbol_getRemoteConnections", notes = "Documented return codes: ok, notImplemented. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message= "StorageDevice not found"), 
    		@ApiResponse(code = 424, message = "StorageDevice offline") })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getRemoteConnections")
    public Response handlePostForgetRemoteConnections(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "") InitiatorTargetInitialProperties payload) throws Exception {
        // The operation text says this must be issued to each controller on its own, so the
        // controller query parameter decides which side is probed. A caller that needs both sides
        // sends one request with controller=a and another with controller=b.
        setDevice(arrayIdOrWwn);
        return handlePost(
                "getRemoteConnections", controller, use422Error, req,
                payload);
    }
}
