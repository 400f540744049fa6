package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.DriveChannelList;
import devmgr.api.symbol.DriveChannelStateDescriptor;
import devmgr.api.symbol.DriveFirmwareChunkDescriptor;
import devmgr.api.symbol.DriveFirmwareStatus;
import devmgr.api.symbol.MgmtClientRecordWriteDescriptor;
import devmgr.api.symbol.ParityScanResponse;
import devmgr.api.symbol.RecoverVolumeDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.VolumeAttributeUpdateDescriptor;
import devmgr.api.symbol.VolumeScanDescriptor;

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
 * Each SYMbol procedure is exposed as its own sub-path under storage-systems/{system-id}/symbol/.
 * Every handler takes the same two steps: it binds the target array from the path, then passes the
 * procedure name, controller choice, error-mode flag, request and optional payload to handlePost.
 * Each handler's path segment is the same string it passes as the procedure name. Renaming one
 * without the other makes the REST path and the tunnelled procedure differ.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value="symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
    /**
     * The JAX-RS runtime injects the servlet request here. Every handler passes it unchanged to
     * handlePost, and no handler reads it directly.
     */
    @Context HttpServletRequest req;
    /** 
     * Procedure: sendDriveFirmware 
     * 
     * This procedure sends chunks to the parallel drive firmware download process.
     */
    @POST
    @ApiOperation (value = "This procedure sends chunks to the parallel drive firmware download process.", 
            notes = "Documented return codes: ok, error, illegalParam, noHeap, invalidRequest, invalidOffset, overrun, invalidChunksize, invalidSetid, validationError, controllerInServiceMode. ",
            response = ReturnCode.class,
            nickname = "symbol_sendDriveFirmware",
            tags = {  "S", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("sendDriveFirmware")
    public Response handlePostForsendDriveFirmware (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "This object contains information about the DriveFirmwareChunkDescriptor.") 
        DriveFirmwareChunkDescriptor payload)
     throws Exception {
        // The system-id path value, an array id or WWN, is bound before handlePost is called so
        // the procedure is routed to that array. Every handler in this class keeps this order, and
        // this call must stay ahead of handlePost.
        this.setDevice(arrayIdOrWwn);
        // The payload is the chunk descriptor from the request body. This is one step of the
        // parallel drive firmware download: updateDriveFirmware starts the drive download stage
        // and stopDriveFirmwareDownload stops the process.
        return (this.handlePost ("sendDriveFirmware", controller, use422Error, req, payload));
    }
    /** 
     * Procedure: updateDriveFirmware 
     * 
     * This procedure starts the drive download stage of the parallel drive firmware download process.
     *
     */
    @POST
    @ApiOperation (value = "This procedure starts the drive download stage of the parallel drive firmware download process.", 
            notes = "Documented return codes: ok, error, illegalParam, invalidRequest. ",
            response = ReturnCode.class,
            nickname = "symbol_updateDriveFirmware",
            tags = {  "U", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("updateDriveFirmware")
    public Response handlePostForupdateDriveFirmware (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // updateDriveFirmware takes no argument, so null is sent as the payload. This method
        // declares no entity parameter, so any request body is ignored.
        return (this.handlePost ("updateDriveFirmware", controller, use422Error, req, null));
    }
    /** 
     * Procedure: stopDriveFirmwareDownload 
     * 
     * This procedure stops the parallel drive firmware download process.
     *
     */
    @POST
    @ApiOperation (value = "This procedure stops the parallel drive firmware download process.", 
            notes = "Documented return codes: ok, error, illegalParam, tryAlternate, invalidRequest. ",
            response = ReturnCode.class,
            nickname = "symbol_stopDriveFirmwareDownload",
            tags = {  "S", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("stopDriveFirmwareDownload")
    public Response handlePostForstopDriveFirmwareDownload (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // As with updateDriveFirmware, there is no body and the payload is null.
        return (this.handlePost ("stopDriveFirmwareDownload", controller, use422Error, req, null));
    }
    /** 
     * Procedure: getDriveFirmwareDownloadProgress 
     * 
     * This procedure gets the progress of the firmware download.
     *
     */
    @GET
    @ApiOperation (value = "This procedure gets the progress of the firmware download.", 
            response = DriveFirmwareStatus.class,
            hidden = true,
            tags = {  "G", })
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("getDriveFirmwareDownloadProgress")
    public Response handleGetForgetDriveFirmwareDownloadProgress (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn)
     throws Exception {
        // This GET handler is hidden from the generated API docs but behaves exactly like the POST
        // handler below it. It also calls handlePost with the same procedure name and a null
        // payload. JAX-RS chooses between the two only by HTTP method, because both map to the
        // same path.
        this.setDevice(arrayIdOrWwn);
        return (this.handlePost ("getDriveFirmwareDownloadProgress", controller, use422Error, req, null));
    }

    /**
     * This is the documented POST form of getDriveFirmwareDownloadProgress, and it shares its path
     * with the hidden GET above. A change to either handler should be made to both so the two HTTP
     * methods keep returning the same result.
     */
    @POST
    @ApiOperation (value = "This procedure gets the progress of the firmware download.", 
            notes = "Documented return codes: ok, error, illegalParam, noHeap, tryAlternate, invalidRequest, cacheSyncFailure, downloadInProgress, missingData, quiescenceFailed, allFailed, partialOk. ",
            response = DriveFirmwareStatus.class,
            nickname = "symbol_getDriveFirmwareDownloadProgress",
            tags = {  "G", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("getDriveFirmwareDownloadProgress")
    public Response handlePostForgetDriveFirmwareDownloadProgress (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // This procedure takes no argument, so the payload is null. The response type is
        // DriveFirmwareStatus.
        return (this.handlePost ("getDriveFirmwareDownloadProgress", controller, use422Error, req, null));
    }

    /** 
     * Procedure: recoverVolume 
     * 
     * This procedure creates a volume using the parameters of a volume that previously existed.
     * Since no data or parity initialization is performed on the volume, the prior data is preserved resulting 
     * in a volume that is identical to the previous volume.
     *
     */
    @POST
    @ApiOperation (value = "This procedure creates a volume using the parameters of a volume that previously existed. "
            + "Since no data or parity initialization is performed on the volume, the prior data is preserved resulting "
            + "in a volume that is identical to the previous volume.", 
            notes = "Documented return codes: maxVolumesExceeded, raid6FeatureUnsupported, raid6FeatureDisabled. ",
            response = ReturnCode.class,
            nickname = "symbol_recoverVolume",
            tags = {  "R", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("recoverVolume")
    public Response handlePostForrecoverVolume (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "This object contains information on how a recovered volume is to be created.") RecoverVolumeDescriptor payload)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // recoverVolume performs no data or parity initialization, so the descriptor has to
        // describe the volume that previously existed for the prior data to line up. This handler
        // forwards it without checking it.
        return (this.handlePost ("recoverVolume", controller, use422Error, req, payload));
    }

    /** 
     * Procedure: setDriveChannelState 
     * 
     * This procedure sets the drive channel state to either degraded or optimal.
     *
     */
    @POST
    @ApiOperation (value = "This procedure sets the drive channel state to either degraded or optimal.", 
            notes = "Documented return codes: ok. ",
            response = ReturnCode.class,
            nickname = "symbol_setDriveChannelState",
            tags = {  "S", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("setDriveChannelState")
    public Response handlePostForsetDriveChannelState (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "This object contains information on how to request a drive channel state change from the array.") 
        DriveChannelStateDescriptor payload)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // The descriptor is forwarded as is, and the only documented return code is ok.
        return (this.handlePost ("setDriveChannelState", controller, use422Error, req, payload));
    }

    /** 
     * Procedure: getDriveChannelStatistics 
     * 
     * This procedure gets statistical information about all of the drive channels.
     *
     */
    @GET
    @ApiOperation (value = "This procedure gets statistical information about all of the drive channels.", 
            response = DriveChannelList.class,
                hidden = true,
            tags = {  "G", })
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("getDriveChannelStatistics")
    public Response handleGetForgetDriveChannelStatistics (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn)
     throws Exception {
        // This is a hidden GET alias for getDriveChannelStatistics. Like the POST handler below
        // it, it goes through handlePost with a null payload, so both HTTP methods return the same
        // DriveChannelList.
        this.setDevice(arrayIdOrWwn);
        return (this.handlePost ("getDriveChannelStatistics", controller, use422Error, req, null));
    }

    /**
     * This is the documented POST form of getDriveChannelStatistics. Keep it in step with the
     * hidden GET on the same path above, since both forward the same procedure.
     */
    @POST
    @ApiOperation (value = "This procedure gets statistical information about all of the drive channels.", 
            notes = "Documented return codes: ok, error, noHeap. ",
            response = DriveChannelList.class,
            nickname = "symbol_getDriveChannelStatistics",
            tags = {  "G", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("getDriveChannelStatistics")
    public Response handlePostForgetDriveChannelStatistics (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        return (this.handlePost ("getDriveChannelStatistics", controller, use422Error, req, null));
    }

    /** 
     * Procedure: clearDriveChannelStatistics 
     * 
     * Clear the drive channel cumulative statistic information
     *
     */
    @POST
    @ApiOperation (value = "Clear the drive channel cumulative statistic information", 
            notes = "Documented return codes: ok, error. ",
            response = ReturnCode.class,
            nickname = "symbol_clearDriveChannelStatistics",
            tags = {  "C", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("clearDriveChannelStatistics")
    public Response handlePostForclearDriveChannelStatistics (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // This procedure takes no argument, so the payload is null. It clears the cumulative drive
        // channel statistics.
        return (this.handlePost ("clearDriveChannelStatistics", controller, use422Error, req, null));
    }
    /*-------------------------
     * consistency groups 
     *------------------------*/

    /** 
     * Procedure: suspendConsistencyGroup 
     * 
     * This procedure suspends the communications for all mirrors in a Write Consistency group with a specified group number.
     *
     */
    @POST
    @ApiOperation (value = "This procedure suspends the communications for all mirrors in a Write Consistency group with a specified group number.", 
            notes = "Documented return codes: ok, noHeap, internalError, iconFailure, rvmQuiescenceInProgress, legacyRvmAsyncModeUnsupported. ",
            response = ReturnCode.class,
            nickname = "symbol_suspendConsistencyGroup",
            tags = {  "S", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("suspendConsistencyGroup")
    public Response handlePostForsuspendConsistencyGroup (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "This object contains information about the write consistency group object.") 
        String payload)
     throws Exception {
        // The body is taken as a plain String, not a typed descriptor, and passed to handlePost
        // untouched. Its content is the write consistency group the procedure suspends.
        this.setDevice(arrayIdOrWwn);
        return (this.handlePost ("suspendConsistencyGroup", controller, use422Error, req, payload));
    }
    /** 
     * Procedure: resumeConsistencyGroup 
     * 
     * This procedure resumes the communication for all mirrors in a Write Consistency group with a specified group number.
     *
     */
    @POST
    @ApiOperation (value = "This procedure resumes the communication for all mirrors in a Write Consistency group with a specified group number.", 
            notes = "Documented return codes: ok, noHeap, internalError, iconFailure, legacyRvmAsyncModeUnsupported. ",
            response = ReturnCode.class,
            nickname = "symbol_resumeConsistencyGroup",
            tags = {  "R", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("resumeConsistencyGroup")
    public Response handlePostForresumeConsistencyGroup (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "This object contains information about the write consistency group object.") 
        String payload)
     throws Exception {        this.setDevice(arrayIdOrWwn);
        // The device is bound by the setDevice call on the line above, which shares its line with
        // the throws clause. The order matches every other handler, so moving that call below this
        // return would mean it never runs.
        return (this.handlePost ("resumeConsistencyGroup", controller, use422Error, req, payload));
    }
    /*--------------------------------------
     * controller, media, and volume scans
     *--------------------------------------*/

    /** 
     * Procedure: setControllerServiceMode 
     * 
     * This procedure places a controller in Service Mode. It replaces the obsolete setControllerToPassive procedure. The command is serviced by the controller opposite to controllerRef.
     *
     */
    @POST
    @ApiOperation (value = "This procedure places a controller in Service Mode. It replaces the obsolete setControllerToPassive procedure. The command is serviced by the controller opposite to controllerRef.", 
            notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, modesenseError. ",
            response = ReturnCode.class,
            nickname = "symbol_setControllerServiceMode",
            tags = {  "S", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("setControllerServiceMode")
    public Response handlePostForsetControllerServiceMode (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "The value of the controller reference for the controller to be placed in service mode.") 
        String payload)
     throws Exception {
        // The payload is the controller reference string of the controller to be placed in service
        // mode. According to the description, the opposite controller services the command.
        this.setDevice(arrayIdOrWwn);
        return (this.handlePost ("setControllerServiceMode", controller, use422Error, req, payload));
    }
    /** 
     * Procedure: scanVolume 
     * 
     * This procedure causes a scan of the specified volume over the specified extent. The scan stops on any media or parity error encountered and reports the error. The procedure can also be used to repair media errors and parity errors.
     *
     */
    @POST
    @ApiOperation (value = "This procedure causes a scan of the specified volume over the specified extent. "
            + "The scan stops on any media or parity error encountered and reports the error. "
            + "The procedure can also be used to repair media errors and parity errors.", 
            notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, invalidVolumeref, volumeOffline, volumeNotOptimal, parityScanFailed, parityRepairFailed, mediaRepairFailed. ",
            response = ParityScanResponse.class,
            nickname = "symbol_scanVolume",
            tags = {  "S", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("scanVolume")
    public Response handlePostForscanVolume (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "A VolumeScanDescriptor that specifies the volume "
                + "and extent to be scanned and contains indicators to enable repairing of media "
                + "and parity errors.") 
        VolumeScanDescriptor payload)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // The VolumeScanDescriptor carries the volume, the extent and the flags that enable media
        // and parity repair. The scan stops at the first media or parity error, and the result is
        // returned as a ParityScanResponse.
        return (this.handlePost ("scanVolume", controller, use422Error, req, payload));
    }

    /** 
     * Procedure: updateVolumeAttribute 
     * 
     * This procedure changes the mgmtClientAttribute for a volume.
     *
     */
    @POST
    @ApiOperation (value = "This procedure changes the mgmtClientAttribute for a volume.", 
            notes = "Documented return codes: ok, noHeap, volumeNotExist, databaseError. ",
            response = ReturnCode.class,
            nickname = "symbol_updateVolumeAttribute",
            tags = {  "U", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("updateVolumeAttribute")
    public Response handlePostForupdateVolumeAttribute (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "The VolumeAttributeUpdateDescriptor object.") 
        VolumeAttributeUpdateDescriptor payload)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // The descriptor is forwarded unchanged. It names the volume whose mgmtClientAttribute is
        // changed.
        return (this.handlePost ("updateVolumeAttribute", controller, use422Error, req, payload));
    }
    /** 
     * Procedure: writeMgmtClientRecords 
     * 
     * This procedure saves a new value of the specified MgmtClientRecord.
     *
     */
    @POST
    @ApiOperation (value = "This procedure saves a new value of the specified MgmtClientRecord.", 
            notes = "Documented return codes: ok, noHeap, volumeNotExist, databaseError. ",
            response = ReturnCode.class,
            nickname = "symbol_writeMgmtClientRecords",
            tags = {  "W", })
    @ApiResponses (value = { 
        @ApiResponse (code = 404, message = "StorageDevice not found"),
        @ApiResponse (code = 424, message = "StorageDevice offline")
       })
    
    @Produces ("application/json")
    @Consumes ("application/json")
    @Path("writeMgmtClientRecords")
    public Response handlePostForwriteMgmtClientRecords (    
        @ApiParam (required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b")
        @QueryParam ("controller") 
        ControllerSelection controller,

        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status," +
                " otherwise, reflect a 200 response status" +
                " and allow the user to determine the success or failure", 
                required=false, defaultValue="true")
        @QueryParam("verboseErrorResponse") boolean use422Error,

        @ApiParam(required = true)
        @PathParam("system-id") 
        String arrayIdOrWwn,

        @ApiParam(required = true, value = "The MgmtClientRecordWriteDescriptor object.") 
        MgmtClientRecordWriteDescriptor payload)
     throws Exception {
        this.setDevice(arrayIdOrWwn);
        // The MgmtClientRecordWriteDescriptor names the record and its new value. The handler
        // forwards it as is.
        return (this.handlePost ("writeMgmtClientRecords", controller, use422Error, req, payload));
    }

}
