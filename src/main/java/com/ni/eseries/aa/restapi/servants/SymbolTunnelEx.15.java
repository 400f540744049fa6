package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.GetIscsiSessionsFilter;
import devmgr.api.symbol.HostPropertiesUpdateDescriptor;
import devmgr.api.symbol.InitiatorCreationDescriptor;
import devmgr.api.symbol.InitiatorPropertiesUpdateDescriptor;
import devmgr.api.symbol.InstanceReturned;
import devmgr.api.symbol.IscsiEntityPropertiesUpdateDescriptor;
import devmgr.api.symbol.IscsiInterfacePropertiesUpdateDescriptor;
import devmgr.api.symbol.IscsiNegotiationDefaultsReturned;
import devmgr.api.symbol.IscsiSessionsReturned;
import devmgr.api.symbol.IscsiStatisticsReportType;
import devmgr.api.symbol.IscsiStatisticsReturned;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.TargetPropertiesUpdateDescriptor;
import devmgr.api.symbol.UnconfiguredInitiatorsReturned;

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

/*
 * Exposes SYMbol operations as REST endpoints, among them the iSCSI initiator, session,
 * statistics and property endpoints. Each endpoint sets the target device and forwards
 * the request to the shared tunnel logic.
 */
@Api(value="symbol")
@Path("storage-systems/{system-id}/symbol/")
public class SymbolTunnelEx extends BaseSymbolTunnel {
	/**
	 * The JAX-RS runtime injects the current request here. Every endpoint passes it to handlePost
	 * and none of them reads it directly.
	 */
	@Context
	HttpServletRequest req;

	/**
	 * Failures such as requestFailedDueToPiRestrictions arrive as SYMbol return codes. Going by
	 * the verboseErrorResponse parameter text, they are reported either as a 422 status or as a
	 * 200 whose body carries the code.
	 */
	@ApiOperation(nickname="symbol_createInitiator", response=InstanceReturned.class, code=200, value="This procedure creates a new initiator object.",
			notes="Documented return codes: ok, requestFailedDueToPiRestrictions. ", tags={ "C" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("createInitiator")
	public Response handlePostForcreateInitiator(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="An InitiatorCreationDescriptor object that contains all required properties for the new Initiator object.") InitiatorCreationDescriptor payload) throws Exception {
		// Set the target device before forwarding, as the class comment describes. Keep this call
		// ahead of handlePost in any new endpoint.
		setDevice(arrayIdOrWwn);
		// The first argument is the SYMbol procedure name, and it matches the @Path segment and
		// the nickname suffix. If it is mistyped, the route still resolves but a different or
		// unknown procedure is forwarded.
		return handlePost("createInitiator", controller, use422Error, req, payload);
	}

	/**
	 * On success the result is only a ReturnCode, and no object describing the deleted initiator
	 * is returned.
	 */
	@ApiOperation(nickname="symbol_deleteInitiator", response=ReturnCode.class, code=200, value="This procedure deletes an initiator object.",
			notes="Documented return codes: ok. ", tags={ "D" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("deleteInitiator")
	public Response handlePostFordeleteInitiator(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="A ScsiNodeRef object that identifies the initiator to delete.") String payload) throws Exception {
		// The payload is a plain String, not a bean. JAX-RS reads the body text into the String as
		// it arrives, including any JSON quoting, and that text is forwarded without being bound
		// to a typed ScsiNodeRef.
		setDevice(arrayIdOrWwn);
		return handlePost("deleteInitiator", controller, use422Error, req, payload);
	}

	/**
	 * The filter in the body chooses between all sessions and a subset. It is forwarded unchanged,
	 * and no selection happens in this class.
	 */
	@ApiOperation(nickname="symbol_getIscsiSessions", response=IscsiSessionsReturned.class, code=200, value="This procedure returns data about active iSCSI sessions.",
			notes="Documented return codes: ok. ", tags={ "G" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("getIscsiSessions")
	public Response handlePostForgetIscsiSessions(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="A GetIscsiSessionsFilter object that indicates that either all or a subset of the session data should be returned.") GetIscsiSessionsFilter payload) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("getIscsiSessions", controller, use422Error, req, payload);
	}

	/**
	 * This GET shares its path with the POST below and forwards the same procedure. hidden=true
	 * keeps it out of the generated API listing, so the POST stays the documented form. There is
	 * no request body, so null is forwarded as the payload.
	 */
	@ApiOperation(hidden=true, response=IscsiNegotiationDefaultsReturned.class, value="This procedure returns the default values for negotiable settings for sessions and connections. These represent the storage array's starting point for negotiations.", 
					tags={ "G" })  
	@GET @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("getIscsiNegotiationDefaults")
	public Response handleGetForgetIscsiNegotiationDefaults(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
		// The target device is set from the path before the request is forwarded, the same as in
		// every POST endpoint.
		setDevice(arrayIdOrWwn);
		// GET requests also go through handlePost, because the procedure name selects what runs on
		// the device and the HTTP verb does not. Keep this name identical to the one in the POST
		// twin, or the two verbs on one path will call different procedures.
		return handlePost("getIscsiNegotiationDefaults", controller, use422Error, req, null);
	}

	/**
	 * This is the documented POST form of getIscsiNegotiationDefaults. It takes no body, and the
	 * hidden GET above forwards the same procedure.
	 */
	@ApiOperation(nickname="symbol_getIscsiNegotiationDefaults", response=IscsiNegotiationDefaultsReturned.class, code=200, value="This procedure returns the default values for negotiable settings for sessions and connections. These represent the storage array's starting point for negotiations.",
			notes="Documented return codes: ok. ", tags={ "G" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Produces({MediaType.APPLICATION_JSON}) @Consumes({MediaType.APPLICATION_JSON})
	@Path("getIscsiNegotiationDefaults")
	public Response handlePostForgetIscsiNegotiationDefaults(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
		setDevice(arrayIdOrWwn);
		// The payload is null because the procedure takes no argument.
		return handlePost("getIscsiNegotiationDefaults", controller, use422Error, req, null);
	}

	/**
	 * This is the hidden GET twin of the getUnconfiguredInitiators POST. It forwards the same
	 * procedure name with a null payload, so renaming the procedure means changing both methods.
	 */
	@ApiOperation(hidden=true, response=UnconfiguredInitiatorsReturned.class, value="This procedure returns a list of initiators that have been detected by the storage array, but which are not configured into the storage array topology. An initiator is considered unconfigured if it is not associated with a host.", 
					tags={ "G" })  
	@GET @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("getUnconfiguredInitiators")
	public Response handleGetForgetUnconfiguredInitiators(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
		setDevice(arrayIdOrWwn);
		// The payload is null because the procedure takes no argument and the GET has no body to
		// bind.
		return handlePost("getUnconfiguredInitiators", controller, use422Error, req, null);
	}

	/**
	 * This is the documented POST form. The hidden GET above reaches the same procedure with the
	 * same null payload.
	 */
	@ApiOperation(nickname="symbol_getUnconfiguredInitiators", response=UnconfiguredInitiatorsReturned.class, code=200, value="This procedure returns a list of initiators that have been detected by the storage array, but which are not configured into the storage array topology. An initiator is considered unconfigured if it is not associated with a host.",
			notes="Documented return codes: ok. ", tags={ "G" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Produces({MediaType.APPLICATION_JSON}) @Consumes({MediaType.APPLICATION_JSON})
	@Path("getUnconfiguredInitiators")
	public Response handlePostForgetUnconfiguredInitiators(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
		setDevice(arrayIdOrWwn);
		// The payload is null because the procedure takes no argument.
		return handlePost("getUnconfiguredInitiators", controller, use422Error, req, null);
	}

	/**
	 * The descriptor names the host and the properties to change, so one call can replace what
	 * used to take separate move and rename operations.
	 */
	@ApiOperation(nickname="symbol_setHostProperties", response=ReturnCode.class, code=200, value="This procedure sets selected host properties as indicated by the input argument. It is a replacement for the deprecated moveHost, renameHost.",
			notes="Documented return codes: ok. ", tags={ "S" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("setHostProperties")
	public Response handlePostForsetHostProperties(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="A HostPropertiesUpdateDescriptor, indicating the affected Host, which properties to set, and what values to set them to.") HostPropertiesUpdateDescriptor payload) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setHostProperties", controller, use422Error, req, payload);
	}

	/**
	 * The secret-related codes listed in the notes (invalidAuthMethod, invalidSecret,
	 * secretAlreadyInUse) come back as SYMbol return codes, not as HTTP errors, unless the 422
	 * translation applies.
	 */
	@ApiOperation(nickname="symbol_setInitiatorProperties", response=ReturnCode.class, code=200, value="This procedure sets selected Initiator properties as indicated by the input argument.",
			notes="Documented return codes: ok, invalidAuthMethod, invalidSecret, secretAlreadyInUse, requestFailedDueToPiRestrictions. ", tags={ "S" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("setInitiatorProperties")
	public Response handlePostForsetInitiatorProperties(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="An InitiatorPropertiesUpdateDescriptor, indicating which Initiator properties to set and what values to set them to.") InitiatorPropertiesUpdateDescriptor payload) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setInitiatorProperties", controller, use422Error, req, payload);
	}

	/**
	 * Only ok and isnsDhcpNotSupported are listed as documented codes for this call.
	 */
	@ApiOperation(nickname="symbol_setIscsiEntityProperties", response=ReturnCode.class, code=200, value="This procedure sets selected iSCSI entity properties for the storage array as indicated by the input argument.",
			notes="Documented return codes: ok, isnsDhcpNotSupported. ", tags={ "S" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("setIscsiEntityProperties")
	public Response handlePostForsetIscsiEntityProperties(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="An IscsiEntityPropertiesUpdateDescriptor, indicating which iSCSI entity properties to set and what values to set them to.") IscsiEntityPropertiesUpdateDescriptor payload) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setIscsiEntityProperties", controller, use422Error, req, payload);
	}

	/**
	 * Conflicts such as duplicateIscsiIpAddress or portSpeedConflict are reported as SYMbol return
	 * codes in the response.
	 */
	@ApiOperation(nickname="symbol_setIscsiInterfaceProperties", response=ReturnCode.class, code=200, value="This procedure sets selected properties of a controller iSCSI interface, as indicated by the input argument.",
			notes="Documented return codes: ok, invalidInterfaceref, duplicateIscsiIpAddress, portSpeedConflict. ", tags={ "S" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("setIscsiInterfaceProperties")
	public Response handlePostForsetIscsiInterfaceProperties(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="An IscsiInterfacePropertiesUpdateDescriptor, indicating the affected iSCSI interface, which properties to set, and what values to set them to.") IscsiInterfacePropertiesUpdateDescriptor payload) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setIscsiInterfaceProperties", controller, use422Error, req, payload);
	}

	/**
	 * This uses the same secret-related return codes as setInitiatorProperties, and the descriptor
	 * names the affected Target.
	 */
	@ApiOperation(nickname="symbol_setTargetProperties", response=ReturnCode.class, code=200, value="This procedure sets selected Target properties as indicated by the input argument.",
			notes="Documented return codes: ok, invalidAuthMethod, invalidSecret, secretAlreadyInUse. ", tags={ "S" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("setTargetProperties")
	public Response handlePostForsetTargetProperties(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="A TargetPropertiesUpdateDescriptor, indicating the affected Target, which properties to set and what values to set them to.") TargetPropertiesUpdateDescriptor payload) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setTargetProperties", controller, use422Error, req, payload);
	}

	/**
	 * Terminating a session is forcible, and this class adds no confirmation step before
	 * forwarding.
	 */
	@ApiOperation(nickname="symbol_stopIscsiSession", response=ReturnCode.class, code=200, value="This procedure forcibly terminates an iSCSI session.",
			notes="Documented return codes: ok. ", tags={ "S" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("stopIscsiSession")
	public Response handlePostForstopIscsiSession(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="An TargetSessionIdentifyingHandle object indicating which session to terminate.") int payload) throws Exception {
		// The payload is a bare int session handle. The body is read as a single integer, not as
		// an object with fields.
		setDevice(arrayIdOrWwn);
		return handlePost("stopIscsiSession", controller, use422Error, req, payload);
	}

	/**
	 * The report type in the body selects raw counters, which count from controller start-of-day,
	 * or counters relative to the last baseline set through setIscsiStatisticsBaseline.
	 */
	@ApiOperation(nickname="symbol_getIscsiStatistics", response=IscsiStatisticsReturned.class, code=200, value="This procedure returns iSCSI statistical data collected by the storage array. The caller may request either the \"raw\" counts, which are relative to controller start-of-day, or baseline-relative counters, which are relative to the baseline which was last set using the setIscsiStatisticsBaselilne procedure. If the user has not set a baseline since controller start-of-day, then the time at start-of-day is the default baseline time.",
			notes="Documented return codes: ok. ", tags={ "G" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("getIscsiStatistics")
	public Response handlePostForgetIscsiStatistics(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,  
										@ApiParam(required=true, value="An IscsiStatisticsReportType object that indicates if the reported statistics should be the raw or baseline-relative counters.") IscsiStatisticsReportType payload) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("getIscsiStatistics", controller, use422Error, req, payload);
	}

	/**
	 * This takes no body. Setting a baseline changes what later baseline-relative
	 * getIscsiStatistics calls report, while the raw counters keep counting from start-of-day.
	 */
	@ApiOperation(nickname="symbol_setIscsiStatisticsBaseline", response=ReturnCode.class, code=200, value="This procedure, from the client's perspective, resets the iSCSI statistical counters to zero. It is a logical reset in the sense that the raw counts maintained in hardware and firmware are not actually reset; instead the firmware makes a snapshot of the current counter values and uses that to report deltas in counts when the statistics are fetched. The new baseline time is applied to both controllers, so that their counts are in sync with one another. If one controller resets without the other resetting, the counters become effectively out of sync and the client is made aware of this fact by the timestamp data reported along with the statistics.",
			notes="Documented return codes: ok. ", tags={ "S" })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })  
	@POST @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON})
	@Path("setIscsiStatisticsBaseline")
	public Response handlePostForsetIscsiStatisticsBaseline(@ApiParam(required=false, allowableValues="auto,a,b", defaultValue="auto", value="Controller selection") @QueryParam("controller") ControllerSelection controller,  
										@ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,  
										@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
		setDevice(arrayIdOrWwn);
		// The payload is null because the procedure takes no argument. The controller selection is
		// still passed on as given.
		return handlePost("setIscsiStatisticsBaseline", controller, use422Error, req, null);
	}
}
