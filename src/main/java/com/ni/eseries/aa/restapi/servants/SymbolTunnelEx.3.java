package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.InterfaceUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SACacheParamsUpdateDescriptor;
import devmgr.api.symbol.VolumeCacheParamsUpdateDescriptor;
import devmgr.api.symbol.VolumeLabelUpdateDescriptor;
import devmgr.api.symbol.VolumeParamsUpdateDescriptor;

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
 * REST endpoint handlers that forward SYMbol operations for the storage array, such as cache,
 * volume, drive, controller and identification requests.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value="symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

	/**
	 * Injected per request by the JAX-RS runtime. Every handler hands it unchanged to handlePost
	 * and reads nothing from it itself.
	 */
	@Context HttpServletRequest req;

	/**
	 * Forwards the body as the argument of setSACacheParams, which applies to the whole array
	 * rather than to one volume. The path identifies only the array; the descriptor carries the
	 * new parameter values.
	 */
	@POST
	@ApiOperation(value="This procedure updates the cache parameters that are maintained on a per-array basis, across all controllers in the array.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setSACacheParams",
	notes="Documented return codes: ok, illegalParam, noHeap, volumeNotExist, volumeReconfiguring, tryAlternate, internalError, invalidCacheblksize, invalidFlushThreshold, invalidFlushAmount, noVolumes, controllerInServiceMode. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setSACacheParams")
	public Response handlePostForsetSACacheParams(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "An SACacheParamsUpdateDescriptor object that provides new values for the storage array cache management parameters.",
			required = true)
			SACacheParamsUpdateDescriptor payload) throws Exception
	{
		// setDevice must run before handlePost because handlePost is never given arrayIdOrWwn, so
		// the array it targets comes from this call. Every handler in this class keeps that order.
		setDevice(arrayIdOrWwn);
		// The first argument is the SYMbol procedure name. In every handler it is spelled the same
		// as the @Path segment and the nickname suffix, so a rename has to touch all three.
		return handlePost("setSACacheParams", controller, use422Error, req, payload);
	}

	/**
	 * The label arrives as a bare String rather than inside a descriptor and is forwarded as is.
	 * No length or character checks are made here, so invalidLabel can only come back from the
	 * controller.
	 */
	@POST
	@ApiOperation(value="This procedure is used by a client to modify the user-assigned label for the storage array. The label value is stored in non-volatile storage " +
"and returned to the client as part of the SAInfo object.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setSAUserLabel",
	notes="Documented return codes: ok, error, illegalParam, invalidLabel. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setSAUserLabel")
	public Response handlePostForsetSAUserLabel(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "The new user-assigned label for the storage array. This value is presented to the controller as a variable-length opaque byte array. "
				+ "However, the intention is that the byte array will contain a string value in double-byte character set format, with each two bytes representing "
				+ "one character value.",
			required = true)
			String payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("setSAUserLabel", controller, use422Error, req, payload);
	}

	/**
	 * The payload is whole seconds since the Unix epoch, not milliseconds, so 5000 from
	 * System.currentTimeMillis() must be sent as 5. Only the controller that receives the request
	 * is set, so keeping both in step takes two calls, one with controller=a and one with
	 * controller=b.
	 */
	@POST
	@ApiOperation(value="This procedure allows the client to set the clock of the controller to the specified value. Note that the clock value is only set on " +
"the controller to which this request is directed. If the client wishes to set the clock value on each controller, then an independent request of this form " +
"should be directed to each controller.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setControllerTime",
	notes="Documented return codes: ok, illegalParam. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setControllerTime")
	public Response handlePostForsetControllerTime(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "A 64-bit integer value that represents the new clock value to be set on the controller. The integer specifies the time value as " +
"the number of seconds that have elapsed since 12:00AM GMT on January 1, 1970.",
			required = true)
			long payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("setControllerTime", controller, use422Error, req, payload);
	}

	/**
	 * The descriptor names the target volume itself. Volume-level failures such as volumeNotExist
	 * come back as SYMbol return codes, reported according to use422Error, not as the 404 that is
	 * documented for an unknown storage device.
	 */
	@POST
	@ApiOperation(value="This procedure updates the caching parameters for a particular volume as specified in the argument structure.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setVolumeCacheParams",
	notes="Documented return codes: ok, error, illegalParam, noHeap, volumeNotExist, volumeReconfiguring, tryAlternate, internalError, invalidRequest," +
" volumeFormatting, invalidVolumeref, volumeOffline, invalidCacheModifier, invalidReadahead, ghostVolume, cacheParametersNotChangeable. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setVolumeCacheParams")
	public Response handlePostForsetVolumeCacheParams(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "A VolumeCacheParamsUpdateDescriptor object that specifies the volume whose cache parameters are to be updated, as well as the new parameter values themselves.",
			required = true)
			VolumeCacheParamsUpdateDescriptor payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("setVolumeCacheParams", controller, use422Error, req, payload);
	}

	/**
	 * Covers only the non-cache volume parameters; cache settings go through setVolumeCacheParams
	 * above. Both take the target volume inside the body, not from the path.
	 */
	@POST
	@ApiOperation(value="This procedure updates various parameters (outside of cache-related parameters) for a particular volume as specified in the argument structure.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setVolumeParams",
	notes="Documented return codes: ok, illegalParam, noHeap, volumeNotExist, tryAlternate, invalidRequest, invalidVolumeref, volumeOffline, invalidReconpriority, ghostVolume. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setVolumeParams")
	public Response handlePostForsetVolumeParams(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "A VolumeParamsUpdateDescriptor object that specifies the volume whose parameters are to be updated, as well as the new parameter values themselves.",
			required = true)
			VolumeParamsUpdateDescriptor payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("setVolumeParams", controller, use422Error, req, payload);
	}

	/**
	 * Unlike setSAUserLabel, the label travels inside a VolumeLabelUpdateDescriptor rather than as
	 * a bare String.
	 */
	@POST
	@ApiOperation(value="This procedure is used by a client to modify the user-assigned label for a volume. The label value is stored in non-volatile storage and " +
"returned to the client as part of the Volume or SnapshotVolume object when the client requests this information from the controller.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setVolumeUserLabel",
	notes="Documented return codes: ok, error, illegalParam, noHeap, tryAlternate, invalidVolumeref, volumeOffline, invalidLabel, ghostVolume, volumeNotConfigurable. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setVolumeUserLabel")
	public Response handlePostForsetVolumeUserLabel(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "A VolumeLabelUpdateDescriptor object that contains the new user-assigned label for the volume. This value is presented to the controller as a " +
"variable-length opaque byte array. However, the intention is that the byte array will contain a string value in double-byte character set format, with each two bytes representing " +
"one character value.",
			required = true)
			VolumeLabelUpdateDescriptor payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("setVolumeUserLabel", controller, use422Error, req, payload);
	}

	/**
	 * GET alias for startSAIdentification, hidden from the generated API documentation. It sends
	 * the same procedure with the same null argument as the POST handler below, so the two must be
	 * changed together.
	 */
	@GET
	@ApiOperation(value="This procedure causes visual indicators to be activated on the physical storage array unit to allow an end-user to visually identify " +
"the storage array. The indicators will remain active until the stopIdentification procedure is invoked.",
	response=ReturnCode.class, tags={"S"}, hidden=true)
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("startSAIdentification")
	public Response handleGetForstartSAIdentification(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception
	{
		setDevice(arrayIdOrWwn);
		// The procedure takes no argument, so null is passed as the payload.
		return handlePost("startSAIdentification", controller, use422Error, req, null);
	}

	/**
	 * Documented POST form of startSAIdentification. The method declares no entity parameter, so
	 * any request body is not read.
	 */
	@POST
	@ApiOperation(value="This procedure causes visual indicators to be activated on the physical storage array unit to allow an end-user to visually identify " +
"the storage array. The indicators will remain active until the stopIdentification procedure is invoked.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_startSAIdentification",
	notes="Documented return codes: ok, noHeap. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("startSAIdentification")
	public Response handlePostForstartSAIdentification(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("startSAIdentification", controller, use422Error, req, null);
	}

	/**
	 * The indicators stay on until stopIdentification. That procedure has no per-drive form and
	 * clears every indicator, including those set by startSAIdentification.
	 */
	@POST
	@ApiOperation(value="This procedure causes visual indicators to be activated on the physical drives specified in the argument list to allow an end-user to " +
"visually identify the drives. The indicators will remain active until the stopIdentification procedure is invoked.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_startDriveIdentification",
	notes="Documented return codes: ok, error, illegalParam, noHeap. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("startDriveIdentification")
	public Response handlePostForstartDriveIdentification(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "A list of drive reference objects that specifies the drives whose visual indicators are to be activated.",
			required = true)
			DriveRefList payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("startDriveIdentification", controller, use422Error, req, payload);
	}

	/**
	 * GET alias for stopIdentification, hidden from the generated API documentation. It behaves
	 * the same as the POST handler below and must be changed with it.
	 */
	@GET
	@ApiOperation(value="This procedure cancels the effects of any prior startDriveIdentification, startSAIdentification, startChannelIdentification and/or startTrayIdentification operations by deactivating all visual indicators.",
	response=ReturnCode.class, tags={"S"}, hidden=true)
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("stopIdentification")
	public Response handleGetForstopIdentification(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("stopIdentification", controller, use422Error, req, null);
	}

	/**
	 * Takes no argument and deactivates all indicators, whichever start procedure set them. ok is
	 * its only documented return code.
	 */
	@POST
	@ApiOperation(value="This procedure cancels the effects of any prior startDriveIdentification, startSAIdentification, startChannelIdentification and/or startTrayIdentification operations by deactivating all visual indicators.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_stopIdentification",
	notes="Documented return codes: ok. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("stopIdentification")
	public Response handlePostForstopIdentification(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("stopIdentification", controller, use422Error, req, null);
	}

	/**
	 * Applies only to the controller that receives the request, so the controller query parameter
	 * decides whose interface settings change.
	 */
	@POST
	@ApiOperation(value="This procedure updates the I/O interface parameters for the controller to which the request is directed.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setHostInterfaceParams",
	notes="Documented return codes: ok, error, noHeap, tryAlternate, nvramError, invalidControllerref, invalidFibreid. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setHostInterfaceParams")
	public Response handlePostForsetHostInterfaceParams(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "An InterfaceUpdateDescriptor object that provides new values for the host I/O interface parameters.",
			required = true)
			InterfaceUpdateDescriptor payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("setHostInterfaceParams", controller, use422Error, req, payload);
	}

	/**
	 * The String body is the controller reference that names the controller to set to optimal. It
	 * is passed to handlePost separately from the controller query parameter, and the two need not
	 * name the same controller.
	 */
	@POST
	@ApiOperation(value="This procedure causes the specified controller's state to be set to optimal. If the controller was previously in the failed state, it " +
"will be reactivated. If necessary, the alternate controller will also remove any forced reset signal being applied to the " +
"specified controller.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setControllerToOptimal",
	notes="Documented return codes: ok, error, illegalParam, noHeap, internalError, invalidRequest, iconFailure, cacheSyncFailure, invalidControllerref, modesenseError. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setControllerToOptimal")
	public Response handlePostForsetControllerToOptimal(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "The value of the controller reference for the controller to be set to the optimal state.",
			required = true)
			String payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("setControllerToOptimal", controller, use422Error, req, payload);
	}

	/**
	 * The only input is the drive reference in the String body, which this handler passes on
	 * unchanged. The operation notes warn that forcing a failed drive to optimal can return
	 * corrupted data to the host.
	 */
	@POST
	@ApiOperation(value="This procedure forces the specified drive to the optimal state, including clearing the PFA condition for the drive, if any. Returning the drive to optimal " +
"may cause volumes on the associated volume group to be returned to the optimal state as well. This is a potentially dangerous operation, since a failed " +
"drive is usually accompanied by some form of parity inconsistency. Forcing a drive from the failed state to the optimal state may disrupt the controller's " +
"normal methods of providing availability in a degraded state, and may thus result in corrupted data being returned on ensuing data transfers to the host system.",
	response=ReturnCode.class, code=200, tags={"S"}, nickname="symbol_setDriveToOptimal",
	notes="Documented return codes: ok, illegalParam, noHeap, tryAlternate, background, invalidDriveref, invalidDriveState. ")
	@ApiResponses(value={@ApiResponse(code=404, message="StorageDevice not found"),
			@ApiResponse(code=424, message="StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
	@Path("setDriveToOptimal")
	public Response handlePostForsetDriveToOptimal(
		@ApiParam(value = "Controller selection", required=false,
			defaultValue="auto", allowableValues="auto,a,b"
			) @QueryParam("controller") ControllerSelection controller,
		@ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user "
			+ "to determine the success or failure", required=false,
			defaultValue="true"
			) @QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
		@ApiParam(
			value = "The value of the drive reference for the drive to be returned to the optimal state.",
			required = true)
			String payload) throws Exception
	{
		setDevice(arrayIdOrWwn);
		return handlePost("setDriveToOptimal", controller, use422Error, req, payload);
	}

}
