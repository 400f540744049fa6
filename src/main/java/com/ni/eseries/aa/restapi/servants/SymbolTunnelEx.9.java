package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AbstractVolRefList;
import devmgr.api.symbol.ControllerTime;
import devmgr.api.symbol.MirrorCandidateDescriptor;
import devmgr.api.symbol.MirrorCreationDescriptor;
import devmgr.api.symbol.MirrorRoleChangeDescriptor;
import devmgr.api.symbol.MirrorSyncPriorityDescriptor;
import devmgr.api.symbol.MirrorVolumeCandidateList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;
import devmgr.api.symbol.TrayRefList;
import devmgr.api.symbol.VolumeCopyCreationDescriptor;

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
 * Each handler forwards one SYMbol procedure. The string passed to handlePost matches the last
 * path segment, and the Java method name is "handlePostFor" plus that string. The one-letter
 * Swagger tag is the procedure name's first letter in upper case: "createMirror" gives "C" and
 * "establishVolumeCopy" gives "E". When adding an endpoint, keep all of these in step.
 */
@Api("symbol")
@Path("storage-systems/{system-id}/symbol/")
public class SymbolTunnelEx extends BaseSymbolTunnel {

  /**
   * JAX-RS injects this for the request being served. Every handler hands it straight to
   * handlePost and none reads it itself.
   */
  @Context
  HttpServletRequest req;
  
  /**
   * use422Error decides only how a SYMbol failure is reported. It is sent either as a 422 status
   * or as a 200 with the return code left for the caller to inspect. The 404 and 424 responses
   * cover an unknown or offline storage device rather than a failed procedure.
   */
  @POST
  @ApiOperation(value = "Deactivate Remote Mirroring", code = 200, response = ReturnCode.class, tags = {
      "D" }, nickname = "symbol_deactivateMirroring", notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, internalError, iconFailure, mirrorsPresent, rvmFibreError. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("deactivateMirroring")
  public Response handlePostFordeactivateMirroring(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn)
      throws Exception {
    // setDevice must run before handlePost. handlePost is never given the array id or WWN, so it
    // works against whatever setDevice recorded. Every handler here keeps that order.
    setDevice(arrayIdOrWwn);
    // deactivateMirroring takes no argument, so null goes as the payload. controller has no
    // @DefaultValue, so it is null when the query parameter is absent, and it is passed on
    // unchanged.
    return handlePost("deactivateMirroring", controller, use422Error, req, null);
  }

  @POST
  @ApiOperation(value = "Change MirrorProxy Synchronization Priority", code = 200, response = ReturnCode.class, tags = {
      "C" }, nickname = "symbol_changeSynchronizationPriority", notes = "Documented return codes: ok, illegalParam, noHeap, internalError, iconFailure, invalidVolumeref, ghostVolume, invalidMirrorvol. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("changeSynchronizationPriority")
  public Response handlePostForchangeSynchronizationPriority(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "This object contains information used for changing the synchronization priority level for a mirror volume.") MirrorSyncPriorityDescriptor payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The priority descriptor is forwarded as deserialized. The procedure documents
    // invalidMirrorvol for a volume that is not a mirror.
    return handlePost("changeSynchronizationPriority", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "This procedure returns a list of mirror volume candidates that can be used in an ensuing mirror volume creation request.", code = 200, response = MirrorVolumeCandidateList.class, tags = {
      "G" }, nickname = "symbol_getVolumeListForMirroring", notes = "Documented return codes: ok, illegalParam, noHeap, internalError, invalidVolumeref, ghostVolume, metadataVolNonexistent, rvmFeatureDisabled, maxMirrorsExceeded, invalidMirrorCandidateVol, noValidMirrorCandidate, remoteMaxMirrorsExceeded, remoteRvmFeatureDisabled, remoteMetadataVolNonexistent, rvmVersionMismatch, rvmRemoteArrayError, rvmCommunicationError. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getVolumeListForMirroring")
  public Response handlePostForgetVolumeListForMirroring(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A MirrorVolumeCandidateRequest descriptor that specifies the type of mirror volume candidates to be returned to the caller.") MirrorCandidateDescriptor payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The candidates returned here are meant for a following createMirror request. This call sends
    // a MirrorCandidateDescriptor and is answered with a MirrorVolumeCandidateList rather than a
    // bare ReturnCode.
    return handlePost("getVolumeListForMirroring", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "Create a Mirror", code = 200, response = ReturnCode.class, tags = {
      "C" }, nickname = "symbol_createMirror", notes = "Documented return codes: ok, illegalParam, noHeap, volumeNotExist, tryAlternate, internalError, iconFailure, invalidVolumeref, ghostVolume, metadataVolNonexistent, rvmFeatureDisabled, maxMirrorsExceeded, invalidMirrorCandidateVol, remoteMaxMirrorsExceeded, remoteRvmFeatureDisabled, remoteMetadataVolNonexistent, remoteInvalidCfgGen, rvmSpmError, remoteAuthFailPassword, rvmVersionMismatch, rvmRemoteArrayError, rvmCommunicationError, mirrorProtocolMismatch, remoteMaxTotalMirrorsPerArrayExceeded, legacyRvmAsyncModeUnsupported. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("createMirror")
  public Response handlePostForcreateMirror(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A MirrorCreationDescriptor object that contains all required attributes for the new Mirror Volume object.") MirrorCreationDescriptor payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The MirrorCreationDescriptor goes to the procedure as deserialized. Every attribute the new
    // mirror needs must be present in the body, because this handler adds none.
    return handlePost("createMirror", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "This procedure changes the role of the mirror volume.", code = 200, response = ReturnCode.class, tags = {
      "R" }, nickname = "symbol_roleChange", notes = "Documented return codes: ok, illegalParam, noHeap, internalError, invalidVolumeref, ghostVolume, invalidMirrorvol, localRoleChangeFailed, remoteRoleChangeFailed, localRoleChangeSuccessful, localRoleChangedNotForced, remoteRoleChangedLocalFailed, rvmVersionMismatch, rvmRemoteArrayError, rvmCommunicationError, secNotPromoteable, priNotDemoteable. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("roleChange")
  public Response handlePostForroleChange(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "The MirrorRoleChangeDescriptor object.") MirrorRoleChangeDescriptor payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The role-change descriptor is forwarded as deserialized. Both local and remote outcomes come
    // back as return codes of this single call.
    return handlePost("roleChange", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "Deletes a mirror volume.", code = 200, response = ReturnCode.class, tags = {
      "R" }, nickname = "symbol_removeMirror", notes = "Documented return codes: ok, illegalParam, volumeNotExist, internalError, iconFailure, invalidVolumeref, ghostVolume, invalidMirrorvol, onlyLocalMirrorDeleted, rvmSpmError. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("removeMirror")
  public Response handlePostForremoveMirror(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A MirrorProxyRef object which identifies the Mirror Proxy Volume to be removed.") String payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The body is the MirrorProxyRef as a plain string rather than a JSON object, and it is
    // forwarded unchanged. Checking the ref is left to the procedure, whose documented codes
    // include invalidVolumeref, ghostVolume and invalidMirrorvol.
    return handlePost("removeMirror", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "This procedure starts the synchronization process on a mirror.", code = 200, response = ReturnCode.class, tags = {
      "S" }, nickname = "symbol_startSyncMirror", notes = "Documented return codes: ok, illegalParam, volumeNotExist, tryAlternate, internalError, invalidVolumeref, ghostVolume, invalidMirrorvol, mirrorVolNotPrimary. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("startSyncMirror")
  public Response handlePostForstartSyncMirror(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "The value of the mirror that is to be synchronized.") String payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The mirror ref is a plain string forwarded unchanged. Per the documented codes, the
    // procedure itself rejects a ref that is not a mirror (invalidMirrorvol) or not the primary
    // (mirrorVolNotPrimary).
    return handlePost("startSyncMirror", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "This procedure causes visual indicators to be activated on the specified channel. The indicators will remain active until the stopIdentification procedure is invoked.", code = 200, response = ReturnCode.class, tags = {
      "S" }, nickname = "symbol_startChannelIdentification", notes = "Documented return codes: ok, error, illegalParam, noHeap, noChannel. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("startChannelIdentification")
  public Response handlePostForstartChannelIdentification(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "An integer value specifying the channel number.") int payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The channel number is a primitive int, so the request body is a bare JSON number rather than
    // an object. A channel the array does not have is reported by the procedure as noChannel.
    return handlePost("startChannelIdentification", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "This procedure causes visual indicators to be activated on the physical storage array unit to allow an end-user to visually identify the trays. The indicators will remain active until the stopIdentification procedure is invoked.", code = 200, response = ReturnCode.class, tags = {
      "S" }, nickname = "symbol_startTrayIdentification", notes = "Documented return codes: ok, invalidTrayref. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("startTrayIdentification")
  public Response handlePostForstartTrayIdentification(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A list of the trays.") TrayRefList payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The tray list is forwarded as one payload, so all listed trays go in a single procedure
    // call. A bad tray ref comes back as invalidTrayref.
    return handlePost("startTrayIdentification", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "This procedure gets a list of volumes encroaching the requested Dacstore area.", code = 200, response = AbstractVolRefList.class, tags = {
      "G" }, nickname = "symbol_getDacstoreIncompatibleVolumes", notes = "Documented return codes: ok. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getDacstoreIncompatibleVolumes")
  public Response handlePostForgetDacstoreIncompatibleVolumes(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A number representing the size of a Dacstore in bytes.") long payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The Dacstore size in bytes is carried as a long. A size such as 4294967296 (4 GiB), above
    // the int limit of 2147483647, reaches the procedure without truncation.
    return handlePost("getDacstoreIncompatibleVolumes", controller, use422Error, req, payload);
  }

  // /////////////// ControllerMgmt \\\\\\\\\\\\\

  @GET
  @ApiOperation(value = "This procedure gets the internal clock from the controllers. The time is expressed in seconds since midnight (GMT) on 1/1/1970.", response = ControllerTime.class, hidden = true, tags = {
      "G" })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getControllerTime")
  public Response handleGetForgetControllerTime(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn)
      throws Exception {
    // This GET shares its path and procedure name with the POST below and makes the same
    // handlePost call with a null payload. hidden = true keeps it out of the generated API
    // listing, so only the POST is documented.
    setDevice(arrayIdOrWwn);
    return handlePost("getControllerTime", controller, use422Error, req, null);
  }

  /**
   * This is the documented twin of the hidden GET above. Both must pass "getControllerTime" so the
   * two verbs stay equivalent.
   */
  @POST
  @ApiOperation(value = "This procedure gets the internal clock from the controllers. The time is expressed in seconds since midnight (GMT) on 1/1/1970.", code = 200, response = ControllerTime.class, tags = {
      "G" }, nickname = "symbol_getControllerTime", notes = "Documented return codes: ok. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getControllerTime")
  public Response handlePostForgetControllerTime(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn)
      throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("getControllerTime", controller, use422Error, req, null);
  }

  // /////////////// VolumeCopy \\\\\\\\\\\\\

  @POST
  @ApiOperation(value = "This procedure establishes a volume copy.", code = 200, response = ReturnCodeWithRef.class, tags = {
      "E" }, nickname = "symbol_establishVolumeCopy", notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, internalError, iconFailure, invalidCopyPriority, copyIncompatibleSource, copyIncompatibleTarget, copyGhostSource, copyGhostTarget, copyInvalidSourceRef, copyInvalidTargetRef, copyInvalidSourceState, copyInvalidTargetState, copySourceReconfig, copyTargetReconfig, copyTargetTooSmall, copyTargetLimit, maxVolumeCopysExceeded, copySourceReservation, copySourceFormat, copyTargetFormat, volcopyFeatureDisabled, copySourceZeroCapacity, copyApptagMismatch. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("establishVolumeCopy")
  public Response handlePostForestablishVolumeCopy(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "The VolumeCopyCreationDescriptor for the volume copy.") VolumeCopyCreationDescriptor payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The descriptor is forwarded as deserialized. The declared response type is ReturnCodeWithRef
    // rather than ReturnCode, unlike the other handlers that send a single command.
    return handlePost("establishVolumeCopy", controller, use422Error, req, payload);
  }

  @POST
  @ApiOperation(value = "Removes a volume copy.", code = 200, response = ReturnCode.class, tags = {
      "R" }, nickname = "symbol_removeVolumeCopy", notes = "Documented return codes: ok, illegalParam, noHeap, internalError, invalidVolumeref, ghostVolume. ")
  @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline") })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("removeVolumeCopy")
  public Response handlePostForremoveVolumeCopy(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A VolumeCopyRef object that identifies the volume copy to be removed.") String payload)
      throws Exception {
    setDevice(arrayIdOrWwn);
    // The VolumeCopyRef is a plain string forwarded unchanged. Its validity is judged by the
    // procedure, which documents invalidVolumeref and ghostVolume.
    return handlePost("removeVolumeCopy", controller, use422Error, req, payload);
  }

}
