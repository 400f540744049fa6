/*
 * Serves analysed interface statistics for one storage system through two GET endpoints. One
 * returns every entry, and the other keeps entries whose interface id appears in a comma-separated
 * path segment. The constructor resolves the device from the system-id path segment. Both handlers
 * fetch that device's statistics from the StatsManager singleton and return them with status 200
 * through the inherited mkResponseAsStream. The class-level @Api carries an "embedded"
 * authorization, and the class implements LehighStatistics alongside AnalyzedStatistics.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.statistics.LehighStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedInterfaceStatistics;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;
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
@Api(value="Statistics", authorizations = @Authorization("embedded"))
@Path("storage-systems/{system-id}/analysed-interface-statistics/")
public class AnalyzedInterfaceStatsImpl extends ArrayDataHandlers implements LehighStatistics, AnalyzedStatistics{

	/**
	 * Assigned once in the constructor from the path's system id, and only read afterward by both
	 * handlers.
	 */
	private StorageDevice device;
	private StatsManager statsManager = StatsManager.getInstance();

	public AnalyzedInterfaceStatsImpl(@ApiParam(name="system-id", value = "The id of the storage-system", required=true) 
		@PathParam("system-id") String arrayIdOrWwn){
		// Because the lookup runs while the resource is constructed, a failure here prevents
		// either handler from running for that request.
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	
	@ApiOperation(value = "Get all analysed interface statistics", response = AnalyzedInterfaceStatistics.class, responseContainer = "List", 
			nickname = "get-AllAnalysedInterfaceStatistics", notes = "This API is available on all model 28xx+ systems, as "
					+ "well as any model 27xx or 56xx that is running 08.30.20.xx/11.30.20.xx or greater code versions."
					+ " <br><br>This API requires at least two prior collections worth of raw statistics data in order"
					+ " to provide an analyzed result. If we have not yet collected at least two relevant statistics "
					+ "snapshots from the storage-system, the result will be an empty list.", 
					extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
	@GET
	@Produces(MediaType.APPLICATION_JSON)

	public Response getData() throws Exception {

		// The full collection for the device is streamed unchanged, with no id filter.
		Collection<AnalyzedInterfaceStatistics> stats = statsManager.getAnalysedInterfaceStats(device);

		return mkResponseAsStream(stats, Response.ok()).build();
	}

	@ApiOperation(value = "Get a subset of analysed interface statistics", response = AnalyzedInterfaceStatistics.class, responseContainer = "List",
			nickname = "get-AnalyzedInterfaceStats", notes = "This API is available on all model 28xx+ systems, as well as any model 27xx "
					+ "or 56xx that is running 08.30.20.xx/11.30.20.xx or greater code versions. <br><br>This API requires "
					+ "at least two prior collections worth of raw statistics data in order to provide an analyzed result. "
					+ "If we have not yet collected at least two relevant statistics snapshots from the storage-system, the"
					+ " result will be an empty list.", 
					extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{idlist}")
	public Response getData( @ApiParam(value = "A comma separated list of interface id's",
	allowMultiple = true) @PathParam("idlist") String idlist ) throws Exception {
		List<AnalyzedInterfaceStatistics> stats = new ArrayList<>();

		// No trimming is done, so "a, b" gives "a" and " b", and " b" will not match an interface
		// id of "b". String.split drops trailing empty pieces, so "a,b," still yields only two
		// ids.
		String[] split = idlist.split(",");
		// Duplicate ids collapse, so "a,a" is the same set as "a". Each statistic is then tested
		// with one hash lookup instead of a scan of the request list.
		Set<String> ids = new HashSet<>(Arrays.asList(split));

		Collection<AnalyzedInterfaceStatistics> interfaceStatSet = statsManager.getAnalysedInterfaceStats(device);

		// Output follows the order of the fetched collection, not the order of the request.
		// Requested ids with no matching interface are skipped, so for ids {a, c} and interfaces a
		// and b, only a is returned.
		for(AnalyzedInterfaceStatistics interfaceStat : interfaceStatSet){
			if(ids.contains(interfaceStat.getInterfaceId())){
				stats.add(interfaceStat);
			}
		}

		return mkResponseAsStream(stats, Response.ok()).build();
	}
	

}
