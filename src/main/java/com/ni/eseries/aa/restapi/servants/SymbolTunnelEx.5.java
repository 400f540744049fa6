package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.LUNMappings;
import devmgr.api.symbol.MelEntryList;
import devmgr.api.symbol.MelExtent;
import devmgr.api.symbol.NVSRAMRegionId;
import devmgr.api.symbol.NVSRAMRegionList;
import devmgr.api.symbol.NVSRAMUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;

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
 * REST resource that forwards SYMbol requests for a storage array.
 * Each endpoint selects the device, then delegates to handlePost.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * JAX-RS injects the current request, which is passed unchanged to handlePost on every call.
     * Apart from the explicit arguments, it is the only request context the shared handler
     * receives.
     */
    @Context HttpServletRequest req;

    /**
     * This resets the whole array configuration. It takes no argument, and this endpoint adds no
     * confirmation step, so a single POST triggers it.
     */
    @POST
    @ApiOperation(value = "Causes the entire configuration of the storage array to be cleared to an initial state.", code = 200, response = ReturnCode.class, tags = { "C", }, nickname = "symbol_clearSAConfiguration", notes = "Documented return codes: ok, error, volumeReconfiguring, tryAlternate, controllerInServiceMode. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("clearSAConfiguration")
    public Response handlePostForclearSAConfiguration(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn
    ) throws Exception {
            // This must run before handlePost. handlePost gets no array identifier of its own, so
            // it acts on whatever device this call selected.
            setDevice(arrayIdOrWwn);
            // Procedures that take no argument forward a null payload rather than an empty object.
            Object payload = null;
                // The procedure name string is the only thing that tells one endpoint from another
                // once control reaches handlePost. It has to match the SYMbol procedure this
                // endpoint is for.
                return handlePost("clearSAConfiguration", controller, use422Error, req, payload);
        }
        
    /**
     * This takes no argument, so the only inputs are the target array and the controller
     * selection.
     */
    @POST
    @ApiOperation(value = "Tells the controller to automatically configure the Storage Array.", code = 200, response = ReturnCode.class, tags = { "A", }, nickname = "symbol_autoSAConfiguration", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("autoSAConfiguration")
    public Response handlePostForautoSAConfiguration(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            Object payload = null;
                return handlePost("autoSAConfiguration", controller, use422Error, req, payload);
        }
        
    /**
     * This hidden GET shares its path and procedure name with the POST below. It also goes through
     * handlePost, so both verbs send the same request to the array.
     */
    @GET
    @ApiOperation(value = "This procedure is used to determine the head and tail sequence numbers of entries in the storage array's Major Event Log. The client can use these values to manage controlled fetching of log entries.", response = MelExtent.class, hidden = true, tags = { "G", })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getMelExtent")
    public Response handleGetForgetMelExtent(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            Object payload = null;
                return handlePost("getMelExtent", controller, use422Error, req, payload);
        }
        
    /**
     * This returns the head and tail sequence numbers. They are the natural bounds for the
     * MelExtent sent to getMelEntries or getCriticalMelEntries.
     */
    @POST
    @ApiOperation(value = "This procedure is used to determine the head and tail sequence numbers of entries in the storage array's Major Event Log. The client can use these values to manage controlled fetching of log entries.", code = 200, response = MelExtent.class, tags = { "G", }, nickname = "symbol_getMelExtent", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getMelExtent")
    public Response handlePostForgetMelExtent(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            Object payload = null;
                return handlePost("getMelExtent", controller, use422Error, req, payload);
        }
        
    /**
     * The MelExtent range is inclusive at both ends. For example, first 100 and last 149 asks for
     * 50 entries. A span wider than MEL_MAX_XFER_COUNT must be split across several calls by the
     * client.
     */
    @POST
    @ApiOperation(value = "This procedure allows a client to fetch a set of entries from the storage array's Major Event Log for analysis or display. Note that the MEL_MAX_XFER_COUNT constant specifies that maximum number of entries that can be requested in one operation. If more entries are needed, the client must fetch them iteratively, ensuring that no single request exceeds the transfer limit.", code = 200, response = MelEntryList.class, tags = { "G", }, nickname = "symbol_getMelEntries", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getMelEntries")
    public Response handlePostForgetMelEntries(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="A MelExtent object that provides the sequence number of the first and last MEL entries to be retrieved. All entries between these two numbers (inclusive) will be transferred to the caller as a result of this operation.") MelExtent payload
    ) throws Exception {
            // The extent is forwarded as received. No range or size check happens here, so limits
            // are left to the array.
            setDevice(arrayIdOrWwn);
            
                return handlePost("getMelEntries", controller, use422Error, req, payload);
        }
        
    /**
     * Critical entries are fetched in pages of at most MEL_MAX_XFER_COUNT. If a reply holds
     * exactly that many, set the first sequence number to the highest one returned and call again.
     * Stop once a reply holds fewer than the limit. The next request starts at the last number
     * already seen, and the range is inclusive, so the caller must drop that duplicate entry.
     */
    @POST
    @ApiOperation(value = "This procedure allows a client to fetch a set of entries with a priority value of EVENT_PRIORITY_CRITICAL from the storage array's Major Event Log for analysis or display. If there are less critical MEL events than MEL_MAX_XFER_COUNT, all the critical events will be displayed on the first call. If the client receives a number of critical MEL events that is equal to MEL_MAX_XFER_COUNT, then the user must increment the first sequence number to be the highest sequence number in the list of entries returned and repeat the procedure. This process must be repeated until the number of entries returned is less than MEL_MAX_XFER_COUNT.", code = 200, response = MelEntryList.class, tags = { "G", }, nickname = "symbol_getCriticalMelEntries", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getCriticalMelEntries")
    public Response handlePostForgetCriticalMelEntries(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="A MelExtent object that provides the sequence number of the first and last MEL entries to be retrieved. All critical entries between these two numbers (inclusive) will be transferred to the caller as the result of the operation.") MelExtent payload
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            
                return handlePost("getCriticalMelEntries", controller, use422Error, req, payload);
        }
        
    /**
     * The data comes only from the controller this request reaches. To compare both controllers,
     * call once with controller=a and once with controller=b instead of auto.
     */
    @POST
    @ApiOperation(value = "This procedure allows a client to fetch the data that resides within a designated region of the controller's NVSRAM. Note that the NVSRAM data is obtained only from the controller to which this request is directed.", code = 200, response = NVSRAMRegionList.class, tags = { "G", }, nickname = "symbol_getControllerNVSRAM", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getControllerNVSRAM")
    public Response handlePostForgetControllerNVSRAM(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="An NVSRAMRegionId value that identifies the region whose data is to be retrieved. The caller is allowed to specify that all NVSRAM regions be obtained, if desired.") NVSRAMRegionId payload
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            
                return handlePost("getControllerNVSRAM", controller, use422Error, req, payload);
        }
        
    /**
     * The write lands only on the controller this request reaches. Keeping both controllers in
     * step takes one call with controller=a and one with controller=b.
     */
    @POST
    @ApiOperation(value = "This procedure is used to modify a portion of the controller's NVSRAM. Note that the NVSRAM data is changed only on the controller to which this request is directed.", code = 200, response = ReturnCode.class, tags = { "S", }, nickname = "symbol_setControllerNVSRAM", notes = "Documented return codes: ok, error, illegalParam, noHeap, nvramError, invalidRegionid. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("setControllerNVSRAM")
    public Response handlePostForsetControllerNVSRAM(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="An NVSRAMUpdateDescriptor object that specifies the region to be modified, the starting byte offset within the region, and the size and value of the new data to be stored into NVSRAM.") NVSRAMUpdateDescriptor payload
    ) throws Exception {
            // The update descriptor carries region, byte offset, size and data, and is forwarded
            // without validation. The documented illegalParam and invalidRegionid codes come back
            // from the array.
            setDevice(arrayIdOrWwn);
            
                return handlePost("setControllerNVSRAM", controller, use422Error, req, payload);
        }
        
    /**
     * This hidden GET shares its path and procedure name with the POST ping below. It forwards
     * exactly the same request to the array, so the two verbs cannot diverge.
     */
    @GET
    @ApiOperation(value = "This procedure simply verifies that the controller is responsive and is operating properly.", response = ReturnCode.class, hidden = true, tags = { "P", })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("pingController")
    public Response handleGetForpingController(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            Object payload = null;
                return handlePost("pingController", controller, use422Error, req, payload);
        }
        
    @POST
    @ApiOperation(value = "This procedure simply verifies that the controller is responsive and is operating properly.", code = 200, response = ReturnCode.class, tags = { "P", }, nickname = "symbol_pingController", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("pingController")
    public Response handlePostForpingController(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            Object payload = null;
                return handlePost("pingController", controller, use422Error, req, payload);
        }
        
    /**
     * This is deprecated in favour of scanVolume. Only one parity check may run per controller at
     * a time, and a second request is documented to return parityScanInProgress. Progress is read
     * through getParityCheckProgress with the same volume reference.
     */
    @POST
    @ApiOperation(value = "Initiates an explicit parity check operation. This is a background task that verifies the correctness of all parity/redundancy data for the volume. Only one such operation may be active at any time on a given controller. After initiating the operation with this procedure, the operation's progress can be checked via the getParityCheckProgress procedure. This procedure is deprecated. The scanVolume procedure should be used instead.", code = 200, response = ReturnCode.class, tags = { "S", }, nickname = "symbol_startVolumeParityCheck", notes = "Documented return codes: ok, noHeap, tryAlternate, background, invalidVolumeref, volumeOffline, volumeNotOptimal, invalidRaidlevel, parityScanInProgress, ghostVolume. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("startVolumeParityCheck")
    public Response handlePostForstartVolumeParityCheck(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="The AbstractVolRef of the volume on which the operation is to be performed.") java.lang.String payload
    ) throws Exception {
            // The body is the volume reference as a plain string, with no parsing or format check
            // before forwarding.
            setDevice(arrayIdOrWwn);
            
                return handlePost("startVolumeParityCheck", controller, use422Error, req, payload);
        }
        
    /**
     * This is deprecated like startVolumeParityCheck. The reply is a bare int progress value, not
     * a wrapped object.
     */
    @POST
    @ApiOperation(value = "This procedure returns an indication of the progress of an explicit parity check operation on a particular volume. This procedure is deprecated. The scanVolume procedure should be used instead.", code = 200, response = int.class, tags = { "G", }, nickname = "symbol_getParityCheckProgress", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getParityCheckProgress")
    public Response handlePostForgetParityCheckProgress(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="The AbstractVolRef value for the volume whose parity check operation is being queried.") java.lang.String payload
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            
                return handlePost("getParityCheckProgress", controller, use422Error, req, payload);
        }
        
    /**
     * Any SYMbolRef is accepted, not just a volume reference. For example, a ClusterRef returns
     * every mapping that applies to that cluster.
     */
    @POST
    @ApiOperation(value = "This procedure returns a list of LUN mappings that apply to the object identified by the argument SYMbolRef.", code = 200, response = LUNMappings.class, tags = { "G", }, nickname = "symbol_getLUNMappings", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getLUNMappings")
    public Response handlePostForgetLUNMappings(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="The SYMbolRef value of the entity for which applicable LUN mappings are to be returned. For example, to find all LUN mappings that apply to a particular Cluster object, the associated ClusterRef would be used as the argument.") java.lang.String payload
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            
                return handlePost("getLUNMappings", controller, use422Error, req, payload);
        }
        
    /**
     * The array is documented to answer this with an obsolete status, yet the request is still
     * forwarded. Callers should not expect a usable ref back.
     */
    @POST
    @ApiOperation(value = "Creates a new SAPortGroup & returns its ref. If a group by that name already exists, returns its ref.. OBSOLETE: Any call to createSAPortGroup will get a return status indicating the command is obsolete. No alternative procedure is available.", code = 200, response = ReturnCodeWithRef.class, tags = { "C", }, nickname = "symbol_createSAPortGroup", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("createSAPortGroup")
    public Response handlePostForcreateSAPortGroup(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="") java.lang.String payload
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            
                return handlePost("createSAPortGroup", controller, use422Error, req, payload);
        }
        
    /**
     * This is documented as obsolete on the array side too. The string payload is forwarded
     * anyway, and the reply only reports that status.
     */
    @POST
    @ApiOperation(value = "Removes all SAPorts from an SAPortGroup, and deletes the group. OBSOLETE: Any call to deleteSAPortGroup will get a return status indicating the command is obsolete. No alternative procedure is available.", code = 200, response = ReturnCode.class, tags = { "D", }, nickname = "symbol_deleteSAPortGroup", notes = "Documented return codes: ok. ")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("deleteSAPortGroup")
    public Response handlePostFordeleteSAPortGroup(
        @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
        @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
        @ApiParam(required=true, value="") java.lang.String payload
    ) throws Exception {
            setDevice(arrayIdOrWwn);
            
                return handlePost("deleteSAPortGroup", controller, use422Error, req, payload);
        }
        
}
