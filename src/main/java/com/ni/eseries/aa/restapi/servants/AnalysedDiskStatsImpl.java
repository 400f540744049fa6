/*
 * Serves analysed drive statistics for one storage system through two GET endpoints. One endpoint
 * returns every entry, and the other keeps only entries whose drive id appears in a
 * comma-separated path segment. The constructor turns the system-id path segment into a
 * StorageDevice before either handler runs. Both handlers then read that device's statistics from
 * the shared StatsManager singleton and answer with status 200 through the inherited
 * mkResponseAsStream. Filtering is done here in memory, after the whole collection has been
 * fetched.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedDiskStatistics;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value="Statistics")
@Path("storage-systems/{system-id}/analysed-drive-statistics/")
public class AnalysedDiskStatsImpl extends ArrayDataHandlers implements AnalyzedStatistics {

	/**
	 * Set once in the constructor from the system-id path segment, and only read by both handlers
	 * after that.
	 */
	private StorageDevice device;
	private StatsManager statsManager = StatsManager.getInstance();

	/**
	 * The system id is a constructor path parameter, so the device lookup runs while the resource
	 * is built for a request, and a failed lookup stops that request before any handler is called.
	 */
	public AnalysedDiskStatsImpl(@ApiParam(name="system-id", value = "The id of the storage-system", required=true) @PathParam("system-id") String arrayIdOrWwn){
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}


	@ApiOperation(value = "Get all analysed disk statistics", response = AnalysedDiskStatistics.class, responseContainer = "List", 
			nickname = "get-AllAnalysedDriveStatistics", notes = "This API requires at least two prior collections worth of raw"
					+ " statistics data in order to provide an analyzed result. If we have not yet collected at least two relevant "
					+ "statistics snapshots from the storage-system, the result will be an empty list.", 
					extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getData() throws Exception {
		// The fetched collection is passed straight to the response helper; this endpoint applies
		// no id filter.
		Collection<AnalysedDiskStatistics> stats = statsManager.getAnalysedDiskStats(device);
		return mkResponseAsStream(stats, Response.ok()).build();
	}

	@ApiOperation(value = "Get a subset of analysed disk statistics", response = AnalysedDiskStatistics.class, responseContainer = "List", 
			nickname = "get-AnalysedDriveStatistics", notes = "This API requires at least two prior collections worth of raw"
					+ " statistics data in order to provide an analyzed result. If we have not yet collected at least two relevant "
					+ "statistics snapshots from the storage-system, the result will be an empty list.", 
					extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{idlist}")
	public Response getData( @ApiParam(value = "A comma separated list of disk ids",
	allowMultiple = true) @PathParam("idlist") String idlist ) throws Exception {
		List<AnalysedDiskStatistics> stats = new ArrayList<>();
		// Splitting does not trim spaces, so "4, 7" gives "4" and " 7", and the second never
		// matches a drive id of "7". String.split also drops trailing empty pieces, so "4,7,"
		// gives just "4" and "7".
		String[] split = idlist.split(",");
		// The set collapses repeated ids, so "4,4,9" becomes {4, 9} and asking twice for a drive
		// does not repeat its entry. It also makes each membership check a hash lookup.
		Set<String> diskIds = new HashSet<>(Arrays.asList(split));

		Collection<AnalysedDiskStatistics> diskStats = statsManager.getAnalysedDiskStats(device);

		// A null collection is handled like an empty one, so the caller gets an empty list with
		// status 200 instead of an error.
		if(diskStats!=null){
			for(AnalysedDiskStatistics diskStat : diskStats){
				// Results keep the order of the StatsManager collection, not the order of the
				// request. Requested ids with no matching drive are ignored, so for ids {4, 9} and
				// drives 4 and 5, only drive 4 is returned.
				if(diskIds.contains(diskStat.getDiskId())){
					stats.add(diskStat);
				}
			}
		}

		return mkResponseAsStream(stats, Response.ok()).build();
	}

}
