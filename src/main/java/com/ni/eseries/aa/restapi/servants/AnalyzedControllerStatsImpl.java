/*
 * Serves analysed controller statistics for one storage system through two GET endpoints. One
 * returns every entry, and the other keeps entries whose controller id appears in a
 * comma-separated path segment. The constructor turns the system-id path segment into a
 * StorageDevice, and both handlers pull that device's data from the StatsManager singleton. Both
 * answer with status 200 through the inherited mkResponseAsStream. The class implements
 * LehighStatistics as well as AnalyzedStatistics. The filtered endpoint is marked deprecated and
 * documented with x-mode embedded, while the full listing is documented with x-mode both.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.DeprecatedSince;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.statistics.LehighStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedControllerStatistics;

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
@Path("storage-systems/{system-id}/analysed-controller-statistics/")
public class AnalyzedControllerStatsImpl extends ArrayDataHandlers implements LehighStatistics, AnalyzedStatistics {

	/**
	 * Resolved in the constructor, before either handler runs, and never reassigned afterward.
	 */
	private StorageDevice device;
	private StatsManager statsManager = StatsManager.getInstance();
	
	public AnalyzedControllerStatsImpl(@ApiParam(name="system-id", value = "The id of the storage-system", required=true) 
	@PathParam("system-id") String arrayIdOrWwn){
		// A failed lookup here ends the request before any handler method is called.
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}
	

	@ApiOperation(value = "Get all analysed controller statistics", response = AnalysedControllerStatistics.class, responseContainer = "List", 
			nickname = "get-AllAnalysedControllerStatistics", notes = "This API is available on all model 28xx+ systems, as well as any model 27xx"
					+ " or 56xx that is running 08.30.20.xx/11.30.20.xx or greater code versions. <br><br>This API requires "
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
	public Response getData() throws Exception {

		// Returned as fetched from StatsManager, with no filtering by controller id.
		Collection<AnalysedControllerStatistics> stats = statsManager.getAnalyzedControllerStats(device);

		return mkResponseAsStream(stats, Response.ok()).build();
	}


	@ApiOperation(value = "Get a subset of analysed controller statistics", response = AnalysedControllerStatistics.class, responseContainer = "List", 
			nickname = "get-AnalysedControllerStatistics", notes = "This API is available on all model 28xx+ systems, as well as any model 27xx or 56xx that is running 08.30.20.xx/11.30.20.xx or greater code versions. <br><br>This API requires at least two prior collections worth of raw statistics data in order to provide an analyzed result. If we have not yet collected at least two relevant statistics snapshots from the storage-system, the result will be an empty list.", 
			extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded"))})
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{idlist}")
	@DeprecatedSince("2.1")
	@Deprecated
	public Response getData( @ApiParam(value = "A comma separated list of controller id's",
	allowMultiple = true) @PathParam("idlist") String idlist ) throws Exception {
		List<AnalysedControllerStatistics> stats = new ArrayList<>();
		
		// Splitting does not trim spaces, so "1, 2" yields "1" and " 2", and " 2" never matches a
		// controller id of "2". Trailing empty pieces are discarded by String.split.
		String[] split = idlist.split(",");
		// Repeated ids collapse in the set, so "1,1,2" becomes {1, 2}, and each controller is
		// checked with a single hash lookup.
		Set<String> ids = new HashSet<>(Arrays.asList(split));
		
		Collection<AnalysedControllerStatistics> controllerStatSet = statsManager.getAnalyzedControllerStats(device);
		
		// The result keeps the order of the fetched collection. Ids with no matching controller
		// are left out silently, so a request naming only unknown controllers gets an empty list
		// with status 200.
		for(AnalysedControllerStatistics controllerStat : controllerStatSet){
			if(ids.contains(controllerStat.getControllerId())){
				stats.add(controllerStat);
			}
		}

		return mkResponseAsStream(stats, Response.ok()).build();
	}
	
	
}
