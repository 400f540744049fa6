package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AsyncMirrorGroupParamsUpdateDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupResumeDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupSuspendDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupSynchronizeDescriptor;
import devmgr.api.symbol.PITConsistencyGroupViewParamsUpdateDescriptor;
import devmgr.api.symbol.ThinVolumeCreationDescriptor;
import devmgr.api.symbol.ThinVolumeExpansionDescriptor;
import devmgr.api.symbol.ThinVolumeRefList;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.HttpURLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * SYMbol tunnel POST endpoints that resume, change, suspend and synchronize
 * Async Mirror Groups, manage disk pools, PiT groups and views, and create,
 * expand and query thin volumes.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel  {
    
	/**
	 * Resumes the Async Mirror Group named in the descriptor. Every handler in this class follows
	 * the same pattern: select the device, then forward the named procedure and the request body
	 * to handlePost. The 424 response is written as a literal because HttpURLConnection defines no
	 * constant for that status. The controller choice, the verboseErrorResponse flag and the
	 * injected request are passed through unchanged. Like suspend and synchronize, this call
	 * answers with an AsyncMirrorGroupActionResult rather than a bare ReturnCode, so clients of
	 * these three must read a different body shape than clients of the parameter call.
	 */
	@Path("resumeAsyncMirrorGroup")
	@POST
	@ApiOperation(value = "Resume an Async Mirror Group.", notes = "Documented return codes: ok, arvmGroupDoesNotExist, arvmRecoveryPointDeletionRequired, arvmGroupNotPrimary, arvmGroupNotSuspended, arvmResumeFailure, arvmGroupHasIncompleteMember, remoteInternalError, arvmRemoteGroupDoesNotExist, remoteDatabaseError, arvmRemoteResumeFailure. ", response = devmgr.api.symbol.AsyncMirrorGroupActionResult.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_resumeAsyncMirrorGroup", tags = {"R",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForresumeAsyncMirrorGroup(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A descriptor containing a reference to the Asynchronous Mirror Group to resume.") final AsyncMirrorGroupResumeDescriptor payload)
        throws Exception
    {
		// The system-id path value is handed to setDevice before handlePost runs, and every
		// handler in this class keeps that order. An exception from either call leaves the method
		// through its throws clause, so any status mapping for it is done outside this class.
		setDevice(arrayIdOrWwn);
		
		// The procedure name given here is the same text as the @Path segment and the part of the
		// nickname after "symbol_". When this handler is copied for another procedure, keep all
		// three alike.
		return handlePost("resumeAsyncMirrorGroup", controller, use422Error, req, payload);
    }


	/**
	 * Changes the parameters of an Async Mirror Group from the update descriptor. Unlike the
	 * resume, suspend and synchronize calls, its documented response is a plain ReturnCode.
	 */
	@Path("setAsyncMirrorGroupParams")
	@POST
	@ApiOperation(value = "This procedure will change the parameters of an Async Mirror Group.", notes = "Documented return codes: ok, invalidWarnThreshold, arvmGroupUserLabelExists, arvmGroupHasIncompleteMember, invalidSyncPriority, invalidRecoveryPointAlertThreshold, invalidSyncAlertThreshold, arvmOrphanGroup, arvmOrphanMember, arvmInvalidSyncInterval, remoteInternalError, arvmRemoteGroupUserLabelExists, arvmRemoteGroupDoesNotExist, remoteDatabaseError. ", response = devmgr.api.symbol.ReturnCode.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_setAsyncMirrorGroupParams", tags = {"S",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForsetAsyncMirrorGroupParams(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "An object containing the Asynchronous Mirror Group parameters.") final AsyncMirrorGroupParamsUpdateDescriptor payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("setAsyncMirrorGroupParams", controller, use422Error, req, payload);
    }


	/**
	 * Suspends synchronization on the Async Mirror Group listed in the descriptor. The response is
	 * an AsyncMirrorGroupActionResult.
	 */
	@Path("suspendAsyncMirrorGroup")
	@POST
	@ApiOperation(value = "This procedure will suspend an Async Mirror Group.", notes = "Documented return codes: ok, arvmGroupDoesNotExist, arvmRecoveryPointDeletionRequired, arvmGroupNotPrimary, arvmMemberFailed, arvmSuspendFailure, arvmOrphanGroup, remoteInternalError, arvmRemoteGroupDoesNotExist, remoteDatabaseError, arvmRemoteSuspendFailure. ", response = devmgr.api.symbol.AsyncMirrorGroupActionResult.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_suspendAsyncMirrorGroup", tags = {"S",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForsuspendAsyncMirrorGroup(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A descriptor that lists the AMG on which the synchronization is to be suspended.") final AsyncMirrorGroupSuspendDescriptor payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("suspendAsyncMirrorGroup", controller, use422Error, req, payload);
    }


	/**
	 * Starts a manual resynchronization of an Async Mirror Group. Its documented codes include a
	 * refusal while a manual sync is already running and another when a retry comes too soon. A
	 * caller that retries must expect those codes rather than a fresh start.
	 */
	@Path("synchronizeAsyncMirrorGroup")
	@POST
	@ApiOperation(value = "This procedure will start a manual resynchronization on an Async Mirror Group.", notes = "Documented return codes: ok, arvmGroupDoesNotExist, arvmRecoveryPointDeletionRequired, arvmGroupNotPrimary, arvmSynchronizeFailure, arvmInvalidAmgRequestWhileSuspended, arvmManualSyncAlreadyInProgress, arvmManualSyncRetryTooSoon, arvmOrphanGroup, remoteInternalError, arvmRemoteGroupDoesNotExist, remoteDatabaseError, arvmRemoteSynchronizeFailure, arvmExpansionSynchronizationInProgress. ", response = devmgr.api.symbol.AsyncMirrorGroupActionResult.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_synchronizeAsyncMirrorGroup", tags = {"S",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForsynchronizeAsyncMirrorGroup(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A reference to the Asynchronous Mirror Group to synchronize.") final AsyncMirrorGroupSynchronizeDescriptor payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("synchronizeAsyncMirrorGroup", controller, use422Error, req, payload);
    }


	/**
	 * Asks for the largest reserved drive count the given disk pool allows. The pool reference is
	 * bound as a plain String body rather than a descriptor object, and the answer comes back as a
	 * DiskPoolMaxReservedDriveCountReturn.
	 */
	@Path("getDiskPoolMaxReservedDriveCount")
	@POST
	@ApiOperation(value = "This procedure will return the maximum Reserved Drive Count possible on a disk pool.", notes = "Documented return codes: ok. ", response = devmgr.api.symbol.DiskPoolMaxReservedDriveCountReturn.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_getDiskPoolMaxReservedDriveCount", tags = {"G",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForgetDiskPoolMaxReservedDriveCount(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A reference to the Disk Pool for which you want the maximum reserved drive count.") final String payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("getDiskPoolMaxReservedDriveCount", controller, use422Error, req, payload);
    }


	/**
	 * Cancels a pending PiT creation on a PiT Consistency Group. The group reference is bound as a
	 * plain String body.
	 */
	@Path("cancelPendingCGPITCreation")
	@POST
	@ApiOperation(value = "This procedure cancels a Pending PiT Creation for a PiT Consistency Group.", notes = "Documented return codes: ok. ", response = devmgr.api.symbol.ReturnCode.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_cancelPendingCGPITCreation", tags = {"C",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForcancelPendingCGPITCreation(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A reference to the PiT Consistency Group for which you want to cancel a pending creation.") final String payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("cancelPendingCGPITCreation", controller, use422Error, req, payload);
    }


	/**
	 * Cancels a pending PiT creation on a PiT Group, taking its state from "waiting" or "failed"
	 * back to "none". The group reference is bound as a plain String body.
	 */
	@Path("cancelPendingPITCreation")
	@POST
	@ApiOperation(value = "This procedure cancels a Pending PiT Creation for a PiT Group. This returns the pending PiT creation state back to \"none\" from either \"waiting\" or \"failed\".", notes = "Documented return codes: ok. ", response = devmgr.api.symbol.ReturnCode.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_cancelPendingPITCreation", tags = {"C",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForcancelPendingPITCreation(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A reference to the PiT Group for which you want to cancel a pending creation.") final String payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("cancelPendingPITCreation", controller, use422Error, req, payload);
    }


	/**
	 * Revives a failed PiT Group identified by a plain String body. Its documented codes add a
	 * refusal while the repository is offline and another while a rollback is in progress.
	 */
	@Path("revivePITGroup")
	@POST
	@ApiOperation(value = "This procedure revives a failed PiT Group.", notes = "Documented return codes: ok, repositoryOffline, rollbackInProgress. ", response = devmgr.api.symbol.ReturnCode.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_revivePITGroup", tags = {"R",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForrevivePITGroup(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A reference to the PiT Group you want to revive.") final String payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("revivePITGroup", controller, use422Error, req, payload);
    }


	/**
	 * Revives a failed PiT View identified by a plain String body. Unlike the PiT Group call, its
	 * only documented refusal is an offline repository.
	 */
	@Path("revivePITView")
	@POST
	@ApiOperation(value = "This procedure revives a failed PiT View.", notes = "Documented return codes: ok, repositoryOffline. ", response = devmgr.api.symbol.ReturnCode.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_revivePITView", tags = {"R",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForrevivePITView(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A reference to the PiT View you want to revive.") final String payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("revivePITView", controller, use422Error, req, payload);
    }


	/**
	 * Changes the user-settable parameters of a PiT Consistency Group View from the update
	 * descriptor.
	 */
	@Path("setPITConsistencyGroupViewParams")
	@POST
	@ApiOperation(value = "This procedure changes the user-settable parameters on a PITConsistencyGroupView.", notes = "Documented return codes: ok. ", response = devmgr.api.symbol.ReturnCode.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_setPITConsistencyGroupViewParams", tags = {"S",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForsetPITConsistencyGroupViewParams(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "An object containing the required user-settable attributes to set on a PiT Consistency Group View.") final PITConsistencyGroupViewParamsUpdateDescriptor payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("setPITConsistencyGroupViewParams", controller, use422Error, req, payload);
    }


	/**
	 * Creates a thin provisioned volume from the creation descriptor. The response is a ReturnCode
	 * only and carries no reference to the new volume.
	 */
	@Path("createThinVolume")
	@POST
	@ApiOperation(value = "This procedure creates a new Thin Provisioned Volume.", notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeNotExist, internalError, invalidVolumeref, invalidLabel, maxVolumesExceeded, invalidWarnThreshold, repositoryTooSmall, invalidConcatVolMemberLabel, illegalVolume, invalidRepositoryCapacity, invalidProvisionedCapacityQuota, invalidExpansionPolicy, invalidVirtualCapacity, maxThinVolumesExceeded. ", response = devmgr.api.symbol.ReturnCode.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_createThinVolume", tags = {"C",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForcreateThinVolume(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "An object containing all of the required attributes for a Thin Provisioned Volume.") final ThinVolumeCreationDescriptor payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("createThinVolume", controller, use422Error, req, payload);
    }


	/**
	 * Expands the virtual capacity of a thin volume. The repository volume keeps its capacity, so
	 * consumed capacity, as reported by getThinVolumeConsumedCapacity, does not move with this
	 * call. The documented codes include tryAlternate, which asks for the request to go to the
	 * other controller.
	 */
	@Path("expandThinVolumeVirtualCapacity")
	@POST
	@ApiOperation(value = "This procedure will expand a thin volume's virtual capacity. It does not affect the repository volume's capacity.", notes = "Documented return codes: ok, error, illegalParam, noHeap, tryAlternate, internalError, invalidVolumeref, illegalVolume, invalidVirtualCapacity. ", response = devmgr.api.symbol.ReturnCode.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_expandThinVolumeVirtualCapacity", tags = {"E",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForexpandThinVolumeVirtualCapacity(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "An object containing all of the attributes necessary to expand a thin volume's virtual capacity.") final ThinVolumeExpansionDescriptor payload)
        throws Exception
    {
		// The controller query value reaches handlePost untouched. That value is what a caller
		// changes when retrying after tryAlternate.
		setDevice(arrayIdOrWwn);
		
		return handlePost("expandThinVolumeVirtualCapacity", controller, use422Error, req, payload);
    }


	/**
	 * Reads the consumed capacity of a thin volume's expandable repository. Although one volume is
	 * described, the body is a ThinVolumeRefList. A documented code reports that the alternate
	 * controller is required, in which case the controller query value must be changed on retry.
	 */
	@Path("getThinVolumeConsumedCapacity")
	@POST
	@ApiOperation(value = "This procedure will retrieve a thin volume's Expandable Repository Volume consumed capacity.", notes = "Documented return codes: ok, noHeap, invalidVolumeref, alternateRequiredForOperation, illegalVolume. ", response = devmgr.api.symbol.ThinVolumeConsumedCapacityReturned.class, code = HttpURLConnection.HTTP_OK, nickname = "symbol_getThinVolumeConsumedCapacity", tags = {"G",  })
	@Produces({MediaType.APPLICATION_JSON})
 	@Consumes({MediaType.APPLICATION_JSON})
    @ApiResponses(value = {
	    @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "StorageDevice not found"),
	    @ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response handlePostForgetThinVolumeConsumedCapacity(
		@ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto")
		@QueryParam("controller") ControllerSelection controller,

		@ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true")
		@QueryParam("verboseErrorResponse") boolean use422Error,

		@ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,              

		@ApiParam(required = true, value = "A reference to the thin volume for which you want the consumed capacity.") final ThinVolumeRefList payload)
        throws Exception
    {
		setDevice(arrayIdOrWwn);
		
		return handlePost("getThinVolumeConsumedCapacity", controller, use422Error, req, payload);
    }


    /**
     * Injected by the JAX-RS runtime for the request being served. Every handler passes it
     * unchanged to handlePost as the fourth argument.
     */
    @Context HttpServletRequest req;
}
