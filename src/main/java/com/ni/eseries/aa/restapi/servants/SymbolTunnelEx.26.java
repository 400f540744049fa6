package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.ConcatVolumeExpansionDescriptor;
import devmgr.api.symbol.ConcatVolumeTrimDescriptor;
import devmgr.api.symbol.PITConsistencyGroupParamsUpdateDescriptor;
import devmgr.api.symbol.PITConsistencyGroupRemoveMemberDescriptor;
import devmgr.api.symbol.PITConsistencyGroupRollbackStartDescriptor;
import devmgr.api.symbol.PITConsistencyGroupViewCreationDescriptor;
import devmgr.api.symbol.PITConsistencyGroupViewDeletionDescriptor;
import devmgr.api.symbol.PITGroupRefList;
import devmgr.api.symbol.PITGroupRepositoryUtilizationListReturned;
import devmgr.api.symbol.PITGroupRollbackUtilizationEstimateReturned;
import devmgr.api.symbol.PITRefList;
import devmgr.api.symbol.PITViewRWConversionDescriptor;
import devmgr.api.symbol.PITViewRefList;
import devmgr.api.symbol.PITViewRepositoryUtilizationListReturned;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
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
 * Exposes SYMbol operations over REST, among them the endpoints for PiT consistency groups,
 * PiT rollbacks, PiT views, concatenated volumes and repository utilization. Each endpoint
 * selects the device, then delegates to the shared handler.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api("symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

  /**
   * JAX-RS injects this request, and every endpoint below passes it to handlePost. No endpoint in
   * this class reads it directly.
   */
  @Context
  HttpServletRequest req;

  /**
   * Removes one member from a PiT consistency group. The body binds to a
   * PITConsistencyGroupRemoveMemberDescriptor, and the reply follows ReturnCode. Any exception
   * from setDevice or handlePost propagates out of the method unchanged.
   */
  @POST
  @ApiOperation(value = "This procedure will remove a member from a PiT consistency group.", tags = { "R" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, invalidPitGroupRef. ", nickname = "symbol_removePITConsistencyGroupMember")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("removePITConsistencyGroupMember")
  public Response handlePostForremovePITConsistencyGroupMember(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "Descriptor for the consistency group member to be removed.") final PITConsistencyGroupRemoveMemberDescriptor payload)
      throws Exception {

    // setDevice runs before handlePost in every endpoint of this class. Keep that order when
    // adding an endpoint, so that the device is chosen before the shared handler is called. The
    // path value arrayIdOrWwn is passed on exactly as received, with no checks or trimming here.
    setDevice(arrayIdOrWwn);

    // The operation name passed to handlePost is the same text as this method's @Path value and
    // the suffix of its nickname. Every endpoint here keeps those three names equal, so a new
    // endpoint should copy the pattern exactly. controller, use422Error and req are forwarded
    // untouched, and this method neither validates nor defaults them.
    return handlePost("removePITConsistencyGroupMember", controller, use422Error, req, payload);
  }

  /**
   * Updates the attributes of a PiT consistency group from a
   * PITConsistencyGroupParamsUpdateDescriptor. Each rejected attribute has its own documented
   * code, for example invalidRollbackPriority or invalidWarnThreshold.
   */
  @POST
  @ApiOperation(value = "This procedure will modify the attributes of a PiT consistency group.", tags = { "S" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, invalidRollbackPriority, invalidWarnThreshold, invalidPitConsistencyGroupLabel, invalidPitAutoDeleteLimit, invalidPitRepositoryFullPolicy, attributeFixedByArvm, pitGroupsFeatureDisabled. ", nickname = "symbol_setPITConsistencyGroupParams")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("setPITConsistencyGroupParams")
  public Response handlePostForsetPITConsistencyGroupParams(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "Descriptor for the consistency group parameters to be updated.") final PITConsistencyGroupParamsUpdateDescriptor payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("setPITConsistencyGroupParams", controller, use422Error, req, payload);
  }

  /**
   * Starts rollback on an explicit list of PiTs. The list need not cover every PiT of a
   * consistency group, so a caller can roll back a subset.
   */
  @POST
  @ApiOperation(value = "This procedure will initiate a rollback on a specified list of PiTs. Note that this list could be a subset of a set of consistency group PiTs.", tags = { "S" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, repositoryOffline, invalidPitRef, pitGroupsFeatureDisabled. ", nickname = "symbol_startPITRollback")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("startPITRollback")
  public Response handlePostForstartPITRollback(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "A list of references to PiTs for which to start the rollback.") final PITRefList payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("startPITRollback", controller, use422Error, req, payload);
  }

  /**
   * Starts rollback of one PiT across a consistency group. It acts only on members that hold that
   * PiT, which can be fewer than all members of the group.
   */
  @POST
  @ApiOperation(value = "This procedure will initiate a rollback on a specified PiT on all members of a consistency group (all members that have the specified PiT may not necessarily be all of them).", tags = { "S" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, repositoryOffline, pitGroupsFeatureDisabled. ", nickname = "symbol_startCGRollback")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("startCGRollback")
  public Response handlePostForstartCGRollback(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "Descriptor for the consistency group rollback to be started.") final PITConsistencyGroupRollbackStartDescriptor payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("startCGRollback", controller, use422Error, req, payload);
  }

  /**
   * Resumes a paused rollback on the PiT named in the body.
   */
  @POST
  @ApiOperation(value = "This procedure will resume a paused rollback on the specified PiT.", tags = { "R" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, repositoryOffline, invalidPitRef, pitGroupsFeatureDisabled. ", nickname = "symbol_resumePITRollback")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("resumePITRollback")
  public Response handlePostForresumePITRollback(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "A reference to the PiT rollback to be resumed.") final String payload)
      throws Exception {

    // The payload is a plain String, so JAX-RS hands the request body to handlePost as raw text
    // without binding it to a bean, even though the method consumes application/json.
    setDevice(arrayIdOrWwn);

    return handlePost("resumePITRollback", controller, use422Error, req, payload);
  }

  /**
   * Cancels a rollback on the PiT named in the body. pitGroupsFeatureDisabled is not among its
   * documented codes, unlike the start and resume endpoints.
   */
  @POST
  @ApiOperation(value = "This procedure will cancel a rollback on the specified PiT.", tags = { "C" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, repositoryOffline, invalidPitRef. ", nickname = "symbol_cancelPITRollback")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("cancelPITRollback")
  public Response handlePostForcancelPITRollback(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "A reference to the PiT rollback to be canceled.") final String payload)
      throws Exception {

    // As with resume, the payload is a String, so the raw body text is what reaches handlePost.
    setDevice(arrayIdOrWwn);

    return handlePost("cancelPITRollback", controller, use422Error, req, payload);
  }

  /**
   * Adds a member RAID volume to a concatenated volume. The reply is a ReturnCodeWithRef rather
   * than a plain ReturnCode, because it carries the ref of the new ConcatVolMember.
   */
  @POST
  @ApiOperation(value = "This procedure will expand a concatenated volume by adding another member RAID volume. Returns the ref for the new ConcatVolMember added.", tags = { "E" }, code = 200, response = ReturnCodeWithRef.class, notes = "Documented return codes: ok, invalidProtection, invalidConcatVolMemberLabel, concatVolMemberTooSmall, concatMemberLimitExceeded, invalidMemberVol, memberVolMapped, invalidMemberVolState, incompatibleMemberVol, concatVolumeFailed, cannotExpandConcatMember, repositoryFull, insufficientExpansionSpace, invalidExpansionSize, incompatibleRepositorySecurity. ", nickname = "symbol_expandConcatVolume")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("expandConcatVolume")
  public Response handlePostForexpandConcatVolume(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "A descriptor of the concat volume to be expanded.") final ConcatVolumeExpansionDescriptor payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("expandConcatVolume", controller, use422Error, req, payload);
  }

  /**
   * Removes member RAID volumes from a concatenated volume. This succeeds only while the volume is
   * not in use, otherwise volumeInUse is the documented code.
   */
  @POST
  @ApiOperation(value = "This procedure will trim a concatenated volume by removing one or more member RAID volumes. Note this can only be done in cases where the ConcatVolume is not being used (definition of \"used\" depends on parent object usage).", tags = { "T" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, invalidTrimCount, volumeInUse. ", nickname = "symbol_trimConcatVolume")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("trimConcatVolume")
  public Response handlePostFortrimConcatVolume(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "A descriptor of the concat volume to be trimmed.") final ConcatVolumeTrimDescriptor payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("trimConcatVolume", controller, use422Error, req, payload);
  }

  /**
   * Returns repository utilization for the listed PiT groups, in a
   * PITGroupRepositoryUtilizationListReturned. invalidPitGroupRef is documented for a bad entry.
   */
  @POST
  @ApiOperation(value = "This procedure will return repository utilization information for PiT groups.", tags = { "G" }, code = 200, response = PITGroupRepositoryUtilizationListReturned.class, notes = "Documented return codes: ok, invalidPitGroupRef. ", nickname = "symbol_getPITGroupRepositoryUtilization")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("getPITGroupRepositoryUtilization")
  public Response handlePostForgetPITGroupRepositoryUtilization(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "A list of PiT groups for which to return repository utilization.") final PITGroupRefList payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("getPITGroupRepositoryUtilization", controller, use422Error, req, payload);
  }

  /**
   * Returns repository utilization for the listed PiT views. ok is the only documented return code
   * for this operation.
   */
  @POST
  @ApiOperation(value = "This procedure will return repository utilization information for PiT Views.", tags = { "G" }, code = 200, response = PITViewRepositoryUtilizationListReturned.class, notes = "Documented return codes: ok. ", nickname = "symbol_getPITViewRepositoryUtilization")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("getPITViewRepositoryUtilization")
  public Response handlePostForgetPITViewRepositoryUtilization(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "A list of PiT Views for which to return repository utilization.") final PITViewRefList payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("getPITViewRepositoryUtilization", controller, use422Error, req, payload);
  }

  /**
   * Returns the repository capacity a rollback of the given PiT would need. The reply type is
   * PITGroupRollbackUtilizationEstimateReturned, not ReturnCode.
   */
  @POST
  @ApiOperation(value = "This procedure will return the amount of repository capacity necessary to perform a rollback operation.", tags = { "E" }, code = 200, response = PITGroupRollbackUtilizationEstimateReturned.class, notes = "Documented return codes: ok, invalidPitRef. ", nickname = "symbol_estimatePITRollbackRepositoryUtilization")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("estimatePITRollbackRepositoryUtilization")
  public Response handlePostForestimatePITRollbackRepositoryUtilization(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "A reference to a PiT") final String payload)
      throws Exception {

    // This endpoint takes a single PiT reference as a raw String body, not a descriptor or a list.
    setDevice(arrayIdOrWwn);

    return handlePost("estimatePITRollbackRepositoryUtilization", controller, use422Error, req, payload);
  }

  /**
   * Converts a read-only PiT view to read-write. The viewStopped code is documented for a view
   * that cannot be converted.
   */
  @POST
  @ApiOperation(value = "This procedure will convert a read-only view to a read-write view.", tags = { "C" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, viewStopped. ", nickname = "symbol_convertReadOnlyPITViewToReadWrite")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("convertReadOnlyPITViewToReadWrite")
  public Response handlePostForconvertReadOnlyPITViewToReadWrite(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "Descriptor to PiT View to be converted.") final PITViewRWConversionDescriptor payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("convertReadOnlyPITViewToReadWrite", controller, use422Error, req, payload);
  }

  /**
   * Creates a view on chosen PiTs of a consistency group. Like expandConcatVolume, it replies with
   * a ReturnCodeWithRef so that the caller gets the ref of what was created.
   */
  @POST
  @ApiOperation(value = "This procedure will create a View on the specified PiTs in a Consistency Group.", tags = { "C" }, code = 200, response = ReturnCodeWithRef.class, notes = "Documented return codes: ok, incompatibleMemberVol, alternateRequiredForOperation, mustSpecifyExistingVolumes, pitGroupsFeatureDisabled. ", nickname = "symbol_createPITConsistencyGroupView")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("createPITConsistencyGroupView")
  public Response handlePostForcreatePITConsistencyGroupView(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "An object containing all of the attributes required to create a PiT Consistency Group View.") final PITConsistencyGroupViewCreationDescriptor payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("createPITConsistencyGroupView", controller, use422Error, req, payload);
  }

  /**
   * Deletes a PiT consistency group view described by a PITConsistencyGroupViewDeletionDescriptor.
   * Besides ok, only operationFailedVolumeCopyClone is documented.
   */
  @POST
  @ApiOperation(value = "This procedure will delete the specified PITConsistencyGroupView.", tags = { "D" }, code = 200, response = ReturnCode.class, notes = "Documented return codes: ok, operationFailedVolumeCopyClone. ", nickname = "symbol_deletePITConsistencyGroupView")
  @ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("deletePITConsistencyGroupView")
  public Response handlePostFordeletePITConsistencyGroupView(
      @ApiParam(required = false, value = "Controller selection", defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") final ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") final boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") final String arrayIdOrWwn,
      @ApiParam(required = true, value = "An object containing all of the attributes required to delete a PiT Consistency Group View.") final PITConsistencyGroupViewDeletionDescriptor payload)
      throws Exception {

    setDevice(arrayIdOrWwn);

    return handlePost("deletePITConsistencyGroupView", controller, use422Error, req, payload);
  }

}
