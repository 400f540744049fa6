/*
 * Serves analysed volume statistics for one storage system. One GET returns every entry for the
 * device, and the other keeps only entries whose volume id is listed in a comma-separated path
 * segment. The constructor resolves the device from the system-id path segment. Both handlers
 * fetch from the StatsManager singleton and answer with status 200 through the inherited
 * mkResponseAsStream. Id filtering happens in memory, after the full collection for the device has
 * been fetched.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;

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
@Path("storage-systems/{system-id}/analysed-volume-statistics/")
public class AnalysedVolumeStatsImpl extends ArrayDataHandlers implements AnalyzedStatistics {

	/**
	 * Resolved once in the constructor and only read by both handlers afterward.
	 */
	private StorageDevice device;
	private StatsManager statsManager = StatsManager.getInstance();

	public AnalysedVolumeStatsImpl(@ApiParam(name="system-id", value = "The id of the storage-system", required=true) 
			@PathParam("system-id") String arrayIdOrWwn){
		// Runs as the resource is built for a request, so a failed lookup ends the request before
		// either handler method is reached.
		this.device = getDeviceOrThrowException(arrayIdOrWwn);

	}


	@ApiOperation(value = "Get a subset of analysed volume statistics", response = AnalysedVolumeStatistics.class, responseContainer = "List",
			nickname = "get-AllAnalysedVolumeStatistics", notes = "This API requires at least two prior collections worth of raw"
					+ " statistics data in order to provide an analyzed result. If we have not yet collected at least two "
					+ "relevant statistics snapshots from the storage-system, the result will be an empty list.", 
					extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{idlist}")
	public Response getData( @ApiParam(value = "A comma separated list of volume ids", required = true) 
	@PathParam("idlist") String idlist ) throws Exception {
		List<AnalysedVolumeStatistics> stats = new ArrayList<>();

		// Pieces are not trimmed, so "a, b" yields "a" and " b", and " b" will not match a volume
		// whose id is "b". Trailing empty pieces are dropped by String.split.
		String[] split = idlist.split(",");
		// Repeated ids collapse in the set, so "a,a,b" becomes {a, b} and each requested volume is
		// matched by a single hash lookup.
		Set<String> ids = new HashSet<>(Arrays.asList(split));

		Collection<AnalysedVolumeStatistics> volStats = statsManager.getAnalysedVolumeStats(device);

		// Output follows the order of the fetched collection. Ids that match no volume are
		// skipped, so an idlist naming only unknown volumes returns an empty list with status 200,
		// not an error.
		for(AnalysedVolumeStatistics volStat : volStats){
			if(ids.contains(volStat.getVolumeId())){
				stats.add(volStat);
			}
		}

		return mkResponseAsStream(stats, Response.ok()).build();
	}


	@ApiOperation(value = "Get all analysed volume statistics", response = AnalysedVolumeStatistics.class, responseContainer = "List",
			nickname = "get-AnalysedVolumeStatistics", notes = "This API requires at least two prior collections worth of raw"
					+ " statistics data in order to provide an analyzed result. If we have not yet collected at least two "
					+ "relevant statistics snapshots from the storage-system, the result will be an empty list.", 
					extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
	@GET
	@Produces(MediaType.APPLICATION_JSON)

	public Response getData() throws Exception {

		// The whole collection for the device is streamed as fetched, with no id filter applied.
		Collection<AnalysedVolumeStatistics> stats = statsManager.getAnalysedVolumeStats(device);

		return mkResponseAsStream(stats, Response.ok()).build();
	}

}
