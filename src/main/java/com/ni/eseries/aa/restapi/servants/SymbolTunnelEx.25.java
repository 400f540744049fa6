package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.PITConsistencyGroupAddMemberDescriptorList;
import devmgr.api.symbol.PITConsistencyGroupCreationDescriptor;
import devmgr.api.symbol.PITConsistencyGroupDeletionDescriptor;
import devmgr.api.symbol.PITConsistencyGroupPITDeletionDescriptor;
import devmgr.api.symbol.PITGroupCreationDescriptor;
import devmgr.api.symbol.PITGroupDeletionDescriptor;
import devmgr.api.symbol.PITGroupParamsUpdateDescriptor;
import devmgr.api.symbol.PITGroupRefList;
import devmgr.api.symbol.PITRefList;
import devmgr.api.symbol.PITViewCreationDescriptor;
import devmgr.api.symbol.PITViewDeletionDescriptor;
import devmgr.api.symbol.PITViewParamsUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;
import devmgr.api.symbol.ReturnCodeWithRefList;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/*
 * REST endpoints for PiT groups, PiTs, consistency groups and PiT views. Each handler binds
 * the target device and forwards the request to the shared dispatch method.
 */
@Api("symbol")
@Path("storage-systems/{system-id}/symbol/")
public class SymbolTunnelEx extends BaseSymbolTunnel {

	/**
	 * Injected by JAX-RS and handed unchanged to every handlePost call, so the shared dispatch
	 * sees the same servlet request that carried the query and path parameters.
	 */
	@Context
	HttpServletRequest req;

	/**
	 * Creates a PiT group. The documented response is a ReturnCodeWithRef, so the ref of the new
	 * group travels inside the return-code object. The 404 and 424 responses listed on each
	 * handler are never raised in the handler bodies themselves.
	 */
	@POST
	@Path("createPITGroup")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will create a new PiT Group.", nickname = "symbol_createPITGroup", code=HttpServletResponse.SC_OK, tags={ "C",  }, notes = "Documented return codes: ok, invalidBasevol, invalidRollbackPriority, invalidWarnThreshold, baseVolumeFailed, invalidProtection, invalidPitGroupLabel, invalidPitAutoDeleteLimit, invalidPitRepositoryFullPolicy, invalidConcatVolMemberLabel, concatVolMemberTooSmall, maxPitGroupsPerBaseExceeded, maxPitGroupsExceeded, incompatibleMemberVol, incompatibleRepositorySecurity, pitGroupsFeatureDisabled. ", response = ReturnCodeWithRef.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForcreatePITGroup(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Structure containing Pit group creation data.", required = true)
		PITGroupCreationDescriptor payload)
		throws Exception
		{

			// The device must be bound before handlePost runs, because the dispatch call is given
			// no system id of its own; arrayIdOrWwn is passed on exactly as it came from the path.
			setDevice(arrayIdOrWwn);
			// The operation name here matches the @Path segment and the nickname suffix. Every
			// handler in this class keeps the three identical, so renaming an endpoint means
			// changing all three together.
			return  handlePost("createPITGroup", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Deletes a single PiT group. The documented pitGroupInConsistencyGroup code means a group
	 * that belongs to a consistency group is refused here.
	 */
	@POST
	@Path("deletePITGroup")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will delete a PiT Group.", nickname = "symbol_deletePITGroup", code=HttpServletResponse.SC_OK, tags={ "D",  }, notes = "Documented return codes: ok, rollbackInProgress, invalidPitGroupRef, pitGroupInConsistencyGroup, operationFailedVolumeCopyClone. ", response = ReturnCode.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostFordeletePITGroup(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Structure containing PiT group reference data.", required = true)
		PITGroupDeletionDescriptor payload)
		throws Exception
		{

			setDevice(arrayIdOrWwn);
			return  handlePost("deletePITGroup", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Updates only the changeable parameters of an existing PiT group. The documented
	 * attributeFixedByArvm code shows that some attributes can be locked.
	 */
	@POST
	@Path("setPITGroupParams")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will update the changeable parameters of a PiT Group.", nickname = "symbol_setPITGroupParams", code=HttpServletResponse.SC_OK, tags={ "S",  }, notes = "Documented return codes: ok, invalidBasevol, invalidRollbackPriority, invalidWarnThreshold, baseVolumeFailed, invalidPitGroupLabel, invalidPitAutoDeleteLimit, invalidPitRepositoryFullPolicy, invalidPitGroupRef, pitGroupInConsistencyGroup, attributeFixedByArvm, pitGroupsFeatureDisabled. ", response = ReturnCode.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForsetPITGroupParams(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Structure containing PiT parameter data.", required = true)
		PITGroupParamsUpdateDescriptor payload)
		throws Exception
		{

			setDevice(arrayIdOrWwn);
			return  handlePost("setPITGroupParams", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Takes a list of PiT groups and creates a new PiT in each one. The 64-group limit appears
	 * only in the API documentation. Nothing in this handler checks the list size, so an empty or
	 * oversized list is still forwarded.
	 */
	@POST
	@Path("createPIT")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will create a new PiT in one or more existing PiT Group(s). Max list size is 64 PiT Groups.", nickname = "symbol_createPIT", code=HttpServletResponse.SC_OK, tags={ "C",  }, notes = "Documented return codes: ok, invalidPitGroupRef, maxPitsPerGroupExceeded, maxPitsExceeded, pitGroupInConsistencyGroup, alternateRequiredForOperation, pitCreatePending, pitGroupsFeatureDisabled. ", response = ReturnCodeWithRefList.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForcreatePIT(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Structure containing a list of PiT groups.", required = true)
		PITGroupRefList payload)
		throws Exception
		{

			// Binding the device first matters most for list payloads, since every ref in the list
			// is resolved against the bound device.
			setDevice(arrayIdOrWwn);
			return  handlePost("createPIT", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Takes a list of PiTs but is documented to return a single ReturnCode, not one per PiT. The
	 * listed notOldestPit code shows the device can refuse a deletion that does not target the
	 * oldest PiT.
	 */
	@POST
	@Path("deletePIT")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will delete one or more PiTs.", nickname = "symbol_deletePIT", code=HttpServletResponse.SC_OK, tags={ "D",  }, notes = "Documented return codes: ok, rollbackInProgress, invalidPitRef, notOldestPit, pitInConsistencyGroup. ", response = ReturnCode.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostFordeletePIT(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Structure containing a list of PiTs.", required = true)
		PITRefList payload)
		throws Exception
		{

			// The list is forwarded whole; any ordering the device requires is the caller's
			// concern, because the handler does not sort or split it.
			setDevice(arrayIdOrWwn);
			return  handlePost("deletePIT", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Creates one PiT across all members of a consistency group. The response is documented as a
	 * ReturnCodeWithRefList because a single call can yield more than one new ref.
	 */
	@POST
	@Path("createCGPIT")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will create a new PiT in a consistency group (a PiT of all members in the group).", nickname = "symbol_createCGPIT", code=HttpServletResponse.SC_OK, tags={ "C",  }, notes = "Documented return codes: ok, pitCreatePending, pitGroupsFeatureDisabled. ", response = ReturnCodeWithRefList.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForcreateCGPIT(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Reference to consistency group.", required = true)
		String payload)
		throws Exception
		{

			// This body is bound as a plain String, not a descriptor bean, so the consistency
			// group ref reaches handlePost without being parsed into an object first.
			setDevice(arrayIdOrWwn);
			return  handlePost("createCGPIT", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Deletes a consistency-group PiT, as described by PITConsistencyGroupPITDeletionDescriptor.
	 * The only documented result is ok.
	 */
	@POST
	@Path("deleteCGPIT")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will delete a PiT in one or more members of a consistency group.", nickname = "symbol_deleteCGPIT", code=HttpServletResponse.SC_OK, tags={ "D",  }, notes = "Documented return codes: ok. ", response = ReturnCode.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostFordeleteCGPIT(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Structure containing information about the consistency group PiT to delete.", required = true)
		PITConsistencyGroupPITDeletionDescriptor payload)
		throws Exception
		{

			setDevice(arrayIdOrWwn);
			return  handlePost("deleteCGPIT", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Creates a PiT View. The documented response is a ReturnCodeWithRef carrying the new view's
	 * ref.
	 */
	@POST
	@Path("createPITView")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will create a new PiT View.", nickname = "symbol_createPITView", code=HttpServletResponse.SC_OK, tags={ "C",  }, notes = "Documented return codes: ok, invalidWarnThreshold, invalidProtection, invalidConcatVolMemberLabel, concatVolMemberTooSmall, invalidPitRef, maxViewsPerPitExceeded, maxViewsExceeded, maxMappableVolumesExceeded, pitInConsistencyGroup, incompatibleMemberVol, incompatibleRepositorySecurity, pitGroupsFeatureDisabled. ", response = ReturnCodeWithRef.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForcreatePITView(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Structure containing information about the PiT View to create.", required = true)
		PITViewCreationDescriptor payload)
		throws Exception
		{

			setDevice(arrayIdOrWwn);
			return  handlePost("createPITView", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Deletes a PiT View outright, where stopPITView only stops it.
	 */
	@POST
	@Path("deletePITView")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will delete an existing PiT View.", nickname = "symbol_deletePITView", code=HttpServletResponse.SC_OK, tags={ "D",  }, notes = "Documented return codes: ok, operationFailedVolumeCopyClone. ", response = ReturnCode.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostFordeletePITView(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Structure containing information about the PiT View to delete.", required = true)
		PITViewDeletionDescriptor payload)
		throws Exception
		{

			setDevice(arrayIdOrWwn);
			return  handlePost("deletePITView", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Stops a PiT View without deleting it. The only failure code documented beyond ok is
	 * operationFailedVolumeCopyClone.
	 */
	@POST
	@Path("stopPITView")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will stop an existing PiT View.", nickname = "symbol_stopPITView", code=HttpServletResponse.SC_OK, tags={ "S",  }, notes = "Documented return codes: ok, operationFailedVolumeCopyClone. ", response = ReturnCode.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForstopPITView(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Reference to PiT View to be stopped.", required = true)
		String payload)
		throws Exception
		{

			// As with createCGPIT, the PiT View ref arrives as a plain String body and is
			// forwarded without being wrapped in a descriptor.
			setDevice(arrayIdOrWwn);
			return  handlePost("stopPITView", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Changes attributes of an existing PiT View. The documented pitViewInConsistencyGroup code
	 * covers views tied to a consistency group.
	 */
	@POST
	@Path("setPITViewParams")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will change the attributes of an existing PiT View.", nickname = "symbol_setPITViewParams", code=HttpServletResponse.SC_OK, tags={ "S",  }, notes = "Documented return codes: ok, invalidWarnThreshold, pitViewInConsistencyGroup, pitGroupsFeatureDisabled. ", response = ReturnCode.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForsetPITViewParams(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Descriptor for the PiT View parameters to be updated.", required = true)
		PITViewParamsUpdateDescriptor payload)
		throws Exception
		{

			setDevice(arrayIdOrWwn);
			return  handlePost("setPITViewParams", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Creates a PiT consistency group. The ref of the new group comes back in a ReturnCodeWithRef,
	 * and members are added afterwards through addPITConsistencyGroupMember.
	 */
	@POST
	@Path("createPITConsistencyGroup")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will create a new PiT consistency group.", nickname = "symbol_createPITConsistencyGroup", code=HttpServletResponse.SC_OK, tags={ "C",  }, notes = "Documented return codes: ok, invalidRollbackPriority, invalidWarnThreshold, invalidPitConsistencyGroupLabel, invalidPitAutoDeleteLimit, invalidPitRepositoryFullPolicy, maxConsistencyGroupsExceeded, pitGroupsFeatureDisabled. ", response = ReturnCodeWithRef.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForcreatePITConsistencyGroup(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Descriptor for the consistency group to be created.", required = true)
		PITConsistencyGroupCreationDescriptor payload)
		throws Exception
		{

			setDevice(arrayIdOrWwn);
			return  handlePost("createPITConsistencyGroup", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Deleting a consistency group is documented to remove its child PiT groups, their PiTs and
	 * the associated ERVs, and to stop all associated views. The handler itself forwards only the
	 * descriptor.
	 */
	@POST
	@Path("deletePITConsistencyGroup")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will delete an existing PiT consistency group, all of the child PiT groups and their PiTs and associated ERVs. All associated views are stopped.", nickname = "symbol_deletePITConsistencyGroup", code=HttpServletResponse.SC_OK, tags={ "D",  }, notes = "Documented return codes: ok. ", response = ReturnCode.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostFordeletePITConsistencyGroup(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Descriptor for the consistency group to be deleted.", required = true)
		PITConsistencyGroupDeletionDescriptor payload)
		throws Exception
		{

			setDevice(arrayIdOrWwn);
			return  handlePost("deletePITConsistencyGroup", controller, use422Error, req, payload);
		}
	
	
	/**
	 * Takes a list of member descriptors. For each member volume the device is documented to
	 * create a new PiT group and add it to the consistency group, and the refs of those new groups
	 * come back as a ReturnCodeWithRefList.
	 */
	@POST
	@Path("addPITConsistencyGroupMember")
	@Produces("application/json")
	@Consumes("application/json")
	@ApiOperation(value = "This procedure will add a new member to a PiT consistency group (create a new PiT group for the member volume to add and add that PiT group to the consistency group). Returns the ref of the new PiT group created and added to the PCG.", nickname = "symbol_addPITConsistencyGroupMember", code=HttpServletResponse.SC_OK, tags={ "A",  }, notes = "Documented return codes: ok, invalidProtection, invalidConcatVolMemberLabel, concatVolMemberTooSmall, maxConsistencyGroupMembersExceeded, consistencyGroupArvmBindingConflict, incompatibleRepositorySecurity, pitGroupsFeatureDisabled. ", response = ReturnCodeWithRefList.class)
	@ApiResponses(value = {
		@ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response handlePostForaddPITConsistencyGroupMember(
		@ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")
		@QueryParam("verboseErrorResponse") boolean use422Error,
		@ApiParam(required = true)
		@PathParam("system-id") String arrayIdOrWwn,

		@ApiParam(value = "Descriptor for the consistency group member to be added.", required = true)
		PITConsistencyGroupAddMemberDescriptorList payload)
		throws Exception
		{

			// A list payload still needs only one device binding, because every member belongs to
			// the same storage system named in the path.
			setDevice(arrayIdOrWwn);
			return  handlePost("addPITConsistencyGroupMember", controller, use422Error, req, payload);
		}
	
	
}
