package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AlarmUpdateDescriptor;
import devmgr.api.symbol.ControllerRedundancyMode;
import devmgr.api.symbol.MgmtClientRecordDeleteDescriptor;
import devmgr.api.symbol.MgmtClientRecordReadDescriptor;
import devmgr.api.symbol.MgmtClientRecordReadResult;
import devmgr.api.symbol.MirrorVolumeList;
import devmgr.api.symbol.PRegistrationList;
import devmgr.api.symbol.RTRUpdateDescription;
import devmgr.api.symbol.RTRUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SocCommandDescriptor;
import devmgr.api.symbol.SocStatisticsReturned;
import devmgr.api.symbol.TrayUpdateDescriptor;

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

/*
 * Exposes REST endpoints that forward SYMbol requests for a storage system.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
    /**
     * JAX-RS fills this in for the current request. Every handler below passes it to handlePost
     * unchanged, and no method here reads it directly.
     */
    @Context
    HttpServletRequest req;
    
    /**
     * "This procedure reads a range of (i.e. one or more) MgmtClient Record objects."
     */
    @POST
    @ApiOperation(
            value = "This procedure reads a range of (i.e. one or more) MgmtClient Record objects.",
            code = 200,
            response = MgmtClientRecordReadResult.class,
            tags = { "R" },
            nickname = "symbol_readMgmtClientRecords",
            notes = "Documented return codes: ok. "
    )
    @ApiResponses({
        // The 404 and 424 entries only feed the Swagger description. This method sets no status
        // itself, so those outcomes can only come from setDevice or handlePost.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("readMgmtClientRecords")
    public Response handlePostForreadMgmtClientRecords(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "The MgmtClientRecordReadDescriptor value.",
                    required = true,
                    allowMultiple = false) MgmtClientRecordReadDescriptor payload) throws Exception {
        // handlePost takes no system id, so the device has to be selected here first. Moving this
        // call below handlePost would detach the forwarded request from the system named in the
        // path.
        setDevice(arrayIdOrWwn);
        
        // The procedure name is a literal that matches the @Path segment, and renaming one does
        // not rename the other. When the query parameters are absent, controller is null and
        // use422Error is false, because neither declares @DefaultValue; the Swagger defaultValue
        // text does not change what JAX-RS binds.
        return handlePost("readMgmtClientRecords", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure deletes a range of (i.e. one or more) specified MgmtCleintRecords."
     */
    @POST
    @ApiOperation(
            value = "This procedure deletes a range of (i.e. one or more) specified MgmtCleintRecords.",
            code = 200,
            response = ReturnCode.class,
            tags = { "D" },
            nickname = "symbol_deleteMgmtClientRecords",
            notes = "Documented return codes: ok, noHeap, volumeNotExist, databaseError. "
    )
    @ApiResponses({
        // As with every POST handler here, this only documents outcomes; no status is chosen in
        // the method body.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("deleteMgmtClientRecords")
    public Response handlePostFordeleteMgmtClientRecords(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "The MgmtClientRecordDeleteDescriptor value.",
                    required = true,
                    allowMultiple = false) MgmtClientRecordDeleteDescriptor payload) throws Exception {
        // The system id comes from the class-level path template, so it is present on every route
        // in this class and is never taken from the body.
        setDevice(arrayIdOrWwn);
        
        // The delete descriptor is forwarded exactly as deserialized, and the only processing in
        // this method is the device selection above.
        return handlePost("deleteMgmtClientRecords", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure suspends the communication between all mirrored pairs specified "
     * "in the MirrorVolumeList."
     */
    @POST
    @ApiOperation(
            value = "This procedure suspends the communication between all mirrored pairs specified in the MirrorVolumeList.",
            code = 200,
            response = ReturnCode.class,
            tags = { "S" },
            nickname = "symbol_suspendMirrorList",
            notes = "Documented return codes: ok, noHeap, internalError, iconFailure, rvmQuiescenceInProgress. "
    )
    @ApiResponses({
        // These entries document lookup and availability failures for the storage system, not
        // SYMbol return codes such as rvmQuiescenceInProgress, which are listed in the notes
        // instead.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("suspendMirrorList")
    public Response handlePostForsuspendMirrorList(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "This object contains information identifying the list of Mirror Volumes to suspend.",
                    required = true,
                    allowMultiple = false) MirrorVolumeList payload) throws Exception {
        // suspendMirrorList and resumeMirrorList take the same MirrorVolumeList body type, so one
        // payload shape serves both directions.
        setDevice(arrayIdOrWwn);
        
        // The choice between a 422 status and a 200 carrying the return code is left entirely to
        // handlePost through use422Error.
        return handlePost("suspendMirrorList", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure resumes the communication between all mirrored pairs specified "
     * "in the MirrorVolumeList."
     */
    @POST
    @ApiOperation(
            value = "This procedure resumes the communication between all mirrored pairs specified in the MirrorVolumeList.",
            code = 200,
            response = ReturnCode.class,
            tags = { "R" },
            nickname = "symbol_resumeMirrorList",
            notes = "Documented return codes: ok, noHeap, internalError, iconFailure. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("resumeMirrorList")
    public Response handlePostForresumeMirrorList(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "This object contains information identifying the list of mirrored pairs on which to perform the resume operation.",
                    required = true,
                    allowMultiple = false) MirrorVolumeList payload) throws Exception {
        // The device is selected before the resume is forwarded, in the same order as in the
        // suspend handler.
        setDevice(arrayIdOrWwn);
        
        // Only the procedure name differs from the suspend call; the arguments are passed in the
        // same order.
        return handlePost("resumeMirrorList", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure returns a list of persistent registrations on the array."
     */
    @GET
    @ApiOperation(
            value = "This procedure returns a list of persistent registrations on the array.",
            response = PRegistrationList.class,
            hidden = true,
            tags = { "G" }
    )
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getPRegistrations")
    public Response handleGetForgetPRegistrations(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // This GET shares its path with the POST handler below and is hidden from Swagger. It
        // declares no body parameter.
        setDevice(arrayIdOrWwn);
        
        // Even for GET the request goes through handlePost with a null payload, so both verbs
        // forward the same getPRegistrations procedure.
        return handlePost("getPRegistrations", controller, use422Error, req, null);
    }
    
    /**
     * "This procedure returns a list of persistent registrations on the array."
     */
    @POST
    @ApiOperation(
            value = "This procedure returns a list of persistent registrations on the array.",
            code = 200,
            response = PRegistrationList.class,
            tags = { "G" },
            nickname = "symbol_getPRegistrations",
            notes = "Documented return codes: ok. "
    )
    @ApiResponses({
        // The visible POST variant carries the documented responses, while the hidden GET above
        // declares none.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getPRegistrations")
    public Response handlePostForgetPRegistrations(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // Although this method consumes JSON, it binds no body, so any content sent with the
        // request is ignored here.
        setDevice(arrayIdOrWwn);
        
        // A null payload is forwarded, exactly as in the GET variant, because the procedure takes
        // no argument.
        return handlePost("getPRegistrations", controller, use422Error, req, null);
    }
    
    /**
     * "Updates the Tray ID of a tray."
     */
    @POST
    @ApiOperation(
            value = "Updates the Tray ID of a tray.",
            code = 200,
            response = ReturnCode.class,
            tags = { "U" },
            nickname = "symbol_updateTray",
            notes = "Documented return codes: ok, error, illegalParam, noHeap. "
    )
    @ApiResponses({
        // Tray updates report illegalParam as a SYMbol return code, so an invalid tray id does not
        // appear among these HTTP entries.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("updateTray")
    public Response handlePostForupdateTray(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "A reference to the physical tray and the ID value to set for the tray.",
                    required = true,
                    allowMultiple = false) TrayUpdateDescriptor payload) throws Exception {
        // The device is set before the tray descriptor is forwarded, because the descriptor itself
        // carries no system id.
        setDevice(arrayIdOrWwn);
        
        // The TrayUpdateDescriptor is passed through without validation in this method, and
        // rejection is left to the called procedure.
        return handlePost("updateTray", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure sets the allowed alarm controls."
     */
    @POST
    @ApiOperation(
            value = "This procedure sets the allowed alarm controls.",
            code = 200,
            response = ReturnCode.class,
            tags = { "S" },
            nickname = "symbol_setAlarm",
            notes = "Documented return codes: ok, error, illegalParam. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("setAlarm")
    public Response handlePostForsetAlarm(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "An AlarmUpdateDescriptor object that indicates the alarm to modify and the alarm control to activate.",
                    required = true,
                    allowMultiple = false) AlarmUpdateDescriptor payload) throws Exception {
        // The storage system is chosen from the path, not from the AlarmUpdateDescriptor.
        setDevice(arrayIdOrWwn);
        
        // The alarm descriptor is forwarded as-is, and illegalParam comes back through the return
        // code rather than from this method.
        return handlePost("setAlarm", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure executes the inter-controller discrete line diagnostics test."
     */
    @GET
    @ApiOperation(
            value = "This procedure executes the inter-controller discrete line diagnostics test.",
            response = ReturnCode.class,
            hidden = true,
            tags = { "I" }
    )
    @Produces("application/json")
    @Consumes("application/json")
    @Path("issueDiscreteLinesTest")
    public Response handleGetForissueDiscreteLinesTest(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // This is the hidden GET twin of the POST handler below, and it too takes no body.
        setDevice(arrayIdOrWwn);
        
        // A null payload is forwarded because the discrete line test takes no argument.
        return handlePost("issueDiscreteLinesTest", controller, use422Error, req, null);
    }
    
    /**
     * "This procedure executes the inter-controller discrete line diagnostics test."
     */
    @POST
    @ApiOperation(
            value = "This procedure executes the inter-controller discrete line diagnostics test.",
            code = 200,
            response = ReturnCode.class,
            tags = { "I" },
            nickname = "symbol_issueDiscreteLinesTest",
            notes = "Documented return codes: ok, error, dltNotCompleted. "
    )
    @ApiResponses({
        // The dltNotCompleted code from the notes reaches the client through handlePost, and this
        // list does not include it.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("issueDiscreteLinesTest")
    public Response handlePostForissueDiscreteLinesTest(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // The device is selected before the test is forwarded, so the controller query parameter
        // picks a controller within the system named in the path.
        setDevice(arrayIdOrWwn);
        
        // The POST variant forwards exactly what the GET variant does: the same name, a null
        // payload and the same flags.
        return handlePost("issueDiscreteLinesTest", controller, use422Error, req, null);
    }
    
    /**
     * "This procedure turns the Ready to Remove indicator light on or off or puts the "
     * "Ready to Remove indicator into automatic mode, for the component specified in "
     * "the RTRUpdateDescriptor. This procedure is deprecated. The requestRemoval "
     * "procedure should be used instead."
     */
    @POST
    @ApiOperation(
            value = "This procedure turns the Ready to Remove indicator light on or off or puts the Ready to Remove indicator into automatic mode, for the component specified in the RTRUpdateDescriptor. This procedure is deprecated. The requestRemoval procedure should be used instead.",
            code = 200,
            response = ReturnCode.class,
            tags = { "R" },
            nickname = "symbol_requestToRemove",
            notes = "Documented return codes: ok, error, illegalParam, downloadInProgress. "
    )
    @ApiResponses({
        // The documented statuses here match the requestRemoval handler, which forwards the same
        // kind of request under another name.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("requestToRemove")
    public Response handlePostForrequestToRemove(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "An RTRUpdateDescriptor object that indicates the component to modify and the control to execute.",
                    required = true,
                    allowMultiple = false) RTRUpdateDescriptor payload) throws Exception {
        // requestToRemove binds RTRUpdateDescriptor, while requestRemoval binds
        // RTRUpdateDescription. The two bodies are different types, and a payload built for one
        // endpoint is not bound as the other.
        setDevice(arrayIdOrWwn);
        
        // The deprecated procedure name is still forwarded as-is, and this method never redirects
        // the request to requestRemoval.
        return handlePost("requestToRemove", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure is used to enable and disable Simplex mode. "
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to enable and disable Simplex mode.",
            code = 200,
            response = ReturnCode.class,
            tags = { "S" },
            nickname = "symbol_setSimplexMode",
            notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, notImplemented, internalError, iconFailure, mirrorsPresent. "
    )
    @ApiResponses({
        // Return codes such as tryAlternate and mirrorsPresent come back through the response body
        // or a 422, not through these HTTP entries.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("setSimplexMode")
    public Response handlePostForsetSimplexMode(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "An enumeration object that describes the controller's redundancy mode. Use CTRL_REDUNDANCY_MODE_DUPLEX to set the redundancy mode to duplex and CTRL_REDUNDANCY_MODE_SIMPLEX to set the redundancy mode to simplex.",
                    required = true,
                    allowMultiple = false) ControllerRedundancyMode payload) throws Exception {
        // The body binds to a single ControllerRedundancyMode enum constant, not an object, so the
        // JSON must name one of its constants.
        setDevice(arrayIdOrWwn);
        
        // The chosen controller is passed along with the mode, and any handling of tryAlternate is
        // left to the caller.
        return handlePost("setSimplexMode", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure returns a list of the persistent registrations for the specified "
     * "volume."
     */
    @POST
    @ApiOperation(
            value = "This procedure returns a list of the persistent registrations for the specified volume.",
            code = 200,
            response = PRegistrationList.class,
            tags = { "G" },
            nickname = "symbol_getPRegistrationsForVolume",
            notes = "Documented return codes: ok. "
    )
    @ApiResponses({
        // These entries apply whether or not the referenced volume exists, since a missing volume
        // is not looked up in this method.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getPRegistrationsForVolume")
    public Response handlePostForgetPRegistrationsForVolume(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "The AbstractVolRef object for the specific volume.",
                    required = true,
                    allowMultiple = false) String payload) throws Exception {
        // The volume reference arrives as the raw request body bound to a String, not as a parsed
        // bean.
        setDevice(arrayIdOrWwn);
        
        // The String is forwarded unchanged, so the client must already send it in the form the
        // procedure expects.
        return handlePost("getPRegistrationsForVolume", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure turns the Ready to Remove indicator light on or off or puts the "
     * "Ready to Remove indicator into automatic mode, for the component specified in "
     * "the RTRUpdateDescriptor."
     */
    @POST
    @ApiOperation(
            value = "This procedure turns the Ready to Remove indicator light on or off or puts the Ready to Remove indicator into automatic mode, for the component specified in the RTRUpdateDescriptor.",
            code = 200,
            response = ReturnCode.class,
            tags = { "R" },
            nickname = "symbol_requestRemoval",
            notes = "Documented return codes: ok, error, illegalParam, downloadInProgress. "
    )
    @ApiResponses({
        // The responses mirror those of requestToRemove, including downloadInProgress in the
        // notes.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("requestRemoval")
    public Response handlePostForrequestRemoval(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "An RTRUpdateDescription object that indicates the component to modify and the control to execute.",
                    required = true,
                    allowMultiple = false) RTRUpdateDescription payload) throws Exception {
        // The device is set first, because the RTRUpdateDescription identifies only a component,
        // not the storage system.
        setDevice(arrayIdOrWwn);
        
        // This forwards requestRemoval, the procedure named as the replacement in the
        // requestToRemove description.
        return handlePost("requestRemoval", controller, use422Error, req, payload);
    }
    
    /**
     * "This procedure returns SOC error statistics."
     */
    @POST
    @ApiOperation(
            value = "This procedure returns SOC error statistics.",
            code = 200,
            response = SocStatisticsReturned.class,
            tags = { "G" },
            nickname = "symbol_getSocErrorStatistics",
            notes = "Documented return codes: ok. "
    )
    @ApiResponses({
        // A SOC statistics read reports only the ok code, so failures reach the client as these
        // HTTP statuses or through handlePost.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("getSocErrorStatistics")
    public Response handlePostForgetSocErrorStatistics(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "A SOC command descriptor that indicates the devices for which statistics should be returned.",
                    required = true,
                    allowMultiple = false) SocCommandDescriptor payload) throws Exception {
        // The device is selected before the SOC descriptor is forwarded.
        setDevice(arrayIdOrWwn);
        
        // The SocCommandDescriptor is passed through, and the statistics come back as the
        // procedure's result rather than being assembled here.
        return handlePost("getSocErrorStatistics", controller, use422Error, req, payload);
    }
    
    /**
     * "Set SOC error statistics baseline information"
     */
    @POST
    @ApiOperation(
            value = "Set SOC error statistics baseline information",
            code = 200,
            response = ReturnCode.class,
            tags = { "C" },
            nickname = "symbol_clearSocErrorStatistics",
            notes = "Documented return codes: ok, tryAlternate. "
    )
    @ApiResponses({
        // The documented tryAlternate code lets the client retry on the other controller by using
        // the controller query parameter.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces("application/json")
    @Consumes("application/json")
    @Path("clearSocErrorStatistics")
    public Response handlePostForclearSocErrorStatistics(
            @ApiParam(
                    value = "Controller selection",
                    defaultValue = "auto",
                    required = false,
                    allowableValues = "auto,a,b",
                    allowMultiple = false) @QueryParam("controller") ControllerSelection controller,
            @ApiParam(
                    value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true",
                    allowMultiple = false) @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(
                    value = "",
                    required = true,
                    allowMultiple = false) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(
                    value = "A reference to the controller for which statistics are to be cleared on all accessible SOC devices.",
                    required = true,
                    allowMultiple = false) String payload) throws Exception {
        // The controller reference is bound from the raw body as a String, like the volume
        // reference in getPRegistrationsForVolume.
        setDevice(arrayIdOrWwn);
        
        // The body is forwarded unchanged, and the controller query parameter is passed separately
        // from the controller reference in the body.
        return handlePost("clearSocErrorStatistics", controller, use422Error, req, payload);
    }
    
}
