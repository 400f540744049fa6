/*
 * REST resource for raw volume I/O statistics of one storage system, either for all volumes or for
 * a comma-separated subset of volume ids. When usecache is true, which is the default, both
 * endpoints first try the snapshot from the StatsManager singleton. They query the device's
 * statistics service directly when that cache throws IllegalStateException, returns null, or
 * leaves an empty list. The result is wrapped by mkResponseAsStream in a 200 response.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolStatisticsService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.statistics.Statistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;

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
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@V2
@V3
@Api("Statistics")
@Path("storage-systems/{system-id}/volume-statistics/")
public class VolumeStatsImpl extends ArrayDataHandlers implements Statistics {
	
	/**
	 * Obtained from StatsManager.getInstance() in the constructor, so every instance reads the
	 * same cache.
	 */
	private StatsManager statsManager;
	private StorageDevice device;
	
	public VolumeStatsImpl(
			@ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
		super();

		this.statsManager = StatsManager.getInstance();
		// The device is resolved from the path's id or WWN when the resource is built, before
		// either endpoint runs.
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	@ApiOperation(
		value = "Get all raw volume statistics",
		response = VolumeIOStats.class,
		responseContainer = "List",
		nickname = "get-AllRawVolumeStatistics",
		notes = "This API will either retrieve a cached, previously collected statistics snapshot (default), or it will attempt to retrieve the statistics from the storage-system directly. If no previous statistics collections have been successful or have occurred, the statistics will be retrieved directly from the storage-system.",
		extensions = @Extension(
				properties=@ExtensionProperty(
						name = "x-mode",
						value = "both")))
	@ApiResponses(
			value={
					@ApiResponse(code = 404, message = "StorageDevice not found"),
					@ApiResponse(code = 424, message = "StorageDevice offline"),
					@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")
			})
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getData(			
			@ApiParam(value = "When true, the statistics data will be returned from the cache. If there is no data in the cache then the storage system will be queried directly for the statistics data.")
			@DefaultValue("true") 
			@QueryParam("usecache") boolean usecache) throws Exception{
		List<VolumeIOStats> stats = null;
		// With usecache false the cache is skipped and the device is always queried.
		if(usecache){
			try {
				stats = statsManager.getRawVolumeStats(device);
			} catch (IllegalStateException ise) {
				stats = null;
			}
		}
		
		// An empty list also triggers the direct query, so an empty cache and a system with no
		// stats both reach the device.
		if (stats == null || stats.isEmpty()) {
			SymbolStatisticsService service = this.device.getStatisticsService();
			stats = service.getAllVolumeIOStats();
		}
		
		return mkResponseAsStream(stats, Response.ok()).build();
	}

	@ApiOperation(
		value = "Get a subset of raw volume statistics",
		response = VolumeIOStats.class,
		responseContainer = "List",
		nickname = "get-RawVolumeStatistics",
		notes = "This API will either retrieve a cached, previously collected statistics snapshot (default), or it will attempt to retrieve the statistics from the storage-system directly. If no previous statistics collections have been successful or have occurred, the statistics will be retrieved directly from the storage-system.",
		extensions = @Extension(
				properties=@ExtensionProperty(
						name = "x-mode",
						value = "both")))
	@ApiResponses(
			value={
					@ApiResponse(code = 404, message = "StorageDevice not found"),
					@ApiResponse(code = 424, message = "StorageDevice offline"),
					@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")
			})
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{idlist}")
	public Response getData(
			@ApiParam(value = "A comma separated list of volume ids", allowMultiple=true)
				@PathParam("idlist") String idlist, 
			
			@ApiParam(value = "When true, the statistics data will be returned from the cache. If there is no data in the cache then the storage system will be queried directly for the statistics data.")
				@DefaultValue("true") 
				@QueryParam("usecache") boolean usecache) throws Exception{
		
		List<VolumeIOStats> stats = null;
		SymbolStatisticsService service = this.device.getStatisticsService();
		// Split on commas exactly as given: "v1,v2" gives the ids "v1" and "v2".
		String[] split = idlist.split(",");
		if(usecache){
			try {
				// The set is used only to filter the cache, so duplicate ids collapse there; the
				// direct query below gets the split list with duplicates kept.
				final Set<String> idsToUse = new HashSet<>(Arrays.asList(split));
				stats = statsManager.getRawVolumeStats(device);
				// Keeps only stats whose volume id was requested. For example, with ids "v1,v2"
				// and cached stats for v1, v2 and v3, only v1 and v2 remain.
				stats.removeIf(stat -> !idsToUse.contains(stat.getVolumeId()));
			} catch (IllegalStateException ise) {
				stats = null;
			}
		}

		// If none of the requested ids are in the cache, the filtered list is empty and the device
		// is queried for the requested ids.
		if (stats == null || stats.isEmpty()) {
			List<String> volIds = Arrays.asList(split);
			stats = service.getVolumeIOStats(volIds);
		}
		
		return mkResponseAsStream(stats, Response.ok()).build();
	}
}
