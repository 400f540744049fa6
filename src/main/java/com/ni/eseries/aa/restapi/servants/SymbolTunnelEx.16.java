package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.DriveReplacementDescriptor;
import devmgr.api.symbol.ExpansionCandidatesReturned;
import devmgr.api.symbol.ResetConfigType;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SnapshotRefList;
import devmgr.api.symbol.StorageArrayPropertiesUpdateDescriptor;
import devmgr.api.symbol.VolumeGroupCreationDescriptor;
import devmgr.api.symbol.VolumeGroupLabelUpdateDescriptor;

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

// REST resource whose POST handlers forward SYMbol array operations (properties, passwords,
// DHCP/iSNS, snapshots, volume groups and drives) to the selected storage device.
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * Injected by the JAX-RS runtime for the current request. Every handler here passes it to
     * handlePost along with the procedure name, and none of them reads it directly.
     */
    @Context
    HttpServletRequest req;


    /**
     * Sets array-wide properties from the descriptor. Which properties change is decided by the
     * descriptor, not by this handler, which forwards the body without checking its values. Per
     * the documented codes, bad values come back as illegalParam.
     */
    @POST
    @ApiOperation(
            value = "This procedure sets selected properties for the storage array that is the recipient of the call.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_setStorageArrayProperties",
            notes = "Documented return codes: ok, illegalParam. ",
            tags = {"S",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("setStorageArrayProperties")
    public Response handlePostForsetStorageArrayProperties(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A StorageArrayPropertiesUpdateDescriptor, indicating which properties to set and what values to set them to.",
                    required = true)
                    StorageArrayPropertiesUpdateDescriptor payload) throws Exception {
        // Every handler calls setDevice with the path id before handlePost. handlePost takes no
        // system id argument of its own, so keep this order when adding or changing handlers.
        setDevice(arrayIdOrWwn);
        // The procedure name is the same text as the @Path segment and the nickname suffix. Every
        // handler in this class keeps the three identical, so rename them together.
        return handlePost("setStorageArrayProperties",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Checks the caller's array password without changing array state. The request has no body. A
     * wrong password is reported as a return code (authFailPassword or authFailReadpassword), not
     * by an exception from this method.
     */
    @POST
    @ApiOperation(
            value = "This procedure validates the clients storage array password and reports a return code indicating whether or not the password is valid. Even though it does not modify the state of the array, this procedure behaves the same and has the same setup requirements as a procedure that does modify the state of the array.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_validatePassword",
            notes = "Documented return codes: ok, authFailPassword, authFailReadpassword. ",
            tags = {"V",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("validatePassword")
    public Response handlePostForvalidatePassword(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        // Passes null as the payload because this procedure takes no argument beyond the target
        // array. For that reason no body parameter is declared on the method.
        return handlePost("validatePassword",
                controller,
                use422Error,
                req,
                null);
    }

    /**
     * Refreshes the DHCP-derived port address, subnet mask and gateway on one iSCSI interface. Per
     * the documented codes, an interface in manual configuration answers manualConfigModeSet and
     * is not refreshed.
     */
    @POST
    @ApiOperation(
            value = "This procedure performs a refresh of the DHCP parameters for the iSCSI interface specified by the input argument. The affected parameters are port IP address, subnet mask, and gateway IP address.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_refreshIscsiDhcpParameters",
            notes = "Documented return codes: ok, manualConfigModeSet. ",
            tags = {"R",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("refreshIscsiDhcpParameters")
    public Response handlePostForrefreshIscsiDhcpParameters(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "An Interface reference that identifies the iSCSI interface on which the operation is to be performed.",
                    required = true)
                    String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The payload is the bare interface reference string. It is forwarded exactly as received,
        // with no parsing or format check in this handler.
        return handlePost("refreshIscsiDhcpParameters",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Refreshes the iSNS server address. The documented success code is background rather than ok,
     * so a caller that treats anything but ok as failure will misread a refresh that has started.
     */
    @POST
    @ApiOperation(
            value = "This procedure causes the storage array to refresh its idea of the network address information for the iSNS server",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_refreshIsnsServerLocation",
            notes = "Documented return codes: background, manualConfigModeSet. ",
            tags = {"R",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("refreshIsnsServerLocation")
    public Response handlePostForrefreshIsnsServerLocation(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        // As with validatePassword, the payload is null because the procedure has no argument.
        return handlePost("refreshIsnsServerLocation",
                controller,
                use422Error,
                req,
                null);
    }

    /**
     * Disables each snapshot in the list. Per the operation's description, the whole list is
     * validated before any snapshot is touched, and any failure leaves every listed snapshot as it
     * was. An already-disabled snapshot counts as success, so sending the same list again does not
     * fail for that reason.
     */
    @POST
    @ApiOperation(
            value = "This procedure will disable (stop) each snapshot volume identified in the argument list. Validation checks for necessary snapshot-disable preconditions are performed prior to disabling any snapshot; if any of the requested snapshots do not meet the preconditions to be disabled, the entire command will be failed and no snapshots will be disabled. If command validation succeeds for all snapshots in the list, but one or more of the snapshots in the list fails to be disabled, the entire command will be failed and no snapshots will be disabled. Requests to disable an already-disabled Snapshot will be treated as no-ops and will be considered successful.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_disableSnapshotCollection",
            notes = "Documented return codes: ok, illegalParam, noHeap, internalError, invalidVolumeref, snapNotAvailable, notDisabled, repositoryOffline, ghostVolume, repositoryMissing, repositoryFailed, baseVolumeFailed, baseVolumeOffline. ",
            tags = {"D",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("disableSnapshotCollection")
    public Response handlePostFordisableSnapshotCollection(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A SnapshotRefList structure identifying the snapshot volume that are to be disabled. The list may contain as few as one snapshot reference or up to MAX_SNAPSHOT_COLLECTION_SIZE references.",
                    required = true)
                    SnapshotRefList payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The list may hold from one up to MAX_SNAPSHOT_COLLECTION_SIZE references. This handler
        // does not check the count, so an empty or oversized list is left for the array to reject.
        return handlePost("disableSnapshotCollection",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Restarts every snapshot in the list. The base, repository and snapshot volumes are quiesced,
     * and I/O to them resumes only after all listed snapshots have restarted. A long list
     * therefore holds I/O for longer. basevolSizeChanged is among the documented failures.
     */
    @POST
    @ApiOperation(
            value = "During snapshot recreation, all affected volumes (snapshots, base, and repository) will be appropriately quiesced; I/O will be resumed to all affected volumes once all snapshots have been successfully restarted.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_recreateSnapshotCollection",
            notes = "Documented return codes: ok, illegalParam, noHeap, internalError, invalidVolumeref, snapNotAvailable, notDisabled, snapshotFeatureDisabled, repositoryOffline, ghostVolume, repositoryMissing, repositoryFailed, baseVolumeFailed, baseVolumeOffline, basevolSizeChanged. ",
            tags = {"R",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("recreateSnapshotCollection")
    public Response handlePostForrecreateSnapshotCollection(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A SnapshotRefList structure identifying the snapshot volume that are to be restarted. The list may contain as few as one snapshot reference or up to MAX_SNAPSHOT_COLLECTION_SIZE references.",
                    required = true)
                    SnapshotRefList payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("recreateSnapshotCollection",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Creates an empty volume group. Drive composition and RAID level travel inside the
     * descriptor's embedded VolumeCandidate, not in separate fields. invalidSecurity and
     * noFdeDrives are among the documented failures.
     */
    @POST
    @ApiOperation(
            value = "Create an empty VolumeGroup",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_createVolumeGroup",
            notes = "Documented return codes: ok, invalidSecurity, noFdeDrives. ",
            tags = {"C",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("createVolumeGroup")
    public Response handlePostForcreateVolumeGroup(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A VolumeGroupCreationDescriptor structure containing the volume group creation parameters. The information about the volume group drive composition, RAID level, etc. is conveyed in an embedded VolumeCandidate structure.",
                    required = true)
                    VolumeGroupCreationDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("createVolumeGroup",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Deletes the group together with every volume in it, and nothing in this handler asks for
     * confirmation. Per the documented codes, a group whose volumes are in use answers
     * volumeInUse.
     */
    @POST
    @ApiOperation(
            value = "Delete VolumeGroup and all Volumes in that group",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_deleteVolumeGroup",
            notes = "Documented return codes: ok, volumeInUse. ",
            tags = {"D",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("deleteVolumeGroup")
    public Response handlePostFordeleteVolumeGroup(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A reference to the volume group that is to be deleted.",
                    required = true)
                    String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The payload is the volume group reference as a bare string. It is forwarded as received.
        return handlePost("deleteVolumeGroup",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Clears parts of the array configuration, with the scope chosen by the ResetConfigType body.
     * This can discard configuration, and the handler forwards it unconditionally. tryAlternate
     * and controllerInServiceMode are among the documented results. The controller query parameter
     * (a or b) is the per-request way to pick which controller receives a call.
     */
    @POST
    @ApiOperation(
            value = "This procedure provides a way to clear the storage array configuration without bringing it all the way back to its initial state. Core security and identification may be retained, if desired.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_resetSAConfiguration",
            notes = "Documented return codes: ok, error, volumeReconfiguring, tryAlternate, controllerInServiceMode. ",
            tags = {"R",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("resetSAConfiguration")
    public Response handlePostForresetSAConfiguration(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A ResetConfigType object that indicates which parts of the array configuration are to be cleared.",
                    required = true)
                    ResetConfigType payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("resetSAConfiguration",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Sets a volume group's user label. Both the new label and the target group reference are
     * inside the descriptor, so no reference goes in the path or query.
     */
    @POST
    @ApiOperation(
            value = "Sets the user assigned label for the volume group specified in the VolumeGroupLabelUpdate structure.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_setVolumeGroupUserLabel",
            notes = "Documented return codes: ok, illegalParam. ",
            tags = {"S",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("setVolumeGroupUserLabel")
    public Response handlePostForsetVolumeGroupUserLabel(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A VolumeGroupUserLabelUpdateDescriptor structure that contains the user label and a reference to the volume group to update.",
                    required = true)
                    VolumeGroupLabelUpdateDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("setVolumeGroupUserLabel",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Puts drive A, which is unassigned or a fully integrated hot spare, in place of drive B,
     * which belongs to a volume group and is missing or failed. Afterwards the group includes A
     * and excludes B. Per the documented codes, an incompatible pair answers driveTypeMismatch.
     */
    @POST
    @ApiOperation(
            value = "This procedure causes a drive, A, that is not part of a volume group to replace a drive, B, that is part of a volume group. The end result is that the volume group drive composition is redefined to include A, and exclude B. The only candidate drives for being replaced are those that belong to a volume group and are either not-present or are failed. The only candidate drives for replacing a drive are those that are either unassigned or are a fully-integrated hot spare.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_replaceDrive",
            notes = "Documented return codes: ok, driveTypeMismatch. ",
            tags = {"R",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("replaceDrive")
    public Response handlePostForreplaceDrive(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A DriveReplacementDescriptor structure that identifies the drive to replace and the replacement drive.",
                    required = true)
                    DriveReplacementDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The descriptor names both drives. This handler neither checks that they differ nor
        // checks their state before forwarding.
        return handlePost("replaceDrive",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * This is the only handler here whose documented response is ExpansionCandidatesReturned
     * rather than ReturnCode, so clients must parse its body differently. It is a POST even though
     * it only reads candidates.
     */
    @POST
    @ApiOperation(
            value = "The firmware prioritizes the properties of candidates for constructing the return list, subject to the volume group having a given property in the first place. The prioritization and ordering of the list is as follows:",
            response = ExpansionCandidatesReturned.class,
            code = 200,
            nickname = "symbol_getVolumeGroupExpansionCandidates",
            notes = "Documented return codes: ok. ",
            tags = {"G",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("getVolumeGroupExpansionCandidates")
    public Response handlePostForgetVolumeGroupExpansionCandidates(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A reference to the volume group to which the candidates are to apply.",
                    required = true)
                    String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The payload is the bare reference of the volume group whose expansion candidates are
        // wanted.
        return handlePost("getVolumeGroupExpansionCandidates",
                controller,
                use422Error,
                req,
                payload);
    }

    /**
     * Marks a volume group as exported so its drives can move to another array. The long list of
     * documented codes amounts to a precondition list. The group must have no hot spare, no failed
     * or non-optimal volumes, no mappings or reservations, and no mirror, copy, snapshot or concat
     * relationships. It must also not be reconfiguring, reconstructing or initializing.
     */
    @POST
    @ApiOperation(
            value = "This procedure places the identified volume group in an \"exported\" state so that its drives may be removed and installed into another array.",
            response = ReturnCode.class,
            code = 200,
            nickname = "symbol_exportVolumeGroup",
            notes = "Documented return codes: ok, volumeGroupHasHotspare, volumeGroupReconfiguring, volumeGroupReconstructing, volumeGroupNotComplete, volumeGroupHasFailedDrives, volumeGroupHasNonOptimalVols, volumeGroupHasMirrorRelationship, volumeGroupHasVolcopyRelationship, volumeGroupHasMirroringMetadata, volumeGroupHasMappedVols, volumeGroupHasReservations, volumeGroupHasIncompatibleDacstores, volumeLimitExceeded, volumeGroupHasUnknownRaidLevel, volumeGroupHasUnsupportedRaidLevel, volumeGroupHasCloneOpportunity, volumeGroupHasInsufficientDrives, volumeGroupHasFailedVols, volumeGroupHasSnapshotRelationship, noNativeSstor, volumeInitializing, exportingDrivesDatabaseResynchronizing, exportingDrivesDatabaseFailed, volumeGroupHasArvmRelationship, volumeGroupHasPitgroupRelationship, volumeGroupHasPitviewRelationship, volumeGroupHasConcatRelationship. ",
            tags = {"E",}
    )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces(value = {"application/json"})
    @Consumes(value = {"application/json"})
    @Path("exportVolumeGroup")
    public Response handlePostForexportVolumeGroup(
            @QueryParam("controller")
            @ApiParam(value = "Controller selection",
                    required = false,
                    allowableValues = "auto,a,b",
                    defaultValue = "auto")
                    ControllerSelection controller,
            @QueryParam("verboseErrorResponse")
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                    required = false,
                    defaultValue = "true") boolean use422Error,
            @PathParam(value = "system-id")
            @ApiParam(value = "", required = true)
                    String arrayIdOrWwn,
            @ApiParam(
                    value = "A SYMbol VolumeGroupRef identifying the volume group to export.",
                    required = true)
                    String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The payload is the SYMbol VolumeGroupRef as a bare string. It is forwarded as received,
        // like the other reference-string payloads in this class.
        return handlePost("exportVolumeGroup",
                controller,
                use422Error,
                req,
                payload);
    }


}
