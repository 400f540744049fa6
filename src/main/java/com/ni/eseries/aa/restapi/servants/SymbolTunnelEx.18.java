package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.DebugInfoExtent;
import devmgr.api.symbol.DebugInfoReturned;
import devmgr.api.symbol.IbIocAttributesReturned;
import devmgr.api.symbol.IbPortPartitionTablesReturned;
import devmgr.api.symbol.IbRdmaChannelsReturned;
import devmgr.api.symbol.IbStatisticsReturned;
import devmgr.api.symbol.ImportDependenciesReturned;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.VolumeDeletionDescriptor;
import devmgr.api.symbol.VolumePropertiesUpdateDescriptor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
 * Each handler appends its own path here, and the procedure name it passes to handlePost is that
 * same segment. The name also matches its Swagger nickname without the "symbol_" prefix. Renaming
 * a route without renaming the string sends the request to a different procedure than the URL
 * suggests.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api("symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

  /**
   * JAX-RS injects this for each request, and it is handed to every handlePost call in the class.
   * The handler methods do not take it as a parameter.
   */
  @Context
  HttpServletRequest req;

  /**
   * This procedure deletes the volume referenced by the input argument. The procedure allows
   * the caller to specify which behavior is desired for the case of deleting the last
   * volume in the volume group - either delete or retain the volume group.
   */
  @POST
  @ApiOperation(
      tags = "D",
      value = "This procedure deletes the volume referenced by the input argument. The procedure allows the caller to specify which behavior is desired for the case of deleting the last volume in the volume group - either delete or retain the volume group.",
      notes = "Documented return codes: ok. ",
      code = HttpServletResponse.SC_OK,
      response = ReturnCode.class,
      nickname = "symbol_deleteVolumeFromGroup"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("deleteVolumeFromGroup")
  public Response handlePostFordeleteVolumeFromGroup(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A VolumeDeletionDescriptor which contains (1) a reference to the volume to delete and (2) a boolean indicator, which indicates whether to delete or retain the volume group when the last volume in the group is deleted.") VolumeDeletionDescriptor payload
  ) throws Exception {
    // The identifier or WWN from the path is passed to setDevice before handlePost runs. Every
    // handler in this class keeps that order.
    setDevice(arrayIdOrWwn);
    // An omitted controller query parameter arrives here as null, because no JAX-RS default is
    // declared. The "auto" value appears only in the Swagger annotation. The payload is the
    // VolumeDeletionDescriptor bound from the JSON body. Whether the volume group is kept after
    // its last volume is deleted is decided by that descriptor, not by this handler.
    return handlePost("deleteVolumeFromGroup", controller, use422Error, req, payload);
  }

  /**
   * This procedure indicates to the storage array firmware that the client does not want to proceed
   * with a volume group import operation, and therefore the firmware may spin down the drives that
   * were spun up by the get- ImportDependencies procedure.
   */
  @POST
  @ApiOperation(
      tags = "C",
      value = "This procedure indicates to the storage array firmware that the client does not want to proceed with a volume group import operation, and therefore the firmware may spin down the drives that were spun up by the get- ImportDependencies procedure.",
      notes = "Documented return codes: ok, volumeGroupStateNotValid. ",
      code = HttpServletResponse.SC_OK,
      response = ReturnCode.class,
      nickname = "symbol_cancelImport"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("cancelImport")
  public Response handlePostForcancelImport(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A reference to the volume group for which the import is to be canceled.") String payload
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // The volume group reference is taken as a raw String body and handed on as received.
    return handlePost("cancelImport", controller, use422Error, req, payload);
  }

  /**
   * This procedure returns a list of volume group import dependencies for the identified
   * volume group. The reported information identifies the types of dependencies that exist
   * for the volume group. It is necessary for this procedure to spin up the drives in the
   * volume group so that their configuration databases can be read. An error is returned if the
   * volume group is not in the exported or forced state.
   */
  @POST
  @ApiOperation(
      tags = "G",
      value = "This procedure returns a list of volume group import dependencies for the identified volume group. The reported information identifies the types of dependencies that exist for the volume group. It is necessary for this procedure to spin up the drives in the volume group so that their configuration databases can be read. An error is returned if the volume group is not in the exported or forced state.",
      notes = "Documented return codes: ok, volumeGroupStateNotValid, driveSpinUpError. ",
      code = HttpServletResponse.SC_OK,
      response = ImportDependenciesReturned.class,
      nickname = "symbol_getImportDependencies"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getImportDependencies")
  public Response handlePostForgetImportDependencies(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A SYMbol VolumeGroupRef identifying the volume group for which import dependencies are to be reported.") String payload
  ) throws Exception {
    // The volume group reference arrives as a plain String body, the same form cancelImport
    // accepts.
    setDevice(arrayIdOrWwn);
    // This procedure spins up the group's drives to read their configuration databases.
    // cancelImport is the call documented for letting the firmware spin them down when no import
    // follows.
    return handlePost("getImportDependencies", controller, use422Error, req, payload);
  }

  /**
   * This procedure is used for setting new values of certain volume properties. It supports
   * setting some properties while leaving others unchanged.
   */
  @POST
  @ApiOperation(
      tags = "S",
      value = "This procedure is used for setting new values of certain volume properties. It supports setting some properties while leaving others unchanged.",
      notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeNotExist, tryAlternate, internalError, invalidVolumeref, volumeOffline, volumeNotOptimal, invalidReconpriority, volumeNotConfigurable. ",
      code = HttpServletResponse.SC_OK,
      response = ReturnCode.class,
      nickname = "symbol_setVolumeProperties"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("setVolumeProperties")
  public Response handlePostForsetVolumeProperties(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A VolumePropertiesUpdateDescriptor structure specifying which properties to change and what their new values should be.") VolumePropertiesUpdateDescriptor payload
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // The payload is bound from JSON to VolumePropertiesUpdateDescriptor. Properties it leaves
    // unselected keep their current values.
    return handlePost("setVolumeProperties", controller, use422Error, req, payload);
  }

  /**
   * This procedure caused the storage array to "adopt" all foreign drives that are eligible to be
   * adopted. Adoption means accepting or incorporating elements of a foreign drive's configuration
   * database into that of the recipient array. It must be possible for the storage array to
   * match the adoption-candidate drives with ones that are currently being tracked as "not present."
   * In addition, several other technical criteria must be met in order for the adoption to succeed.
   */
  @POST
  @ApiOperation(
      tags = "A",
      value = "This procedure caused the storage array to \"adopt\" all foreign drives that are eligible to be adopted. Adoption means accepting or incorporating elements of a foreign drive's configuration database into that of the recipient array. It must be possible for the storage array to match the adoption-candidate drives with ones that are currently being tracked as \"not present.\" In addition, several other technical criteria must be met in order for the adoption to succeed.",
      notes = "Documented return codes: ok, error, noDrivesAdopted, someDrivesAdopted. ",
      code = HttpServletResponse.SC_OK,
      response = ReturnCode.class,
      nickname = "symbol_adoptAllDrives"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("adoptAllDrives")
  public Response handlePostForadoptAllDrives(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // The procedure takes no argument, so null is passed as the payload and the handler declares
    // no body parameter.
    return handlePost("adoptAllDrives", controller, use422Error, req, null);
  }

  /**
   * This procedure caused the storage array to "adopt" a foreign drive that is eligible to be
   * adopted. Adoption means accepting or incorporating elements of a foreign drive's configuration
   * database into that of the recipient array. It must be possible for the storage array to
   * match the adoption-candidate drive with one that is currently being tracked as "not present."
   * In addition, several other technical criteria must be met in order for the adoption to succeed.
   */
  @POST
  @ApiOperation(
      tags = "A",
      value = "This procedure caused the storage array to \"adopt\" a foreign drive that is eligible to be adopted. Adoption means accepting or incorporating elements of a foreign drive's configuration database into that of the recipient array. It must be possible for the storage array to match the adoption-candidate drive with one that is currently being tracked as \"not present.\" In addition, several other technical criteria must be met in order for the adoption to succeed.",
      notes = "Documented return codes: ok, error. ",
      code = HttpServletResponse.SC_OK,
      response = ReturnCode.class,
      nickname = "symbol_adoptDrive"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("adoptDrive")
  public Response handlePostForadoptDrive(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A SYMbol reference to the drive that is to be adopted.") String payload
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // Unlike adoptAllDrives, this procedure takes the drive reference as a raw String body, passed
    // on as received rather than bound to a bean.
    return handlePost("adoptDrive", controller, use422Error, req, payload);
  }

  /**
   * This procedure replaces the deprecated stateCapture procedure. It returns a single
   * "chunk" of debug information and must be used in a series of like calls in order
   * to retrieve the complete set of debug information.
   */
  @POST
  @ApiOperation(
      tags = "G",
      value = "This procedure replaces the deprecated stateCapture procedure. It returns a single \"chunk\" of debug information and must be used in a series of like calls in order to retrieve the complete set of debug information.",
      notes = "Documented return codes: ok, illegalParam, tryAlternate, noSuchDebugChunk, debugInfoConfigChanged. ",
      code = HttpServletResponse.SC_OK,
      response = DebugInfoReturned.class,
      nickname = "symbol_getControllerDebugInformation"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getControllerDebugInformation")
  public Response handlePostForgetControllerDebugInformation(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
      @ApiParam(required = true, value = "A DebugInfoExtent structure containing three pieces of information: a reference to the controller that is to return the data, a \"handle\" identifying a single mutually-consistent set of chunks, and a chunk number that identifies the specific chunk to be returned. On the request for the initial chunk (chunk zero), the handle is not significant.") DebugInfoExtent payload) throws Exception {
    // The DebugInfoExtent names the controller that returns the data, alongside the controller
    // query parameter.
    setDevice(arrayIdOrWwn);
    // Each call returns one chunk, so a full capture repeats this request with successive chunk
    // numbers. The parameter description says the handle does not matter for chunk zero.
    return handlePost("getControllerDebugInformation", controller, use422Error, req, payload);
  }

  /**
   * This procedure returns attribute information for each InfiniBand I/O controller that is
   * part of the Infiniband I/O Unit. An InfiniBand I/O Controller is a logical entity
   * defined in the InfiniBand Architecture. It does not correlate one-to-one with a storage
   * array controller
   */
  @GET
  @ApiOperation(
      hidden = true,
      tags = "G",
      value = "This procedure returns attribute information for each InfiniBand I/O controller that is part of the Infiniband I/O Unit. An InfiniBand I/O Controller is a logical entity defined in the InfiniBand Architecture. It does not correlate one-to-one with a storage array controller",
      response = IbIocAttributesReturned.class)
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getIbIocAttributes")
  public Response handleGetForgetIbIocAttributes(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // This GET form is also routed through handlePost with a null payload, so it runs the same
    // procedure as the POST form below. Only the HTTP verb and Swagger visibility differ, so keep
    // the procedure strings of the pair identical.
    return handlePost("getIbIocAttributes", controller, use422Error, req, null);
  }

  /**
   * This procedure returns attribute information for each InfiniBand I/O controller that is
   * part of the Infiniband I/O Unit. An InfiniBand I/O Controller is a logical entity
   * defined in the InfiniBand Architecture. It does not correlate one-to-one with a storage
   * array controller
   */
  @POST
  @ApiOperation(
      tags = "G",
      value = "This procedure returns attribute information for each InfiniBand I/O controller that is part of the Infiniband I/O Unit. An InfiniBand I/O Controller is a logical entity defined in the InfiniBand Architecture. It does not correlate one-to-one with a storage array controller",
      notes = "Documented return codes: ok. ",
      code = HttpServletResponse.SC_OK,
      response = IbIocAttributesReturned.class,
      nickname = "symbol_getIbIocAttributes"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getIbIocAttributes")
  public Response handlePostForgetIbIocAttributes(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // This is the documented POST counterpart of the hidden GET on the same path. Both pass
    // "getIbIocAttributes" with a null payload.
    return handlePost("getIbIocAttributes", controller, use422Error, req, null);
  }

  /**
   * This procedure returns a group of InfiniBand port partition tables, one table for
   * each InfiniBand port of the Infiniband I/O Unit (i.e., storage array).
   */
  @GET
  @ApiOperation(
      hidden = true,
      tags = "G",
      value = "This procedure returns a group of InfiniBand port partition tables, one table for each InfiniBand port of the Infiniband I/O Unit (i.e., storage array).",
      response = IbPortPartitionTablesReturned.class)
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getIbPortPartitionTables")
  public Response handleGetForgetIbPortPartitionTables(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // The hidden GET shares its path and procedure name with the POST below. JAX-RS tells them
    // apart by HTTP method only.
    return handlePost("getIbPortPartitionTables", controller, use422Error, req, null);
  }

  /**
   * This procedure returns a group of InfiniBand port partition tables, one table for
   * each InfiniBand port of the Infiniband I/O Unit (i.e., storage array).
   */
  @POST
  @ApiOperation(
      tags = "G",
      value = "This procedure returns a group of InfiniBand port partition tables, one table for each InfiniBand port of the Infiniband I/O Unit (i.e., storage array).",
      notes = "Documented return codes: ok. ",
      code = HttpServletResponse.SC_OK,
      response = IbPortPartitionTablesReturned.class,
      nickname = "symbol_getIbPortPartitionTables"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getIbPortPartitionTables")
  public Response handlePostForgetIbPortPartitionTables(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // There is no request body, so null is passed. The procedure string must stay equal to the one
    // in the GET form above.
    return handlePost("getIbPortPartitionTables", controller, use422Error, req, null);
  }

  /**
   * This procedure returns various items of information about InfiniBand RDMA channels
   * that are presently active in the Infiniband I/O Unit (i.e., storage array).
   */
  @GET
  @ApiOperation(
      hidden = true,
      tags = "G",
      value = "This procedure returns various items of information about InfiniBand RDMA channels that are presently active in the Infiniband I/O Unit (i.e., storage array).",
      response = IbRdmaChannelsReturned.class)
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getIbRdmaChannels")
  public Response handleGetForgetIbRdmaChannels(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // The hidden GET form runs the same procedure as the POST below, with a null payload.
    return handlePost("getIbRdmaChannels", controller, use422Error, req, null);
  }

  /**
   * This procedure returns various items of information about InfiniBand RDMA channels
   * that are presently active in the Infiniband I/O Unit (i.e., storage array).
   */
  @POST
  @ApiOperation(
      tags = "G",
      value = "This procedure returns various items of information about InfiniBand RDMA channels that are presently active in the Infiniband I/O Unit (i.e., storage array).",
      notes = "Documented return codes: ok. ",
      code = HttpServletResponse.SC_OK,
      response = IbRdmaChannelsReturned.class,
      nickname = "symbol_getIbRdmaChannels"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getIbRdmaChannels")
  public Response handlePostForgetIbRdmaChannels(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // This is the documented POST form for the RDMA channel query, and it has no payload.
    return handlePost("getIbRdmaChannels", controller, use422Error, req, null);
  }

  /**
   * This procedure returns the InfiniBand statistics, which consist of start-of-day-relative
   * interface statistics, baseline-relative interface statistics, target channel adapter
   * statistics, and RDMA channel statistics.
   */
  @GET
  @ApiOperation(
      hidden = true,
      tags = "G",
      value = "This procedure returns the InfiniBand statistics, which consist of start-of-day-relative interface statistics, baseline-relative interface statistics, target channel adapter statistics, and RDMA channel statistics.",
      response = IbStatisticsReturned.class)
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getIbStatistics")
  public Response handleGetForgetIbStatistics(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // The hidden GET form runs the same procedure as the POST below, with a null payload.
    return handlePost("getIbStatistics", controller, use422Error, req, null);
  }

  /**
   * This procedure returns the InfiniBand statistics, which consist of start-of-day-relative
   * interface statistics, baseline-relative interface statistics, target channel adapter
   * statistics, and RDMA channel statistics.
   */
  @POST
  @ApiOperation(
      tags = "G",
      value = "This procedure returns the InfiniBand statistics, which consist of start-of-day-relative interface statistics, baseline-relative interface statistics, target channel adapter statistics, and RDMA channel statistics.",
      notes = "Documented return codes: ok. ",
      code = HttpServletResponse.SC_OK,
      response = IbStatisticsReturned.class,
      nickname = "symbol_getIbStatistics"
  )
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getIbStatistics")
  public Response handlePostForgetIbStatistics(
      @ApiParam(required = false, value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto") @QueryParam("controller") ControllerSelection controller,
      @ApiParam(required = false, value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn
  ) throws Exception {
    setDevice(arrayIdOrWwn);
    // This is the documented POST form for the statistics query, and it has no payload.
    return handlePost("getIbStatistics", controller, use422Error, req, null);
  }

}
