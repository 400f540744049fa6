/*
 * Serves a storage system's raw per-drive I/O statistics, either for all drives or for a
 * comma-separated subset of disk ids. Both calls use StatsManager's cached snapshot by default.
 * They query the device through its statistics service when the cache is turned off, throws
 * IllegalStateException, or gives back null or an empty list. The device is resolved from the
 * path's system id in the constructor, once per request.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolStatisticsService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.statistics.Statistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Statistics")
@Path("storage-systems/{system-id}/drive-statistics/")
public class DiskStatsImpl extends ArrayDataHandlers implements Statistics {
  /**
   * Shared StatsManager singleton that holds previously collected drive statistics.
   */
  private StatsManager statsManager = StatsManager.getInstance();
  private StorageDevice device;
  
  public DiskStatsImpl(
      @ApiParam(name="system-id", value="The id of the storage-system", required=true)
      @PathParam("system-id")
      String arrayIdOrWwn
      ){
      // Resolves the device once, so both endpoints work on the same device.
      this.device = getDeviceOrThrowException(arrayIdOrWwn,false);
  }
  
  
  @GET
  @ApiOperation(value = "Get raw disk statistics",
      response = DiskIOStats.class,
      responseContainer="List",
      nickname="get-AllRawDiskStatistics",
      notes="This API will either retrieve a cached, previously collected statistics snapshot (default), or it will attempt to retrieve the statistics from the storage-system directly."
          + " If no previous statistics collections have been successful or have occurred, the statistics will be retrieved directly from the storage-system.",
      extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both")}) })
  @ApiResponses({
    @ApiResponse(code=404,message = "StorageDevice not found"),
    @ApiResponse(code=424,message = "StorageDevice offline"),
    @ApiResponse(code=422,message = "Failure retrieving the requested statistics")
  })
  public Response getData(@ApiParam("When true, the statistics data will be returned from the cache. If there is no data in the cache then the storage system will be queried directly for the statistics data.")
      @DefaultValue("true") @QueryParam("usecache") boolean usecache) throws Exception{
    // Null stands for no cached data, which sends the call to the device below.
    List<DiskIOStats> stats = null;
    if (usecache) {
      try {
    	  stats = statsManager.getRawDriveStats(device);
      } catch (IllegalStateException e) {
    	// this is in no cache scenario
    	stats = null;
      }
    }
    // An empty cached list also falls back, so a snapshot without entries triggers a live query.
    if(stats == null || stats.isEmpty()){
      SymbolStatisticsService service = device.getStatisticsService();
      stats = service.getAllDiskIOStats();
    }
    return mkResponseAsStream(stats,Response.ok()).build();
  }
  
  @ApiOperation(value = "Get a subset of the raw disk statistics",
      response = DiskIOStats.class,
      responseContainer="List",
      nickname="get-RawDiskStatistics",
      notes="This API will either retrieve a cached, previously collected statistics snapshot (default), or it will attempt to retrieve the statistics from the storage-system directly."
          + " If no previous statistics collections have been successful or have occurred, the statistics will be retrieved directly from the storage-system.",
      extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both")}) })
  @ApiResponses({
    @ApiResponse(code=404,message = "StorageDevice not found"),
    @ApiResponse(code=424,message = "StorageDevice offline"),
    @ApiResponse(code=422,message = "Failure retrieving the requested statistics")
  })
  @GET
  @Path("{idlist}")
  public Response getData(
    @ApiParam(value="A comma separated list of disk ids",allowMultiple=true)
    @PathParam("idlist")
    String idlist,
    @ApiParam("When true, the statistics data will be returned from the cache. If there is no data in the cache then the storage system will be queried directly for the statistics data.")
      @DefaultValue("true") @QueryParam("usecache") boolean usecache) throws Exception{
    List<DiskIOStats> stats = null;
    // Splits idlist on commas into a set, so duplicates collapse: "1,2,2" gives {1,2}. Entries are
    // not trimmed, so " 2" and "2" are different ids.
    String[] split = idlist.split(",");
    Set<String> diskIds = new HashSet<String>(Arrays.asList(split));
    try {
      if (usecache) {
    	stats = statsManager.getRawDriveStats(device);
        // Keeps only cached entries whose disk id is in the set; if none match, the empty list
        // sends the request to the device.
        stats.removeIf(stat -> !diskIds.contains(stat.getDiskId()));
      }
    } catch (IllegalStateException e) {
  	// this is in no cache scenario
  	stats = null;
    }
    if(stats == null || stats.isEmpty()){
      SymbolStatisticsService service = device.getStatisticsService();
      // The live query uses the same id set as the cache filter.
      stats = service.getDiskIOStats(diskIds);
    }
    return mkResponseAsStream(stats,Response.ok()).build();
  }
}
