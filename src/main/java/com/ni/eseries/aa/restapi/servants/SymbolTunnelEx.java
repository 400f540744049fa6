package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.ControllerDescriptor;
import devmgr.api.symbol.DiscoveryResponse;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.VolumeCandidateList;
import devmgr.api.symbol.VolumeCandidateRequest;
import devmgr.api.symbol.VolumeCreationDescriptor;
import devmgr.api.symbol.VolumeGroupOwnershipUpdateDescriptor;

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
 * REST endpoints that accept SYMbol requests for a storage device and pass them on
 * through the base tunnel, in the form of discovery, binding, volume and drive operations.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

	private static final int DEFAULT_RESPONSE_CODE = 200;
	/**
	 * Injected by the JAX-RS runtime and handed to handlePost on every call. This class never
	 * reads the request itself.
	 */
	@Context
	HttpServletRequest req;


	/**
	 * GET twin of the POST discoverControllers below, on the same path. hidden = true keeps it out
	 * of the generated Swagger listing, but JAX-RS still routes GET requests to it. Both make the
	 * same call with no payload, so change them together.
	 */
	@GET 
	@ApiOperation(value = "Returns a DiscoveryResponse object that identifies the storage arrays and controllers known to the RPC server that handles this request. Response also indicates if RPC server is RAID controller or SYMbol RPC UTM agent.", 
	response = DiscoveryResponse.class, hidden = true, tags = "D")
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "discoverControllers")
	public Response handleGetFordiscoverControllers(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
			) throws Exception {

		// setDevice must run before handlePost, because handlePost is given no system id of its
		// own. The raw {system-id} path value is passed as received.
		setDevice(arrayIdOrWwn);
		// The procedure name string matches the @Path segment, so keep the two aligned when
		// renaming. The payload is null because discovery sends no argument. If the controller
		// query parameter is omitted, it reaches handlePost as null.
		return handlePost("discoverControllers", controller, use422Error, req, null);
	}	
	/**
	 * Documented form of discoverControllers. Only ok is listed as a return code. 404 and 424 are
	 * the statuses declared for an unknown or an offline storage device.
	 */
	@POST 
	@ApiOperation(value = "Returns a DiscoveryResponse object that identifies the storage arrays and controllers known to the RPC server that handles this request. Response also indicates if RPC server is RAID controller or SYMbol RPC UTM agent.", 
	code = 200, response = DiscoveryResponse.class, tags = "D", 
	nickname = "symbol_discoverControllers", 
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "discoverControllers")
	public Response handlePostFordiscoverControllers(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
			) throws Exception {

		// Select the device first, for the same reason as in the GET handler.
		setDevice(arrayIdOrWwn);
		// Same call as the GET handler: no argument, same procedure name.
		return handlePost("discoverControllers", controller, use422Error, req, null);
	}	
	/**
	 * The controller query parameter picks the controller the tunnel talks to, while the
	 * ControllerDescriptor body names the controller that later requests on the RPC connection
	 * should go to. These are separate inputs and need not agree.
	 */
	@POST 
	@ApiOperation(value = "This function is used to bind a new connection to a particular controller. If the server is actually a controller itself, the controller will just ensure that its CONTROLLER REF is the same as the one passed in as an argument. If the server is an agent, it will use the CONTROLLER REF argument to determine which locally-attached controller should be used for all further interactions over the RPC connection.", 
	code = 200, response = ReturnCode.class, tags = "B", 
	nickname = "symbol_bindToController", 
	notes = "Documented return codes: error, illegalParam, noHeap. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "bindToController")
	public Response handlePostForbindToController(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="A descriptor value that identifies the controller to which all further requests on this RPC connection should be routed.") ControllerDescriptor payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The descriptor body is forwarded unchanged as the procedure argument.
		return handlePost("bindToController", controller, use422Error, req, payload);
	}	
	/**
	 * Moves a volume group and every volume on it to the controller named in the descriptor. One
	 * request can therefore change the owner of many volumes.
	 */
	@POST 
	@ApiOperation(value = "Instructs the SYMbol Server's controller to transfer ownership of a volume group and its associated volumes to another controller.", 
	code = 200, response = ReturnCode.class, tags = "A", 
	nickname = "symbol_assignVolumeGroupOwnership", 
	notes = "Documented return codes: ok, noHeap, notDualActive, tryAlternate, internalError, invalidRequest, iconFailure, cacheSyncFailure, invalidControllerref, invalidVolumegroupref, modesenseError, controllerInServiceMode. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "assignVolumeGroupOwnership")
	public Response handlePostForassignVolumeGroupOwnership(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="A descriptor that specifies the volume group being modified, and the controller that is to take ownership of the volume group, and thus all volumes defined on the volume group.") VolumeGroupOwnershipUpdateDescriptor payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The procedure name matches the @Path segment, and the descriptor body is forwarded as
		// is.
		return handlePost("assignVolumeGroupOwnership", controller, use422Error, req, payload);
	}	
	/**
	 * The body is a bare JSON number, not an object. For example, a body of 2 asks the controller
	 * to pick two more hot spares on top of those already assigned. The controller chooses which
	 * drives, unlike assignSpecificDrivesAsHotSpares.
	 */
	@POST 
	@ApiOperation(value = "This procedure causes the controller to automatically assign the specified number of drives as hot spares, in addition to any previously assigned hot spares.", 
	code = 200, response = ReturnCode.class, tags = "A", 
	nickname = "symbol_assignDrivesAsHotSpares", 
	notes = "Documented return codes: ok, illegalParam, noHeap, noSparesAssigned, someSparesAssigned, tryAlternate. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "assignDrivesAsHotSpares")
	public Response handlePostForassignDrivesAsHotSpares(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="The number of new hot spare drives to be added to the array's pool of hot spares.") int payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The int body is passed straight through, and no range is checked here. Zero or a
		// negative count reaches the controller unchanged; illegalParam is among its documented
		// replies.
		return handlePost("assignDrivesAsHotSpares", controller, use422Error, req, payload);
	}	
	/**
	 * The caller names the drives in a DriveRefList. someSparesAssigned is a documented outcome,
	 * so a single request can partly succeed.
	 */
	@POST 
	@ApiOperation(value = "Instructs the SYMbol Server's controller to create hot spare drives out of the given drives.", 
	code = 200, response = ReturnCode.class, tags = "A", 
	nickname = "symbol_assignSpecificDrivesAsHotSpares", 
	notes = "Documented return codes: ok, illegalParam, noHeap, noSparesAssigned, someSparesAssigned, tryAlternate, sparesSmallUnassigned. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "assignSpecificDrivesAsHotSpares")
	public Response handlePostForassignSpecificDrivesAsHotSpares(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="A list of drive reference values, which identifies the drives to be assigned as hot spares.") DriveRefList payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The DriveRefList body is forwarded unchanged. An empty list is not rejected in this
		// class.
		return handlePost("assignSpecificDrivesAsHotSpares", controller, use422Error, req, payload);
	}	
	/**
	 * The first step of volume creation. The VolumeCandidateList returned here supplies the
	 * candidate that createVolume later expects.
	 */
	@POST 
	@ApiOperation(value = "This procedure returns a list of volume candidates that can be used in an ensuing volume creation request.", 
	code = 200, response = VolumeCandidateList.class, tags = "G", 
	nickname = "symbol_getVolumeCandidates", 
	notes = "Documented return codes: error, invalidSecurity, noFdeDrives, volumeGroupSecure. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "getVolumeCandidates")
	public Response handlePostForgetVolumeCandidates(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="A VolumeCandidateRequest descriptor that specifies the type of volume candidates to be returned to the caller.") VolumeCandidateRequest payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The request descriptor is forwarded unchanged. The candidate list comes back in the
		// response body built by handlePost.
		return handlePost("getVolumeCandidates", controller, use422Error, req, payload);
	}	
	/**
	 * Depends on an earlier getVolumeCandidates call against the same storage device. The
	 * descriptor must carry one of the candidates that call returned.
	 */
	@POST 
	@ApiOperation(value = "This procedure causes a new volume to be created based on parameters provided by the caller in the argument structure. Note that a key parameter is a VolumeCandidate object that was previously returned by the controller as the result of a getVolumeCandidates operation. The user must select one such candidate, and then supply further information about the desired attributes of the volume when calling this procedure.", 
	code = 200, response = ReturnCode.class, tags = "C", 
	nickname = "symbol_createVolume", 
	notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotExist, driveNotUnassigned, tryAlternate, invalidSegmentsize, invalidLabel, maxVolumesExceeded, cannotFormatVolume, controllerInServiceMode, volumeGroupReconstructing, volumeGroupUndergoingCopyback, raid6FeatureUnsupported, raid6FeatureDisabled, invalidSecurity, noFdeDrives, volumeGroupSecure. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "createVolume")
	public Response handlePostForcreateVolume(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="A VolumeCreationDescriptor object that provides attributes and properties of the volume to be created.") VolumeCreationDescriptor payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The creation descriptor is forwarded unchanged. No check is made here that its candidate
		// came from this device.
		return handlePost("createVolume", controller, use422Error, req, payload);
	}	
	/**
	 * The named drives go back to the unassigned pool. someSparesDeassigned is documented, so part
	 * of the list may stay as spares, for example a spare that is in use.
	 */
	@POST 
	@ApiOperation(value = "This procedure causes the drives specified by the argument to be deassigned as hot spares. They will be returned to the pool of unassigned drives, and thus be added to the unconfigured capacity pool of the storage array. Note that a hot spare drive cannot be deassigned if it is currently in use, sparing for a failed drive.", 
	code = 200, response = ReturnCode.class, tags = "D", 
	nickname = "symbol_deassignDrivesAsHotSpares", 
	notes = "Documented return codes: ok, illegalParam, tryAlternate, noSparesDeassigned, someSparesDeassigned. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "deassignDrivesAsHotSpares")
	public Response handlePostFordeassignDrivesAsHotSpares(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="A list of DriveRef values that identifies all drives to be affected by this operation.") DriveRefList payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The DriveRefList body is forwarded unchanged.
		return handlePost("deassignDrivesAsHotSpares", controller, use422Error, req, payload);
	}	
	/**
	 * The body is the volume reference as a plain string, not a JSON object. Per the operation
	 * text, this call covers thin volumes.
	 */
	@POST 
	@ApiOperation(value = "This procedure is used to delete a Thin Volume. The procedure has been deprecated for deleting RAID Volumes - it has been replaced by the procedure deleteVolumeFromGroup.", 
	code = 200, response = ReturnCode.class, tags = "D", 
	nickname = "symbol_deleteVolume", 
	notes = "Documented return codes: ok, illegalParam, noHeap, volumeReconfiguring, reservationConflict, internalError, volumeFormatting, invalidVolumeref, volumeOffline, repositoryOffline, repositoryReconfiguring, rollbackInProgress, repositoryMissing, volumeHasMirrorRelationship, volumeInUse. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "deleteVolume")
	public Response handlePostFordeleteVolume(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="The value of the AbstractVolRef for the volume to be deleted.") String payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The reference string is forwarded unchanged. A blank or unknown reference is left for
		// the controller to reject; invalidVolumeref is a documented reply.
		return handlePost("deleteVolume", controller, use422Error, req, payload);
	}	
	/**
	 * The controller query parameter picks where the request is routed, and the string body names
	 * the controller to mark failed. These are separate inputs.
	 */
	@POST 
	@ApiOperation(value = "This procedure marks the specified controller as being failed. Furthermore, the alternate of the specified controller will force the failed controller into a reset state (if possible).", 
	code = 200, response = ReturnCode.class, tags = "S", 
	nickname = "symbol_setControllerToFailed", 
	notes = "Documented return codes: ok, error, illegalParam, noHeap, tryAlternate, internalError, invalidRequest, iconFailure, cacheSyncFailure, invalidControllerref, modesenseError, controllerInServiceMode. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "setControllerToFailed")
	public Response handlePostForsetControllerToFailed(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="The value of the controller reference for the controller that is to be marked failed.") String payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The controller reference string is forwarded unchanged. Nothing in this class asks for
		// confirmation before a controller is failed.
		return handlePost("setControllerToFailed", controller, use422Error, req, payload);
	}	
	/**
	 * The body is the drive reference as a plain string. Failing a drive can change the state of
	 * its volume group and of every volume on it.
	 */
	@POST 
	@ApiOperation(value = "This procedure marks the specified drive as being failed. In general, this will also impact the operational state of the volume group to which the drive is assigned, plus all volumes defined on that volume group. The precise impact on the states of these other objects may vary, as it depends on the RAID level of the volumes, as well as the states of the other drives in the volume group.", 
	code = 200, response = ReturnCode.class, tags = "S", 
	nickname = "symbol_setDriveToFailed", 
	notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotExist, tryAlternate, invalidDriveref, databaseError, invalidDriveState, takeRecoveryActionsFirst. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "setDriveToFailed")
	public Response handlePostForsetDriveToFailed(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="The value of the drive reference for the drive that is to be marked failed.") String payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The drive reference is forwarded unchanged. This layer adds no confirmation step.
		return handlePost("setDriveToFailed", controller, use422Error, req, payload);
	}	
	/**
	 * Destroys all data on the volume. Progress is reported through the volume's action field,
	 * which a caller can poll with getVolumeActionProgress once this returns.
	 */
	@POST 
	@ApiOperation(value = "This procedure causes the specified volume to be formatted. All data that is currently present on the volume will be irretrievably lost as a result of this operation. Once a format operation starts, the volume's action field will be changed to VOL_ACTION_INITIALIZING; the getVolumeActionProgress procedure can then be used to monitor the progress of the operation. Volume format operations are typically required only when reviving a volume that has been marked failed for some reason. Newly-created volumes need not be explicitly formatted using this procedure.", 
	code = 200, response = ReturnCode.class, tags = "S", 
	nickname = "symbol_startVolumeFormat", 
	notes = "Documented return codes: ok, busy, illegalParam, noHeap, volumeNotExist, volumeReconfiguring, tryAlternate, reservationConflict, internalError, invalidRequest, invalidVolumeref, volumeOffline, ghostVolume, cannotFormatVolume. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "startVolumeFormat")
	public Response handlePostForstartVolumeFormat(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="The value of the volume reference for the volume that is to be reformatted.") String payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The volume reference string goes straight to the controller. This class adds no
		// confirmation step before a format.
		return handlePost("startVolumeFormat", controller, use422Error, req, payload);
	}	
	/**
	 * Destroys all data on the drive. Per the operation text, only offline drives or drives in
	 * DRIVE_STAT_INCOMPATIBLE qualify, and the drive ends up online.
	 */
	@POST 
	@ApiOperation(value = "This procedure causes the specified drive object to be initialized for use in the system. All data on the drive is irretrievably lost as a result of this operation. Only offline drives or drives whose status is DRIVE_STAT_INCOMPATIBLE are candidates for initialization. This procedure implicitly transitions the drive to the online state.", 
	code = 200, response = ReturnCode.class, tags = "I", 
	nickname = "symbol_initializeDrive", 
	notes = "Documented return codes: ok, error, illegalParam, noHeap, tryAlternate, invalidDriveref. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")} )
	@Produces({ MediaType.APPLICATION_JSON })	
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path(value = "initializeDrive")
	public Response handlePostForinitializeDrive(
			@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller, 
			@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", 
			defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error, 
			@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, 
			@ApiParam(required = true,
			value="The value of the drive reference for the drive that is to be initialized.") String payload
			) throws Exception {

		// The device must be set before the call is passed on.
		setDevice(arrayIdOrWwn);
		// The drive reference string goes straight to the controller. This class adds no
		// confirmation step before initialization.
		return handlePost("initializeDrive", controller, use422Error, req, payload);
	}	
}
