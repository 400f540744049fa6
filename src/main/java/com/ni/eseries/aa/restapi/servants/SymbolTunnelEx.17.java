package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;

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

/**
 * Exposes SYMbol operations over REST. Each endpoint sets the target device and
 * forwards the call to the shared tunnel logic.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api("symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
  /**
   * Filled in by JAX-RS from the request context. Every endpoint hands it unchanged to handlePost,
   * and nothing in this class reads it directly.
   */
  @Context
  HttpServletRequest req;

  /**
   * Moves a volume group into the "forced" state after a drive migration was cut short by hardware
   * errors. The forced state is one of the two states importVolumeGroup accepts, so this call is
   * the way to import a group that could not finish exporting. The body is bound as a String, so
   * the VolumeGroupRef reaches handlePost as the raw request text, not a parsed object.
   */
  @POST() @Path("forceVolumeGroup")
  @ApiOperation(value = "This procedure applies to a volume group for which successful migration of drives from the source array to the target array could not be completed due to hardware errors. It causes the identified volume group to move to a state called the \"forced\" state, from which it is still permissible to perform an import operation on the volume group.",
          code = 200,
          response = devmgr.api.symbol.ReturnCode.class,
          tags = {"F",},
          nickname = "symbol_forceVolumeGroup",
          notes = "Documented return codes: ok, volumeGroupHasHotspare, volumeGroupReconfiguring, volumeGroupReconstructing, volumeGroupHasFailedDrives, volumeGroupHasNonOptimalVols, volumeGroupHasMirrorRelationship, volumeGroupHasVolcopyRelationship, volumeGroupHasMirroringMetadata, volumeGroupHasMappedVols, volumeGroupHasReservations, volumeGroupHasIncompatibleDacstores, volumeLimitExceeded, volumeGroupHasUnknownRaidLevel, volumeGroupHasUnsupportedRaidLevel, volumeGroupHasCloneOpportunity, volumeGroupHasInsufficientDrives, volumeGroupHasFailedVols, volumeGroupNotContingent, legacyVg, vgNotForceable, driveSpinUpError, volumeGroupHasIncompatibleDrive. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForforceVolumeGroup(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A SYMbol VolumeGroupRef identifying the volume group to export.", required = true) java.lang.String payload
          ) throws Exception {
    // Every endpoint sets the device before calling handlePost. The device comes from the
    // system-id path segment, so it is in place before the call is forwarded. If the controller
    // query parameter is absent, it arrives as null and is passed on as is. The ApiParam default
    // is documentation only and does not bind a value.
    setDevice(arrayIdOrWwn);
    // The procedure name here is the same string as the @Path segment and the nickname suffix.
    // Change all three together when renaming an endpoint.
    return handlePost("forceVolumeGroup", controller, use422Error, req, payload);
  }

  /**
   * Takes a group from "exported" or "forced" to "complete". Higher-level volumes built on it,
   * such as snapshot, metadata, volume copy and mirror proxy volumes, are removed. Their
   * underlying RAID volumes are kept. Importing therefore discards those objects, and a caller
   * that needs them has to recreate them afterwards.
   */
  @POST() @Path("importVolumeGroup")
  @ApiOperation(value = "This procedure causes the identified volume group to be imported, which move it from either the \"exported\" state or the \"forced\" state to the \"complete\" state in which it is fully operable and available for use. Note that \"higher-level\" volumes (SnapshotVolume, MetadataVolume, VolumeCopy, and MirrorProxyVolume) - but not their underlying RAID volumes - are removed as part of the import.",
          code = 200,
          response = devmgr.api.symbol.ReturnCode.class,
          tags = {"I",},
          nickname = "symbol_importVolumeGroup",
          notes = "Documented return codes: ok, volumeGroupHasHotspare, volumeGroupReconfiguring, volumeGroupReconstructing, volumeGroupNotComplete, volumeGroupHasFailedDrives, volumeGroupHasNonOptimalVols, volumeGroupHasMirrorRelationship, volumeGroupHasVolcopyRelationship, volumeGroupHasMirroringMetadata, volumeGroupHasMappedVols, volumeGroupHasReservations, volumeGroupHasIncompatibleDacstores, volumeLimitExceeded, volumeGroupHasUnknownRaidLevel, volumeGroupHasUnsupportedRaidLevel, volumeGroupHasCloneOpportunity, volumeGroupHasInsufficientDrives, volumeGroupHasFailedVols, driveSpinUpError, volumeGroupHasIncompatibleDrive, volumeGroupVolumeEncroachesOnDacstore, volumeGroupImportInProgress, drivesNeedToBeSpunUp, noNativeSstor. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForimportVolumeGroup(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A SYMbol VolumeGroupRef identifying the volume group to export.", required = true) java.lang.String payload
          ) throws Exception {
    // use422Error only chooses how a SYMbol failure is reported: as a 422 status, or as a 200 with
    // the return code left for the caller to inspect. It is passed to handlePost untouched.
    setDevice(arrayIdOrWwn);
    return handlePost("importVolumeGroup", controller, use422Error, req, payload);
  }

  /**
   * Starts a discrete time series on each controller and answers with a StatStreamIdReturned. That
   * stream ID is the int that deactivateDiscreteTimeSeries, resetDiscreteTimeSeries and
   * getDiscreteTimeSeriesBundle expect. Without this call first, those endpoints have no stream to
   * name.
   */
  @POST() @Path("activateDiscreteTimeSeries")
  @ApiOperation(value = "This procedure activates the collection of a set of statistics known as a \"discrete time series\" (discrete time) on each control of the array. A discrete time is a time-ordered sequence of observations of a single statistic, sampled at regular intervals.",
          code = 200,
          response = devmgr.api.symbol.StatStreamIdReturned.class,
          tags = {"A",},
          nickname = "symbol_activateDiscreteTimeSeries",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForactivateDiscreteTimeSeries(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A DiscreteTimeSeriesDescriptor structure containing the arguments for the procedure call.", required = true) devmgr.api.symbol.DiscreteTimeSeriesDescriptor payload
          ) throws Exception {
    // Unlike the VolumeGroupRef endpoints, the body here is bound into a
    // DiscreteTimeSeriesDescriptor object before it is forwarded.
    setDevice(arrayIdOrWwn);
    return handlePost("activateDiscreteTimeSeries", controller, use422Error, req, payload);
  }

  /**
   * The stream ID is bound as a primitive int, so it travels as a plain number even though the
   * description calls it a StatStreamId object. The same holds for the other stream-ID endpoints
   * below.
   */
  @POST() @Path("deactivateDiscreteTimeSeries")
  @ApiOperation(value = "This procedure deactivates the discrete time series statistical streams",
          code = 200,
          response = devmgr.api.symbol.ReturnCode.class,
          tags = {"D",},
          nickname = "symbol_deactivateDiscreteTimeSeries",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostFordeactivateDiscreteTimeSeries(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A StatStreamId object that identifies the discrete time series to deactivate.", required = true) int payload
          ) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("deactivateDiscreteTimeSeries", controller, use422Error, req, payload);
  }

  /**
   * Returns at most two groups, one per controller. The controller query parameter is still
   * forwarded like everywhere else.
   */
  @POST() @Path("getDiscreteTimeSeriesBundle")
  @ApiOperation(value = "This returns up to two groups of discrete time series statistics, one per controller",
          code = 200,
          response = devmgr.api.symbol.DiscreteTimeSeriesBundleReturned.class,
          tags = {"G",},
          nickname = "symbol_getDiscreteTimeSeriesBundle",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForgetDiscreteTimeSeriesBundle(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A StatStreamId object that identifies the discrete time series statistics to return.", required = true) int payload
          ) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("getDiscreteTimeSeriesBundle", controller, use422Error, req, payload);
  }

  /**
   * Sets the observation count of the named series back to zero on both controllers. The stream ID
   * that activateDiscreteTimeSeries returned identifies the series.
   */
  @POST() @Path("resetDiscreteTimeSeries")
  @ApiOperation(value = "This procedure resets the related discrete time series statistical streams on both controller, i.e., it sets the number of observations for the series back to zero.",
          code = 200,
          response = devmgr.api.symbol.ReturnCode.class,
          tags = {"R",},
          nickname = "symbol_resetDiscreteTimeSeries",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForresetDiscreteTimeSeries(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A StatStreamId object that identifies the discrete time series to reset.", required = true) int payload
          ) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("resetDiscreteTimeSeries", controller, use422Error, req, payload);
  }

  /**
   * Returns at most two histogram groups, one per controller. The int body is a stream ID returned
   * by activateHistogram, not one from activateDiscreteTimeSeries.
   */
  @POST() @Path("getHistogramBundle")
  @ApiOperation(value = "This procedure returns up to two groups of histogram statistics, one per controller,",
          code = 200,
          response = devmgr.api.symbol.HistogramBundleReturned.class,
          tags = {"G",},
          nickname = "symbol_getHistogramBundle",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForgetHistogramBundle(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A StatStreamId object that identifies the histogram statistics to return.", required = true) int payload
          ) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("getHistogramBundle", controller, use422Error, req, payload);
  }

  /**
   * Starts a histogram on each controller and answers with a StatStreamIdReturned. That ID is what
   * deactivateHistogram, resetHistogram and getHistogramBundle take as their int body.
   */
  @POST() @Path("activateHistogram")
  @ApiOperation(value = "This procedure activates a type of statistics stream known as a histogram on each controller of the array. A histogram is a set of observations of a single statistic, organized into categories based on user criteria, with observation counts per category identified.",
          code = 200,
          response = devmgr.api.symbol.StatStreamIdReturned.class,
          tags = {"A",},
          nickname = "symbol_activateHistogram",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForactivateHistogram(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A HistogramDescriptor structure containing the arguments for the procedure call.", required = true) devmgr.api.symbol.HistogramDescriptor payload
          ) throws Exception {
    // The body is bound into a HistogramDescriptor object before it is forwarded.
    setDevice(arrayIdOrWwn);
    return handlePost("activateHistogram", controller, use422Error, req, payload);
  }

  @POST() @Path("deactivateHistogram")
  @ApiOperation(value = "This procedure deactivates a histogram statistics set, given a stream ID.",
          code = 200,
          response = devmgr.api.symbol.ReturnCode.class,
          tags = {"D",},
          nickname = "symbol_deactivateHistogram",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostFordeactivateHistogram(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A StatStreamId object that identifies the histogram set to deactivate.", required = true) int payload
          ) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("deactivateHistogram", controller, use422Error, req, payload);
  }

  /**
   * Clears the category counts and all observation tallies for the named histograms on both
   * controllers.
   */
  @POST() @Path("resetHistogram")
  @ApiOperation(value = "This procedure resets the related histograms both controllers, i.e., it sets the number of entries in each category and all observation tallies back to zero.",
          code = 200,
          response = devmgr.api.symbol.ReturnCode.class,
          tags = {"R",},
          nickname = "symbol_resetHistogram",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForresetHistogram(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A StatStreamId object that identifies the histograms to reset.", required = true) int payload
          ) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("resetHistogram", controller, use422Error, req, payload);
  }

  /**
   * Cumulative statistics have no activate step and no stream ID. The body is a
   * CumulativeStatisticsDescriptor that selects the counters. Each returned group carries its base
   * time, so counters from the two controllers can be read against the period they cover.
   */
  @POST() @Path("getCumulativeStatisticsBundle")
  @ApiOperation(value = "This procedure returns up to two groups of statistical counters, one per controller, bundled together. A counter group is a set of related statistical counters, accumulated over a period of time, along with the associated base time.",
          code = 200,
          response = devmgr.api.symbol.CumulativeStatisticsBundleReturned.class,
          tags = {"G",},
          nickname = "symbol_getCumulativeStatisticsBundle",
          notes = "Documented return codes: ok, error, illegalParam, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForgetCumulativeStatisticsBundle(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A CumulativeStatisticsDescriptor structure describing the statistics of interest.", required = true) devmgr.api.symbol.CumulativeStatisticsDescriptor payload
          ) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("getCumulativeStatisticsBundle", controller, use422Error, req, payload);
  }

  /**
   * Zeroes every cumulative counter on each controller and moves the base time to the current
   * time. After a reset, counters read through getCumulativeStatisticsBundle cover only the time
   * since this call.
   */
  @POST() @Path("resetCumulativeStatistics")
  @ApiOperation(value = "This procedure sets all cumulative statistics on each controller back to zero and sets a new base time equal to the current time.",
          code = 200,
          response = devmgr.api.symbol.ReturnCode.class,
          tags = {"R",},
          nickname = "symbol_resetCumulativeStatistics",
          notes = "Documented return codes: ok, error, invalidRequest. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForresetCumulativeStatistics(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn
          ) throws Exception {
    // This endpoint takes no request body.
    setDevice(arrayIdOrWwn);
    // With no body to bind, null goes through as the payload. Only the procedure name selects what
    // happens.
    return handlePost("resetCumulativeStatistics", controller, use422Error, req, null);
  }

  /**
   * Reports only the immediate export dependencies of the given volume group. A caller building
   * the full dependency graph has to call again for each group returned.
   */
  @POST() @Path("getExportDependencies")
  @ApiOperation(value = "This procedure returns a list of volume group export dependencies for the identified volume group. The returned list consists of the input volume group's immediate export dependencies only. The procedure does not return transitive dependencies. It is up to the caller to create the complete dependency graph through successive calls to this procedure.",
          code = 200,
          response = devmgr.api.symbol.ExportDependenciesReturned.class,
          tags = {"G",},
          nickname = "symbol_getExportDependencies",
          notes = "Documented return codes: ok. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostForgetExportDependencies(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A SYMbol VolumeGroupRef identifying the volume group for which export dependencies are to be reported.", required = true) java.lang.String payload
          ) throws Exception {
    // The VolumeGroupRef body goes through as raw String text, as in forceVolumeGroup and
    // importVolumeGroup.
    setDevice(arrayIdOrWwn);
    return handlePost("getExportDependencies", controller, use422Error, req, payload);
  }

  /**
   * Deletes the snapshot volume together with all its data and releases the resources that kept
   * the snapshot. This method adds no confirmation step, so a single POST with a snapshot
   * reference carries out the delete.
   */
  @POST() @Path("deleteSnapshot")
  @ApiOperation(value = "Deletes the snapshot volume identified by the input argument. All data on the volume is lost and all resources associated with maintaining the snapshot are released.",
          code = 200,
          response = devmgr.api.symbol.ReturnCode.class,
          tags = {"D",},
          nickname = "symbol_deleteSnapshot",
          notes = "Documented return codes: ok. "
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")
      })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response handlePostFordeleteSnapshot(
          @ApiParam(value = "Controller selection", required = false, defaultValue = "auto", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
          @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
          @ApiParam(value = "", required = true) @PathParam("system-id") java.lang.String arrayIdOrWwn,
          @ApiParam(value = "A SYMbol reference to the snapshot volume that is to be deleted.", required = true) java.lang.String payload
          ) throws Exception {
    // The payload is the snapshot reference as raw request text.
    setDevice(arrayIdOrWwn);
    return handlePost("deleteSnapshot", controller, use422Error, req, payload);
  }

}
