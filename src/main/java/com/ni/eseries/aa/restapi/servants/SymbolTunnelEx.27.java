package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AsyncMirrorGroupAddPrimaryMemberDescriptor;
import devmgr.api.symbol.DPLCoreDumpInfoReturn;
import devmgr.api.symbol.DPLCoreDumpOnDemandReturn;
import devmgr.api.symbol.DiskPoolExpansionDescriptor;
import devmgr.api.symbol.DiskPoolPriorityUpdateDescriptor;
import devmgr.api.symbol.DiskPoolReservedDriveCountUpdateDescriptor;
import devmgr.api.symbol.DiskPoolThresholdUpdateDescriptor;
import devmgr.api.symbol.ExpansionCandidatesReturned;
import devmgr.api.symbol.PITConsistencyGroupViewRestartDescriptor;
import devmgr.api.symbol.PITConsistencyGroupViewStopDescriptor;
import devmgr.api.symbol.PITViewRestartDescriptor;
import devmgr.api.symbol.ReturnCode;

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

/**
 * Each endpoint is a POST to storage-systems/{system-id}/symbol/ followed by a procedure name. The
 * last path segment, the Swagger nickname after "symbol_" and the string passed to handlePost are
 * the same name. Keep all three in step when adding or renaming an endpoint. That string is the
 * only argument to handlePost that differs in kind between methods; the others are passed the same
 * way everywhere.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

	/**
	 * The JAX-RS runtime injects this field. Every handlePost call receives it, and no method here
	 * reads it directly.
	 */
	@Context
	HttpServletRequest req;

	
	@POST
    @ApiOperation(value = "This procedure will stop the specified PITConsistencyGroupView (and thus all of its associated member views).", response = ReturnCode.class, code=200, nickname = "symbol_stopPITConsistencyGroupView", notes = "Documented return codes: ok, operationFailedVolumeCopyClone. ", tags={ "S", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("stopPITConsistencyGroupView")
	public Response handlePostForstopPITConsistencyGroupView(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "An object containing all of the attributes required to stop a PiT Consistency Group View.") PITConsistencyGroupViewStopDescriptor payload
		) throws Exception {

		// setDevice receives the path value as given, whether it is an array id or a WWN. This
		// class does no parsing or lookup of it. Every method here calls setDevice before
		// handlePost and never after; keep that order in new endpoints.
		setDevice(arrayIdOrWwn);
		// Stopping the group view also stops its member views, so no separate call per member is
		// needed.
		return handlePost("stopPITConsistencyGroupView", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure will set the Disk Pool Reserved Drive Count value.", response = ReturnCode.class, code=200, nickname = "symbol_setDiskPoolReservedDriveCount", notes = "Documented return codes: ok. ", tags={ "S", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("setDiskPoolReservedDriveCount")
	public Response handlePostForsetDiskPoolReservedDriveCount(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "An object containing all of the attributes required to set a reserved drive count value on a disk pool.") DiskPoolReservedDriveCountUpdateDescriptor payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// The descriptor goes to handlePost untouched. This class applies no range check to the
		// reserved drive count.
		return handlePost("setDiskPoolReservedDriveCount", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure will set the Disk Pool Utilization Threshold values.", response = ReturnCode.class, code=200, nickname = "symbol_setDiskPoolThreshold", notes = "Documented return codes: ok, invalidCriticalThreshold. ", tags={ "S", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("setDiskPoolThreshold")
	public Response handlePostForsetDiskPoolThreshold(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "An object containing all of the attributes required to set utilization threshold values for a Disk Pool.") DiskPoolThresholdUpdateDescriptor payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// This class does no checks on the descriptor's fields. An invalid threshold pair is
		// rejected by the procedure itself and comes back as invalidCriticalThreshold, not as a
		// validation error from this method.
		return handlePost("setDiskPoolThreshold", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure will set the Disk Pool Reconstruction and Background Operation priorities.", response = ReturnCode.class, code=200, nickname = "symbol_setDiskPoolPriority", notes = "Documented return codes: ok. ", tags={ "S", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("setDiskPoolPriority")
	public Response handlePostForsetDiskPoolPriority(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "An object containing all of the attributes required to set priorities for a Disk Pool.") DiskPoolPriorityUpdateDescriptor payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// The descriptor goes to handlePost untouched. This class does not check the priority
		// values.
		return handlePost("setDiskPoolPriority", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure forces the Disk Pool to a complete (optimal) state. This may be necessary if a drive is missing and the drive is not going to be replaced.", response = ReturnCode.class, code=200, nickname = "symbol_setDiskPoolToComplete", notes = "Documented return codes: ok. ", tags={ "S", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("setDiskPoolToComplete")
	public Response handlePostForsetDiskPoolToComplete(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "A reference to the Disk Pool to complete.") String payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// The Disk Pool reference is the request body itself, a plain string with no wrapping
		// descriptor.
		return handlePost("setDiskPoolToComplete", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure returns a list of drive sets that are candidates for use in expanding the given Disk Pool.", response = ExpansionCandidatesReturned.class, code=200, nickname = "symbol_getDiskPoolExpansionCandidates", notes = "Documented return codes: ok. ", tags={ "G", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("getDiskPoolExpansionCandidates")
	public Response handlePostForgetDiskPoolExpansionCandidates(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "A reference to the Disk Pool to be expanded.") String payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// This is a POST even though it only reads, because the Disk Pool reference travels in the
		// body. The declared response type is a candidate list, not a ReturnCode.
		return handlePost("getDiskPoolExpansionCandidates", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure initiates a long-running operation to expand the capacity of a Disk Pool by adding one or more drives to it.", response = ReturnCode.class, code=200, nickname = "symbol_startDiskPoolExpansion", notes = "Documented return codes: ok, exceedDiskPoolCapacity, exceedMaxVolumeCapacity. ", tags={ "S", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("startDiskPoolExpansion")
	public Response handlePostForstartDiskPoolExpansion(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "A reference to the Disk Pool to expand and the drives to use for the expansion.") DiskPoolExpansionDescriptor payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// The response reports only whether the expansion was accepted. The expansion continues on
		// the array after this call returns, so a successful response does not mean the added
		// capacity is already available.
		return handlePost("startDiskPoolExpansion", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure is used to manually trigger a DPL Core Dump.", response = DPLCoreDumpOnDemandReturn.class, code=200, nickname = "symbol_triggerDPLCoreDumpOnDemand", notes = "Documented return codes: ok. ", tags={ "T", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("triggerDPLCoreDumpOnDemand")
	public Response handlePostFortriggerDPLCoreDumpOnDemand(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// This procedure takes no input, so the method declares no body parameter and passes null
		// as the payload.
		return handlePost("triggerDPLCoreDumpOnDemand", controller, use422Error, req, null);
	}
	
	@POST
    @ApiOperation(value = "This procedure is used to request the information about a DPL core dump. The parameter is a DPL Core Dump Tag. The value of the tag is unique for each core dump and may be obtained from the DPLCoreDumpData structure in StorageArray.", response = DPLCoreDumpInfoReturn.class, code=200, nickname = "symbol_getDPLCoreDumpInformation", notes = "Documented return codes: ok, dplCoreDumpInvalidTag. ", tags={ "G", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("getDPLCoreDumpInformation")
	public Response handlePostForgetDPLCoreDumpInformation(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "The integer value of the dplCoreDumpTag for which you are requesting information.") int payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// The tag arrives as a primitive int read from the JSON body and is boxed here because
		// handlePost takes its payload as an object: the same argument carries descriptors,
		// strings and null elsewhere in this class. A body of 42 is forwarded as Integer 42.
		return handlePost("getDPLCoreDumpInformation", controller, use422Error, req, Integer.valueOf(payload));
	}
	
	@POST
    @ApiOperation(value = "This procedure is used to clear the flag indicating that a DPL core dump needs to be retrieved without offloading it. Otherwise, the available DPL core dump will remain in controller memory until overwritten by a new DPL core dump.", response = ReturnCode.class, code=200, nickname = "symbol_clearDPLCoreDumpNeedsRetrieved", notes = "Documented return codes: ok. ", tags={ "C", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("clearDPLCoreDumpNeedsRetrieved")
	public Response handlePostForclearDPLCoreDumpNeedsRetrieved(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// As with triggerDPLCoreDumpOnDemand, there is no input and the payload is null. Clearing
		// the flag here does not offload or delete the dump itself.
		return handlePost("clearDPLCoreDumpNeedsRetrieved", controller, use422Error, req, null);
	}
	
	@POST
    @ApiOperation(value = "This procedure will restart a PiT View.", response = ReturnCode.class, code=200, nickname = "symbol_restartPITView", notes = "Documented return codes: ok, invalidPitForView. ", tags={ "R", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("restartPITView")
	public Response handlePostForrestartPITView(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "An object containing all of the attributes required to restart a PiT View.") PITViewRestartDescriptor payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// This endpoint restarts a single view. For a consistency group, use
		// restartPITConsistencyGroupView, which restarts every member view in one call.
		return handlePost("restartPITView", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure will restart a Consistency Group View (restart all of its associated member Views).", response = ReturnCode.class, code=200, nickname = "symbol_restartPITConsistencyGroupView", notes = "Documented return codes: ok, invalidPitForView. ", tags={ "R", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("restartPITConsistencyGroupView")
	public Response handlePostForrestartPITConsistencyGroupView(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "An object containing all of the attributes required to restart a Consistency Group View.") PITConsistencyGroupViewRestartDescriptor payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// One call covers all member views of the group. Both restart endpoints document
		// invalidPitForView as their only failure code.
		return handlePost("restartPITConsistencyGroupView", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure disables a feature.", response = ReturnCode.class, code=200, nickname = "symbol_disableFeatureByRef", notes = "Documented return codes: uninitialized, ok, error, illegalParam, noHeap, disableNotPermitted, disableEvaluationFeatureNotPermitted, invalidFeatureref. ", tags={ "D", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("disableFeatureByRef")
	public Response handlePostFordisableFeatureByRef(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "A reference to the feature to disable.") String payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// The feature reference is the raw request body string, as for the Disk Pool references
		// above.
		return handlePost("disableFeatureByRef", controller, use422Error, req, payload);
	}
	
	@POST
    @ApiOperation(value = "This procedure will add a member to an Async Mirror Group on the primary array. This is step 1 of the add member process.", response = ReturnCode.class, code=200, nickname = "symbol_addAsyncMirrorGroupPrimaryMember", notes = "Documented return codes: ok, invalidProtection, arvmGroupDoesNotExist, arvmGroupNotPrimary, arvmVolumeAlreadyInMirrorRelationship, arvmMemberLimitExceeded, incompatibleRepositorySecurity, arvmOrphanGroup, arvmRemoteMaxMirrorsPerArrayExceeded, remoteMaxTotalMirrorsPerArrayExceeded, remoteNoHeap, remoteInternalError, arvmRemoteGroupNotSecondary, arvmRemoteGroupDoesNotExist, remoteInvalidProtection, remoteDatabaseError, arvmRemoteThinNotSupported. ", tags={ "A", })
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	@Path("addAsyncMirrorGroupPrimaryMember")
	public Response handlePostForaddAsyncMirrorGroupPrimaryMember(
		@ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(required = true, value = "An object containing all of the attributes required to add a member to an Asynchronous Mirror Group on the primary array.") AsyncMirrorGroupAddPrimaryMemberDescriptor payload
		) throws Exception {

		setDevice(arrayIdOrWwn);
		// This call runs on the primary array, but many of the documented codes start with
		// "remote". A failure reported here can therefore come from the peer array, even though
		// the request went only to the array named in the path.
		return handlePost("addAsyncMirrorGroupPrimaryMember", controller, use422Error, req, payload);
	}
	
}
