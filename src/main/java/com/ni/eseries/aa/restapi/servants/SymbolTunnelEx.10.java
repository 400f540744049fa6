package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AbstractVolRefList;
import devmgr.api.symbol.EthernetParamsUpdateDescriptor;
import devmgr.api.symbol.MirrorWriteModeDescriptor;
import devmgr.api.symbol.PersistentRegistrationList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.RloginUpdateDescriptor;
import devmgr.api.symbol.VolumeCopyCandidateList;
import devmgr.api.symbol.VolumeCopyParamsUpdateDescriptor;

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

@Api(value = "symbol")
@Path("storage-systems/{system-id}/symbol/")
public class SymbolTunnelEx extends BaseSymbolTunnel {

	/**
	 * The JAX-RS runtime injects this request, and every handlePost call in this class receives it
	 * unchanged.
	 */
	@Context
	HttpServletRequest req;

	/**
	 * The JSON provider binds the body to a VolumeCopyParamsUpdateDescriptor before this method
	 * runs. handlePost therefore receives an object here, unlike the procedures whose payload is
	 * declared as String.
	 */
	@ApiOperation(value = "This procedure modifies the parameters of a volume copy.", code = 200, response = ReturnCode.class, tags = "S", notes = "Documented return codes: ok, illegalParam, noHeap, volumeNotExist, internalError, invalidCopyPriority, invalidVolumecopyref, copyChangeFailed, copyGhostTarget, copyTargetReservation. ", nickname = "symbol_setVolumeCopyParams")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("setVolumeCopyParams")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForsetVolumeCopyParams(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "A VolumeCopyParamsUpdateDescriptor object that identifies the copy request and a set of attributes to be used to update the existing attributes.") VolumeCopyParamsUpdateDescriptor payload
	) throws Exception {
		// handlePost is never given arrayIdOrWwn, so the device it acts on can only come from this
		// earlier setDevice call. Every handler keeps setDevice first, and new handlers must do
		// the same.
		setDevice(arrayIdOrWwn);
		return handlePost("setVolumeCopyParams",controller,use422Error, req,payload);
	}

	/**
	 * The payload is declared as String, so JAX-RS hands over the raw body text. It reaches
	 * handlePost unparsed, and this method performs no shape check on it.
	 */
	@ApiOperation(value = "This procedure takes as its input a VolumeCopyRef and causes a copy operation to be initiated from the beginning of the Source volume. A failure status is returned if the Source and Target volumes do not meet compatibility requirements.", code = 200, response = ReturnCode.class, tags = "S", notes = "Documented return codes: ok, illegalParam, noHeap, volumeNotExist, tryAlternate, internalError, iconFailure, invalidVolumecopyref, copyActive, copyIncompatibleSource, copyIncompatibleTarget, copyGhostSource, copyGhostTarget, copyInvalidSourceState, copyInvalidTargetState, copySourceReconfig, copyTargetReconfig, copyTargetTooSmall, copyTargetLimit, copySourceReservation, copySourceFormat, copyTargetFormat, copyStartFailed, copySourceZeroCapacity, copyApptagMismatch. ", nickname = "symbol_startVolumeCopy")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("startVolumeCopy")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForstartVolumeCopy(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "A descriptor object that identifies the volumes to perform the copy operation.") String payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("startVolumeCopy",controller,use422Error, req,payload);
	}

	/**
	 * The payload is the raw body text, forwarded unparsed, as in startVolumeCopy.
	 */
	@ApiOperation(value = "This procedure halts the active copy.", code = 200, response = ReturnCode.class, tags = "S", notes = "Documented return codes: ok, illegalParam, noHeap, volumeNotExist, tryAlternate, internalError, invalidVolumecopyref, copyInactive, copyStopFailed. ", nickname = "symbol_stopVolumeCopy")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("stopVolumeCopy")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForstopVolumeCopy(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "The VolumeCopyRef object to halt the active copy.") String payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("stopVolumeCopy",controller,use422Error, req,payload);
	}

	/**
	 * This procedure takes a body holding the source volume reference as raw text. The matching
	 * source-candidates routes take no body at all.
	 */
	@ApiOperation(value = "This procedure returns a list of volume target candidates for creating a volume copy.", code = 200, response = VolumeCopyCandidateList.class, tags = "G", notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, iconFailure, maxVolumeCopysExceeded, volcopyFeatureDisabled. ", nickname = "symbol_getVolumeCopyTargetCandidates")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("getVolumeCopyTargetCandidates")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForgetVolumeCopyTargetCandidates(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "An AbstractVolRef descriptor that specifies the source volume for which the target candidates are requested (i.e. the source volume in the candidate copy relationship… the SYMbol client is requesting valid target volumes to use with this source volume).") String payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("getVolumeCopyTargetCandidates",controller,use422Error, req,payload);
	}

	/**
	 * This is a hidden duplicate of the POST route below. It is left out of the generated API
	 * description but is still routed, and both variants pass null as payload.
	 */
	@ApiOperation(value = "This procedure returns a list of volume source candidates for creating a volume copy.", hidden=true, response = VolumeCopyCandidateList.class, tags = "G")
	@GET
	@Path("getVolumeCopySourceCandidates")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handleGetForgetVolumeCopySourceCandidates(
		@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
		@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
		@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
	) throws Exception {
		setDevice(arrayIdOrWwn);
		// the GET variant issues the same SYMbol call as the POST variant
		return handlePost("getVolumeCopySourceCandidates",controller,use422Error, req,null);
	}

	/**
	 * This route declares no body parameter and passes null as payload, so any body a client sends
	 * is ignored.
	 */
	@ApiOperation(value = "This procedure returns a list of volume source candidates for creating a volume copy.", code = 200, response = VolumeCopyCandidateList.class, tags = "G", notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, iconFailure, maxVolumeCopysExceeded, volcopyFeatureDisabled. ", nickname = "symbol_getVolumeCopySourceCandidates")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("getVolumeCopySourceCandidates")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForgetVolumeCopySourceCandidates(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("getVolumeCopySourceCandidates",controller,use422Error, req,null);
	}

	/**
	 * The JSON provider binds the body to an EthernetParamsUpdateDescriptor. The descriptor, the
	 * controller choice and the error-mode flag are all forwarded together in one handlePost call.
	 */
	@ApiOperation(value = "This procedure updates the network parameters.", code = 200, response = ReturnCode.class, tags = "S", notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, background. ", nickname = "symbol_setNetworkParameters")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("setNetworkParameters")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForsetNetworkParameters(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "An EthernetParamsUpdateDescriptor object that specifies the controller IP address, the gateway IP address, the network subnet mask, and bootp enable/disable.") EthernetParamsUpdateDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setNetworkParameters",controller,use422Error, req,payload);
	}

	@ApiOperation(value = "This procedure allows rlogin to the controller to be enabled or disabled.", code = 200, response = ReturnCode.class, tags = "S", notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, background. ", nickname = "symbol_setRloginCapability")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("setRloginCapability")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForsetRloginCapability(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "The RloginUpdateDescriptor object is used for specifying the remote login capability of the controller") RloginUpdateDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setRloginCapability",controller,use422Error, req,payload);
	}

	/**
	 * The payload is a primitive int read from the JSON body, so the body is a bare number. For
	 * example, 300 means a five-minute delay, since the unit is seconds. This method forwards the
	 * value exactly as received.
	 */
	@ApiOperation(value = "This procedure is used to set the delay period before a volume transfer alert is issued.", code = 200, response = ReturnCode.class, tags = "S", notes = "Documented return codes: ok, error, illegalParam. ", nickname = "symbol_setVolXferAlertDelayPeriod")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("setVolXferAlertDelayPeriod")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForsetVolXferAlertDelayPeriod(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "The delay period in seconds from 0 to 3600.") int payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setVolXferAlertDelayPeriod",controller,use422Error, req, payload);
	}

	/**
	 * This is a hidden duplicate of the obsolete POST route below. It passes a null payload, just
	 * as the POST variant does.
	 */
	@ApiOperation(value = "Get the list of persistent registrations on the array OBSOLETE: Any call to getPersistantReservations will get a return status indicating the command is obsolete. Please use the new command getPRegistrations.", hidden = true, response = PersistentRegistrationList.class, tags = "G")
	@GET
	@Path("getPersistentRegistrations")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handleGetForgetPersistentRegistrations(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
	) throws Exception {
		setDevice(arrayIdOrWwn);
		// the GET variant issues the same SYMbol call as the POST variant
		return handlePost("getPersistentRegistrations",controller,use422Error, req,null);
	}

	/**
	 * The description marks this procedure obsolete, but the route still forwards it. Whatever
	 * status the array returns comes back through handlePost.
	 */
	@ApiOperation(value = "Get the list of persistent registrations on the array OBSOLETE: Any call to getPersistantReservations will get a return status indicating the command is obsolete. Please use the new command getPRegistrations.", code = 200, response = PersistentRegistrationList.class, tags = "G", notes = "Documented return codes: ok. ", nickname = "symbol_getPersistentRegistrations")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("getPersistentRegistrations")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForgetPersistentRegistrations(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("getPersistentRegistrations",controller,use422Error, req,null);
	}

	/**
	 * The payload is the raw body text, forwarded unparsed to handlePost.
	 */
	@ApiOperation(value = "Get the persistent registrations for the specified volume. The list will contain no more than one PersistentRegistration element. OBSOLETE: Any call to getPersistantReservationsForVolume will get a return status indicating the command is obsolete. Please use the new commands getPRegistrationsForVolume.", code = 200, response = PersistentRegistrationList.class, tags = "G", notes = "Documented return codes: ok. ", nickname = "symbol_getPersistentRegistrationsForVolume")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("getPersistentRegistrationsForVolume")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForgetPersistentRegistrationsForVolume(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "") String payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("getPersistentRegistrationsForVolume",controller,use422Error, req,payload);
	}

	/**
	 * The body is bound to an AbstractVolRefList, so all listed volumes travel in one handlePost
	 * call rather than one call per volume.
	 */
	@ApiOperation(value = "This procedure clears registrations and reservations for specific volumes. A UNIT ATTENTION, RESERVATIONS PREEMPTED condition is established for the former registrants.", code = 200, response = ReturnCode.class, tags = "C", notes = "Documented return codes: ok, noHeap, regDeleteFailed, controllerInServiceMode. ", nickname = "symbol_clearPersistentRegistrations")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("clearPersistentRegistrations")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForclearPersistentRegistrations(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "The list AbstractVolRefList of volumes to be cleared.") AbstractVolRefList payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("clearPersistentRegistrations",controller,use422Error, req,payload);
	}

	/**
	 * The body is bound to a MirrorWriteModeDescriptor before this method runs, and handlePost
	 * receives that object.
	 */
	@ApiOperation(value = "Change mirror write mode", code = 200, response = ReturnCode.class, tags = "C", notes = "Documented return codes: ok, illegalParam, noHeap, internalError, iconFailure, invalidVolumeref, ghostVolume, invalidMirrorvol, rvmVersionMismatch, rvmOperNotAllowedOnSec, legacyRvmAsyncModeUnsupported. ", nickname = "symbol_changeMirrorWriteMode")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("changeMirrorWriteMode")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForchangeMirrorWriteMode(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "This object contains information used for changing the mirror write mode.") MirrorWriteModeDescriptor payload
			) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("changeMirrorWriteMode",controller,use422Error, req,payload);
	}

	/**
	 * The payload is the raw body text identifying the mirror volume, forwarded unparsed to
	 * handlePost.
	 */
	@ApiOperation(value = "This procedure suspends the communication between a mirror pair.", code = 200, response = ReturnCode.class, tags = "S", notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, internalError, iconFailure, invalidVolumeref, ghostVolume, invalidMirrorvol, rvmVersionMismatch, rvmOperNotAllowedOnSec, mirrorAlreadySuspended. ", nickname = "symbol_suspendMirror")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@POST
	@Path("suspendMirror")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response handlePostForsuspendMirror(
			@QueryParam("controller") @ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") ControllerSelection controller,
			@QueryParam("verboseErrorResponse") @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") boolean use422Error,
			@PathParam("system-id") @ApiParam(required = true) String arrayIdOrWwn
			,@ApiParam(required = true, value = "This object contains information identifying the Mirror Proxy Volume to be removed.") String payload
			) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("suspendMirror",controller,use422Error, req,payload);
	}

}
