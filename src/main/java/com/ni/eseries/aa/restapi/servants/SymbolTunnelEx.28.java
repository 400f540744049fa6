package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AsyncMirrorGroupAddSecondaryMemberDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupCreationDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupDeletionDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupFaultIndicationClearDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupMemberFaultIndicationClearDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupMemberRefList;
import devmgr.api.symbol.AsyncMirrorGroupRefList;
import devmgr.api.symbol.AsyncMirrorGroupRemoveMemberDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupRoleChangeDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupSyncProgressListReturned;
import devmgr.api.symbol.AsyncMirrorRepositoryUtilizationListReturned;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

// REST endpoints for Async Mirror Group operations. Each endpoint selects the device
// and forwards the request.
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
    /**
     * JAX-RS injects the request here rather than as a method parameter. Every endpoint passes it
     * to handlePost along with its own arguments.
     */
    @Context
    HttpServletRequest req;
    
    /**
     * Step 2 of adding a member runs against the secondary array, so system-id must name the
     * secondary array, not the primary one.
     */
    @POST
    @ApiOperation(
        value = "This procedure will add a member to an Async Mirror Group on the secondary array. This is step 2 of the add member process.",
        code = 200, response = ReturnCode.class,
        tags = "A",
        nickname = "symbol_addAsyncMirrorGroupSecondaryMember",
        notes = "Documented return codes: ok, invalidProtection, invalidIncompleteMemberRef, arvmGroupNotSecondary, arvmInvalidMirrorState, arvmVolumeAlreadyInMirrorRelationship, incompatibleRepositorySecurity, incompatibleSecondarySecurity, arvmInvalidSecondaryCapacity, arvmOrphanGroup, remoteInternalError, remoteRvmSpmError, arvmRemoteMirrorMemberDoesNotExist, arvmRemoteGroupDoesNotExist, remoteDatabaseError, arvmIncorrectVolumeType, arvmThinVolInitError. "
    )
    @ApiResponses({
        // The 404 and 424 entries are Swagger documentation only; this annotation sets no status
        // itself. Every endpoint in this class documents the same pair.
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("addAsyncMirrorGroupSecondaryMember")
    public Response handlePostForaddAsyncMirrorGroupSecondaryMember(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value =
                    "An object containing all of the attributes required to add a member to an "
                    + "Asynchronous Mirror Group on the secondary array."
                )
                AsyncMirrorGroupAddSecondaryMemberDescriptor payload
            ) throws Exception
    {
        // The device is selected from the system-id path segment before anything is forwarded, so
        // the call goes to the array named in this request. Keep setDevice ahead of handlePost in
        // every endpoint.
        setDevice(arrayIdOrWwn);
        // The operation name passed here matches both the @Path segment and the Swagger nickname
        // after "symbol_". Keep all three identical when adding or renaming an endpoint. When the
        // controller query parameter is omitted, JAX-RS binds it as null, and it is passed on
        // unchanged.
        return handlePost("addAsyncMirrorGroupSecondaryMember", controller, use422Error, req, payload);
    }
    /**
     * The payload carries the group reference together with the role-change attributes, and both
     * are forwarded in one call.
     */
    @POST
    @ApiOperation(
        value = "This procedure will change roles on an Async Mirror Group.",
        code = 200, response = ReturnCode.class,
        tags = "C",
        nickname = "symbol_changeAsyncMirrorGroupRole",
        notes = "Documented return codes: ok, rollbackInProgress, arvmGroupHasIncompleteMember, arvmOrphanGroup, remoteInternalError, arvmRemoteGroupNotSecondary, arvmRemoteGroupDoesNotExist, remoteDatabaseError, arvmExpansionSynchronizationInProgress, arvmRoleChangePending, arvmRoleChangeInProgress, arvmMemberStopped. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("changeAsyncMirrorGroupRole")
    public Response handlePostForchangeAsyncMirrorGroupRole(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A reference to the Asynchronous Mirror Group on which " +
                    "to change roles and some change attributes."
                )
                AsyncMirrorGroupRoleChangeDescriptor payload
            ) throws Exception
    {
        // The device is selected first so that the role change is sent to the array named in the
        // path.
        setDevice(arrayIdOrWwn);
        return handlePost("changeAsyncMirrorGroupRole", controller, use422Error, req, payload);
    }
    /**
     * The payload names both the group and the kind of indication to clear. A clear can still come
     * back as faultConditionStillExists, which is one of the return codes documented for this
     * operation.
     */
    @POST
    @ApiOperation(
        value = "This procedure will clear a recovery failure posted for a given Async "
                + "Mirror Group (AMG). Since some AMG needs attention / recovery failure "
                + "conditions are \"sticky\" the user has to acknowledge the condition before "
                + "it is cleared.",
        code = 200, response = ReturnCode.class,
        tags = "C",
        nickname = "symbol_clearAsyncMirrorGroupFaultIndication",
        notes = "Documented return codes: ok, arvmOrphanGroup, arvmOrphanMember, faultConditionStillExists. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("clearAsyncMirrorGroupFaultIndication")
    public Response handlePostForclearAsyncMirrorGroupFaultIndication(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A reference to the Asynchronous Mirror Group with "
                    + "the condition to acknowledge/clear and the type of indication to clear."
                )
                AsyncMirrorGroupFaultIndicationClearDescriptor payload
            ) throws Exception
    {
        // The device is selected first so that the acknowledgement reaches the array named in the
        // path.
        setDevice(arrayIdOrWwn);
        return handlePost("clearAsyncMirrorGroupFaultIndication", controller, use422Error, req, payload);
    }
    /**
     * This is the member-level counterpart of the group fault clear above. Its payload names a
     * member, not a group.
     */
    @POST
    @ApiOperation(
        value = "This procedure will clear a recovery failure posted for a given Async Mirror Group member. "+
                "Since some mirror member needs attention / recovery failure conditions are \"sticky\" "+
                "the user has to acknowledge the condition before it is cleared.",
        code = 200, response = ReturnCode.class,
        tags = "C",
        nickname = "symbol_clearAsyncMirrorGroupMemberFaultIndication",
        notes = "Documented return codes: ok, faultConditionStillExists. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("clearAsyncMirrorGroupMemberFaultIndication")
    public Response handlePostForclearAsyncMirrorGroupMemberFaultIndication(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A reference to the Asynchronous Mirror Group member with " +
                    "the condition to acknowledge/clear and the type of indication to clear."
                )
                AsyncMirrorGroupMemberFaultIndicationClearDescriptor payload
            ) throws Exception
    {
        // The device is selected first so that the member acknowledgement reaches the array named
        // in the path.
        setDevice(arrayIdOrWwn);
        return handlePost("clearAsyncMirrorGroupMemberFaultIndication", controller, use422Error, req, payload);
    }
    /**
     * The documented return codes include remote ones such as remoteTargetNotFound and
     * remoteInternalError, so a create sent to one array can fail on the remote side.
     */
    @POST
    @ApiOperation(
        value = "This procedure will create an Async Mirror Group (AMG).",
        code = 200, response = ReturnCode.class,
        tags = "C",
        nickname = "symbol_createAsyncMirrorGroup",
        notes = "Documented return codes: ok, invalidWarnThreshold, arvmGroupUserLabelExists, remoteTargetNotFound, arvmFeatureDeactivated, mirrorProtocolMismatch, invalidSyncPriority, invalidRecoveryPointAlertThreshold, invalidSyncAlertThreshold, remoteArvmFeatureDeactivated, remoteArvmFeatureDisabled, arvmRemoteMaxAsyncMirrorGroupsExceeded, arvmInvalidSyncInterval, remoteNoHeap, remoteInternalError, arvmRemoteGroupUserLabelExists, remoteDatabaseError. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("createAsyncMirrorGroup")
    public Response handlePostForcreateAsyncMirrorGroup(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "An object that contains all of the required " +
                    "attributes for the new mirror group."
                )
                AsyncMirrorGroupCreationDescriptor payload
            ) throws Exception
    {
        // The device is selected first so that the array named in the path is the one the create
        // is sent to.
        setDevice(arrayIdOrWwn);
        return handlePost("createAsyncMirrorGroup", controller, use422Error, req, payload);
    }
    /**
     * The documented return codes include arvmOnlyLocalAmgDeleted, so a call to this endpoint can
     * return a code other than ok while the local group has still been deleted.
     */
    @POST
    @ApiOperation(
        value = "This procedure will delete an Async Mirror Group (AMG).",
        code = 200, response = ReturnCode.class,
        tags = "D",
        nickname = "symbol_deleteAsyncMirrorGroup",
        notes = "Documented return codes: ok, arvmGroupDoesNotExist, arvmGroupNotEmpty, remoteInternalError, remoteDatabaseError, arvmRemoteGroupNotEmpty, remoteTryAlternate, arvmOnlyLocalAmgDeleted. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("deleteAsyncMirrorGroup")
    public Response handlePostFordeleteAsyncMirrorGroup(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value =
                    "An object containing all of the required attributes to delete an Asynchronous " +
                    "Mirror Group."
                )
                AsyncMirrorGroupDeletionDescriptor payload
            ) throws Exception
    {
        // The device is selected first so that the delete is sent to the array named in the path.
        setDevice(arrayIdOrWwn);
        return handlePost("deleteAsyncMirrorGroup", controller, use422Error, req, payload);
    }
    @POST
    @ApiOperation(
        value = "This procedure is used to clean up a mirror \"place holder.\"",
        code = 200, response = ReturnCode.class,
        tags = "D",
        nickname = "symbol_deleteAsyncMirrorGroupIncompleteMember",
        notes = "Documented return codes: ok, invalidIncompleteMemberRef, arvmGroupNotSecondary, remoteInternalError, arvmRemoteMirrorMemberDoesNotExist, arvmRemoteGroupDoesNotExist, remoteDatabaseError. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("deleteAsyncMirrorGroupIncompleteMember")
    public Response handlePostFordeleteAsyncMirrorGroupIncompleteMember(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value =
                    "An object with all of the required attributes to delete an incomplete member " +
                    "of an Asynchronous Mirror Group."
                )
                String payload
            ) throws Exception
    {
        // Unlike the other endpoints, this body is bound as a raw String rather than a descriptor
        // bean, so this method forwards it without mapping it to any type.
        setDevice(arrayIdOrWwn);
        // The raw body string is forwarded exactly as received.
        return handlePost("deleteAsyncMirrorGroupIncompleteMember", controller, use422Error, req, payload);
    }
    @POST
    @ApiOperation(
        value = "This procedure will disable mirroring over Fibre Channel (freeing up dedicated channel).",
        code = 200, response = ReturnCode.class,
        tags = "D",
        nickname = "symbol_deactivateFibreChannelCheckPointBasedAsyncMirroring",
        notes = "Documented return codes: ok, arvmAsyncMirrorGroupPresent. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("deactivateFibreChannelCheckPointBasedAsyncMirroring")
    public Response handlePostFordeactivateFibreChannelCheckPointBasedAsyncMirroring(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn
            ) throws Exception
    {
        setDevice(arrayIdOrWwn);
        // This endpoint declares no body parameter, so null is forwarded as the payload.
        return handlePost("deactivateFibreChannelCheckPointBasedAsyncMirroring", controller, use422Error, req, null);
    }
    @POST
    @ApiOperation(
        value = "This procedure will enable mirroring over Fibre Channel (setup dedicated channel).",
        code = 200, response = ReturnCode.class,
        tags = "A",
        nickname = "symbol_activateFibreChannelCheckPointBasedAsyncMirroring",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("activateFibreChannelCheckPointBasedAsyncMirroring")
    public Response handlePostForactivateFibreChannelCheckPointBasedAsyncMirroring(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn
            ) throws Exception
    {
        setDevice(arrayIdOrWwn);
        // This endpoint declares no body parameter either, so null is forwarded as the payload.
        return handlePost("activateFibreChannelCheckPointBasedAsyncMirroring", controller, use422Error, req, null);
    }
    /**
     * This is POST even though it only reads state, because the group references to query travel
     * in the JSON body. The documented response type is a progress list, not ReturnCode.
     */
    @POST
    @ApiOperation(
        value = "This procedure will return sync progress information for Async Mirror Groups and "
                + "their associated members. Calls to this procedure are valid even when a sync "
                + "is not running.",
        code = 200, response = AsyncMirrorGroupSyncProgressListReturned.class,
        tags = "G",
        nickname = "symbol_getAsyncMirrorGroupSyncProgress",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getAsyncMirrorGroupSyncProgress")
    public Response handlePostForgetAsyncMirrorGroupSyncProgress(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A list of Asynchronous Mirror Group references.")
                AsyncMirrorGroupRefList payload
            ) throws Exception
    {
        setDevice(arrayIdOrWwn);
        // The reference list is forwarded unchanged, and the list-shaped result comes back through
        // the same Response path as the ReturnCode endpoints.
        return handlePost("getAsyncMirrorGroupSyncProgress", controller, use422Error, req, payload);
    }
    /**
     * This is also a read carried by POST, because the member references travel in the JSON body.
     * The documented response type is a utilization list.
     */
    @POST
    @ApiOperation(
        value = "This procedure will return repository utilization information for async mirror members.",
        code = 200, response = AsyncMirrorRepositoryUtilizationListReturned.class,
        tags = "G",
        nickname = "symbol_getAsyncMirrorRepositoryUtilization",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("getAsyncMirrorRepositoryUtilization")
    public Response handlePostForgetAsyncMirrorRepositoryUtilization(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value =
                    "A list of Asynchronous Mirror Group member references."
                )
                AsyncMirrorGroupMemberRefList payload
            ) throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("getAsyncMirrorRepositoryUtilization", controller, use422Error, req, payload);
    }
    /**
     * The payload identifies both the group and the member to remove, and it is forwarded
     * unchanged.
     */
    @POST
    @ApiOperation(
        value = "This procedure will remove a member from an Async Mirror Group.",
        code = 200, response = ReturnCode.class,
        tags = "R",
        nickname = "symbol_removeAsyncMirrorGroupMember",
        notes = "Documented return codes: ok, arvmGroupDoesNotExist, arvmMirrorMemberDoesNotExist, remoteInternalError, arvmRemoteMirrorMemberDoesNotExist, remoteDatabaseError. "
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @Path("removeAsyncMirrorGroupMember")
    public Response handlePostForremoveAsyncMirrorGroupMember(
            @ApiParam(required = false, defaultValue = "auto", allowableValues = "auto,a,b",
                value = "Controller selection")
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true")
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value =
                    "An object containing all of the required attributes to remove an Asynchronous " +
                    "Mirror Group member."
                )
                AsyncMirrorGroupRemoveMemberDescriptor payload
            ) throws Exception
    {
        // The device is selected first so that the removal is sent to the array named in the path.
        setDevice(arrayIdOrWwn);
        return handlePost("removeAsyncMirrorGroupMember", controller, use422Error, req, payload);
    }
}
