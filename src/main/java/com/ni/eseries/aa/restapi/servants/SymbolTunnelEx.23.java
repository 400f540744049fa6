package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.DriveTemperatureReturned;
import devmgr.api.symbol.IscsiCableDiagnosticsDescriptor;
import devmgr.api.symbol.IscsiCableDiagnosticsReturn;
import devmgr.api.symbol.PSUFirmwareUpdateDescriptor;
import devmgr.api.symbol.PSUFirmwareUpdateStatus;
import devmgr.api.symbol.ReserveSupportDataReturned;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRefList;
import devmgr.api.symbol.ScheduleCreationDescriptorList;
import devmgr.api.symbol.ScheduleRefList;
import devmgr.api.symbol.ScheduleUpdateDescriptorList;
import devmgr.api.symbol.TrayTemperatureReturned;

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
 * REST resource that tunnels SYMbol procedures to a storage system. Among its
 * endpoints are snapshot rollback resumption, schedule lists, iSCSI and
 * PSU firmware operations, temperature queries, and support data reservation.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel
{
    /**
     * The container injects the request being served. Every handler passes it to handlePost
     * together with the procedure name, the controller choice and the error flag.
     */
    @Context
    HttpServletRequest req;
    
    // ## symbol : resumeSnapshotRollback
    
    @POST
    @ApiOperation(
        value = "This procedure is used to resume suspended snapshot rollback operations.", 
        code = 200, 
        response = ReturnCode.class, 
        tags = "R", 
        nickname="symbol_resumeSnapshotRollback", 
        notes="Documented return codes: ok, rollbackStartFailure. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("resumeSnapshotRollback") 
    public Response handlePostForresumeSnapshotRollback(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn, 

        @ApiParam(required = true, value="A reference to the snapshot for which to resume the snapshot rollback operation.") 
        String payload
    ) throws Exception 
    {
        // setDevice must run before handlePost, because handlePost is never given the system id.
        // The target storage system reaches the call only through this step, so dropping or
        // reordering it would leave the path's system-id unused.
        setDevice(arrayIdOrWwn);
        
        // Unlike the other handlers, this body is bound as a plain String and forwarded unchanged.
        // The snapshot reference is not parsed into a bean here, so any format check happens past
        // this point.
        return handlePost("resumeSnapshotRollback", controller, use422Error, req, payload);
    }
    
    // ## symbol : createScheduleList
    
    @POST
    @ApiOperation(
        value = "This procedure is used to create a list of schedules.", 
        code = 200, 
        response = ReturnCodeWithRefList.class, 
        tags = "C", 
        nickname="symbol_createScheduleList", 
        notes="Documented return codes: ok. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("createScheduleList") 
    public Response handlePostForcreateScheduleList(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn, 

        @ApiParam(required = true, value="A list of schedule creation descriptors.") 
        ScheduleCreationDescriptorList payload
    ) throws Exception 
    {
        // Select the storage system from the path first. handlePost has no other way to learn
        // which system to address.
        setDevice(arrayIdOrWwn);
        
        // The procedure name string is the same as the @Path segment and the nickname suffix, so
        // renaming one means renaming all three. The creation descriptor list is forwarded as the
        // procedure argument.
        return handlePost("createScheduleList", controller, use422Error, req, payload);
    }
    
    // ## symbol : modifyScheduleList
    
    @POST
    @ApiOperation(
        value = "This procedure is used to modify a list of schedules.", 
        code = 200, 
        response = ReturnCode.class, 
        tags = "M", 
        nickname="symbol_modifyScheduleList", 
        notes="Documented return codes: ok. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("modifyScheduleList") 
    public Response handlePostFormodifyScheduleList(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn, 

        @ApiParam(required = true, value="A list of schedule update descriptors.") 
        ScheduleUpdateDescriptorList payload
    ) throws Exception 
    {
        // Same ordering as the other handlers: bind the device, then tunnel.
        setDevice(arrayIdOrWwn);
        
        // use422Error is passed through untouched. The choice between a 422 status and a 200
        // status that carries the return code is made inside handlePost, not here.
        return handlePost("modifyScheduleList", controller, use422Error, req, payload);
    }
    
    // ## symbol : deleteScheduleList
    
    @POST
    @ApiOperation(
        value = "This procedure will delete a list of schedules.", 
        code = 200, 
        response = ReturnCode.class, 
        tags = "D", 
        nickname="symbol_deleteScheduleList", 
        notes="Documented return codes: ok. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("deleteScheduleList") 
    public Response handlePostFordeleteScheduleList(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn, 

        @ApiParam(required = true, value="A list of schedule references.") 
        ScheduleRefList payload
    ) throws Exception 
    {
        // Device selection comes first, as in every handler of this class.
        setDevice(arrayIdOrWwn);
        
        // The body is a list of schedule references rather than full descriptors. It is forwarded
        // as-is to deleteScheduleList.
        return handlePost("deleteScheduleList", controller, use422Error, req, payload);
    }
    
    // ## symbol : getIscsiCopperCableDiagnostics
    
    @POST
    @ApiOperation(
        value = "This procedure will perform diagnostic tests on all channels of a given iSCSI HIC. These diagnostics are dependent on the PHY used on a particular HIC, so they may not be available on all ports of the controller.", 
        code = 200, 
        response = IscsiCableDiagnosticsReturn.class, 
        tags = "G", 
        nickname="symbol_getIscsiCopperCableDiagnostics", 
        notes="Documented return codes: ok. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getIscsiCopperCableDiagnostics") 
    public Response handlePostForgetIscsiCopperCableDiagnostics(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn, 

        @ApiParam(required = true, value="Information used to start iSCSI cable diagnostics.") 
        IscsiCableDiagnosticsDescriptor payload
    ) throws Exception 
    {
        // Bind the storage system before the diagnostic request is tunnelled to it.
        setDevice(arrayIdOrWwn);
        
        // This is routed as POST even though the procedure name starts with "get", because the
        // procedure needs a descriptor body. There is no hidden GET twin for it, unlike the
        // argument-less getters below.
        return handlePost("getIscsiCopperCableDiagnostics", controller, use422Error, req, payload);
    }
    
    // ## symbol : updatePSUFirmware
    
    @POST
    @ApiOperation(
        value = "This procedure is used to update the firmware on one or more power supplies.", 
        code = 200, 
        response = ReturnCode.class, 
        tags = "U", 
        nickname="symbol_updatePSUFirmware", 
        notes="Documented return codes: ok, psuFirmwareDownloadFailed, psuFirmwareUpdateMfgDeviceCodeMismatch, psuFirmwareUpdateNotAllRedundant, psuFirmwareUpdateNotAllOptimal. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("updatePSUFirmware") 
    public Response handlePostForupdatePSUFirmware(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn, 

        @ApiParam(required = true, value="A PSUFirmwareUpdateDescriptor object that contains all the attributes required to update the firmware on the power supplies.") 
        PSUFirmwareUpdateDescriptor payload
    ) throws Exception 
    {
        // Device selection must precede the firmware update call.
        setDevice(arrayIdOrWwn);
        
        // The descriptor travels as the single procedure argument. The failure codes listed in the
        // notes come back through handlePost rather than being raised here.
        return handlePost("updatePSUFirmware", controller, use422Error, req, payload);
    }
    
    // ## symbol : getPSUFirmwareUpdateProgress
    
    @GET
    @ApiOperation(
        value = "This procedure is used to check the progress of a power supply firmware update operation.", 
        response = PSUFirmwareUpdateStatus.class, 
        hidden = true,
        tags = "G"
    )
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getPSUFirmwareUpdateProgress") 
    public Response handleGetForgetPSUFirmwareUpdateProgress(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn
        
    ) throws Exception 
    {
        // This hidden GET route and the documented POST route below share one procedure. Both bind
        // the device the same way.
        setDevice(arrayIdOrWwn);
        
        // The procedure takes no argument, so null is passed in place of a body. The method name
        // handlePost is used for GET requests too.
        return handlePost("getPSUFirmwareUpdateProgress", controller, use422Error, req, null);
    }
    
    /**
     * This is the documented twin of the hidden GET above: same path, same procedure name, same
     * null argument. Keep the two in step when either changes.
     */
    @POST
    @ApiOperation(
        value = "This procedure is used to check the progress of a power supply firmware update operation.", 
        code = 200, 
        response = PSUFirmwareUpdateStatus.class, 
        tags = "G", 
        nickname="symbol_getPSUFirmwareUpdateProgress", 
        notes="Documented return codes: ok. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getPSUFirmwareUpdateProgress") 
    public Response handlePostForgetPSUFirmwareUpdateProgress(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn
        
    ) throws Exception 
    {
        // As in the GET twin, the device is bound before the tunnelled call.
        setDevice(arrayIdOrWwn);
        
        // No body is read on this POST. null stands for the missing argument, exactly as on the
        // GET route.
        return handlePost("getPSUFirmwareUpdateProgress", controller, use422Error, req, null);
    }
    
    // ## symbol : getEnclosureTemperatures
    
    @GET
    @ApiOperation(
        value = "This procedure retrieves temperature data for each thermal sensor in each enclosure in the storage array.", 
        response = TrayTemperatureReturned.class, 
        hidden = true,
        tags = "G"
    )
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getEnclosureTemperatures") 
    public Response handleGetForgetEnclosureTemperatures(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn
        
    ) throws Exception 
    {
        // This hidden GET mirrors the POST below. Bind the device first.
        setDevice(arrayIdOrWwn);
        
        // The temperature query has no input, so the argument is null.
        return handlePost("getEnclosureTemperatures", controller, use422Error, req, null);
    }
    
    /**
     * This is the documented POST form of getEnclosureTemperatures. It must stay identical to the
     * hidden GET in path and procedure name.
     */
    @POST
    @ApiOperation(
        value = "This procedure retrieves temperature data for each thermal sensor in each enclosure in the storage array.", 
        code = 200, 
        response = TrayTemperatureReturned.class, 
        tags = "G", 
        nickname="symbol_getEnclosureTemperatures", 
        notes="Documented return codes: ok. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getEnclosureTemperatures") 
    public Response handlePostForgetEnclosureTemperatures(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn
        
    ) throws Exception 
    {
        // The system-id from the path selects which array's enclosures are read.
        setDevice(arrayIdOrWwn);
        
        // null argument, matching the GET route for this procedure.
        return handlePost("getEnclosureTemperatures", controller, use422Error, req, null);
    }
    
    // ## symbol : getDriveTemperatures
    
    @GET
    @ApiOperation(
        value = "This procedure retrieves temperature data for drives in the storage array.", 
        response = DriveTemperatureReturned.class, 
        hidden = true,
        tags = "G"
    )
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getDriveTemperatures") 
    public Response handleGetForgetDriveTemperatures(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn
        
    ) throws Exception 
    {
        // This hidden GET route shares its procedure with the POST below. The device is selected
        // before the call.
        setDevice(arrayIdOrWwn);
        
        // getDriveTemperatures takes no argument, so null is forwarded.
        return handlePost("getDriveTemperatures", controller, use422Error, req, null);
    }
    
    /**
     * This is the documented POST twin of getDriveTemperatures. The path and procedure string must
     * match the GET route.
     */
    @POST
    @ApiOperation(
        value = "This procedure retrieves temperature data for drives in the storage array.", 
        code = 200, 
        response = DriveTemperatureReturned.class, 
        tags = "G", 
        nickname="symbol_getDriveTemperatures", 
        notes="Documented return codes: ok. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getDriveTemperatures") 
    public Response handlePostForgetDriveTemperatures(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn
        
    ) throws Exception 
    {
        // Bind the device from the path before querying drive temperatures.
        setDevice(arrayIdOrWwn);
        
        // Same null argument as the GET route.
        return handlePost("getDriveTemperatures", controller, use422Error, req, null);
    }
    
    // ## symbol : setDriveTemperaturePollingInterval
    
    @POST
    @ApiOperation(
        value = "This procedure set the interval in minutes between automatic polls of drive temperatures. For interval > 0, automatic polling is enabled at the specified interval. For interval == 0, automatic polling is disabled. Each polling event will update the driveTemperature field in each Drive structure in the ObjectBundle.", 
        code = 200, 
        response = ReturnCode.class, 
        tags = "S", 
        nickname="symbol_setDriveTemperaturePollingInterval", 
        notes="Documented return codes: ok. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("setDriveTemperaturePollingInterval") 
    public Response handlePostForsetDriveTemperaturePollingInterval(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn, 

        @ApiParam(required = true, value="Polling interval in minutes.") 
        int payload
    ) throws Exception 
    {
        // The device must be selected before the interval is sent, or the setting has no target
        // system.
        setDevice(arrayIdOrWwn);
        
        // The body is a bare JSON integer in minutes. For example, a body of 15 polls every
        // fifteen minutes, and a body of 0 turns automatic polling off.
        return handlePost("setDriveTemperaturePollingInterval", controller, use422Error, req, payload);
    }
    
    // ## symbol : reserveSupportData
    
    @GET
    @ApiOperation(
        value = "This procedure attempts to acquire the Customer Support Bundle lock. If the lock is successfully acquired the procedure returns success and the lock key. If another client owns the lock a failure indication is returned along with an integer indicating the suggested number of seconds to wait before retrying the reservation.", 
        response = ReserveSupportDataReturned.class, 
        hidden = true,
        tags = "R"
    )
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("reserveSupportData") 
    public Response handleGetForreserveSupportData(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn
        
    ) throws Exception 
    {
        // A GET on this path still tries to take the support data lock. It is not read-only,
        // despite the verb.
        setDevice(arrayIdOrWwn);
        
        // No argument is sent. The lock key, or the suggested wait in seconds, comes back in the
        // ReserveSupportDataReturned result.
        return handlePost("reserveSupportData", controller, use422Error, req, null);
    }
    
    /**
     * This is the documented POST form of reserveSupportData. It reaches the same procedure as the
     * hidden GET above, so either route can take the lock.
     */
    @POST
    @ApiOperation(
        value = "This procedure attempts to acquire the Customer Support Bundle lock. If the lock is successfully acquired the procedure returns success and the lock key. If another client owns the lock a failure indication is returned along with an integer indicating the suggested number of seconds to wait before retrying the reservation.", 
        code = 200, 
        response = ReserveSupportDataReturned.class, 
        tags = "R", 
        nickname="symbol_reserveSupportData", 
        notes="Documented return codes: ok, csbReserveFailed. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("reserveSupportData") 
    public Response handlePostForreserveSupportData(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn
        
    ) throws Exception 
    {
        // Bind the device first. The lock belongs to the storage system selected here.
        setDevice(arrayIdOrWwn);
        
        // A caller that gets csbReserveFailed should wait the returned number of seconds before
        // calling again.
        return handlePost("reserveSupportData", controller, use422Error, req, null);
    }
    
    // ## symbol : releaseSupportData
    
    @POST
    @ApiOperation(
        value = "This procedure attempts to release a previously acquired Customer Support Bundle (CSB) lock once the CSB retrieval is complete. If the provided lock key matches the current value of the lock, the lock is released and the procedure returns success. If the lock key does not match the current value of the lock or if the lock is not active, the procedure returns an error.", 
        code = 200, 
        response = ReturnCode.class, 
        tags = "R", 
        nickname="symbol_releaseSupportData", 
        notes="Documented return codes: ok, csbReleaseFailedNoLock, csbReleaseFailedInvalidKey. "
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("releaseSupportData") 
    public Response handlePostForreleaseSupportData(
        @ApiParam(required = false, defaultValue="auto", value="Controller selection", allowableValues="auto,a,b") 
        @QueryParam("controller") ControllerSelection controller,
        
        @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
        @QueryParam("verboseErrorResponse") boolean use422Error,
        
        @ApiParam(required=true)
        @PathParam("system-id") String arrayIdOrWwn, 

        @ApiParam(required = true, value="The key returned by reserveSupportData.") 
        int payload
    ) throws Exception 
    {
        // Release must target the same storage system that granted the lock, so the system-id here
        // must match the one used for reserveSupportData.
        setDevice(arrayIdOrWwn);
        
        // The body is the integer key returned by reserveSupportData, sent back unchanged. For
        // example, if the reservation returned key 42, the release body is 42. A different value
        // yields csbReleaseFailedInvalidKey, and releasing with no active lock yields
        // csbReleaseFailedNoLock.
        return handlePost("releaseSupportData", controller, use422Error, req, payload);
    }
}
