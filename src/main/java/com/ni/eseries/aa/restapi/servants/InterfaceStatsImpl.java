/*
 * Serves raw interface statistics for one storage system as JSON, either for every interface or
 * for a comma-separated subset of interface ids. Both handlers take the same path. When usecache
 * is true they first ask the shared StatsManager for the device's last collected snapshot. When
 * that yields nothing usable, they query the device's SymbolStatisticsService directly.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolStatisticsService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.statistics.LehighStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;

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
@Api(value = "Statistics")
@Path("storage-systems/{system-id}/interface-statistics/")
public class InterfaceStatsImpl extends ArrayDataHandlers implements LehighStatistics {

    /**
     * Process-wide manager from getInstance(). It is the source of the cached snapshots read when
     * usecache is true.
     */
    private StatsManager statsManager = StatsManager.getInstance();
    private StorageDevice device;

    /**
     * JAX-RS injects the system-id path segment into the constructor, which works because resource
     * instances are created per request. If the device lookup throws, no handler runs.
     */
    public InterfaceStatsImpl(@ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @ApiOperation(value = "Get all raw interface statistics", response = InterfaceStats.class, responseContainer = "List", nickname = "get-RawInterfaceStatistics", notes = "This API is available on all model 28xx+ systems, as well as any model 27xx or 56xx that is running 08.30.20.xx/11.30.20.xx or greater code versions. <br><br>This API will either retrieve a cached, previously collected statistics snapshot (default), or it will attempt to retrieve the statistics from the storage-system directly. If no previous statistics collections have been successful or have occurred, the statistics will be retrieved directly from the storage-system.", extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
    @io.swagger.annotations.ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 422, message = "Failure retrieving the requested statistics")
    })
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getData(@ApiParam(value = "When true, the statistics data will be returned from the cache. If there is no data in the cache then the storage system will be queried directly for the statistics data.") @DefaultValue("true") @QueryParam("usecache") boolean usecache) throws Exception {
        List<InterfaceStats> stats = null;

        // The parameter defaults to true when absent. With ?usecache=false this block is skipped
        // and the live query below always runs.
        if (usecache) {
            try {
                stats = statsManager.getRawInterfaceStats(device);
            } catch (IllegalStateException e) {
                stats = null;
            }
        }

        // An empty snapshot also counts as a miss and triggers a live query. A failure of that
        // live query is not caught and propagates out of the handler.
        if (stats == null || stats.isEmpty()) {
            SymbolStatisticsService service = device.getStatisticsService();
            stats = service.getAllInterfaceStats();
        }

        return mkResponseAsStream(stats, Response.ok()).build();
    }

    @ApiOperation(value = "Get a subset of raw interface statistics", response = InterfaceStats.class, responseContainer = "List", nickname = "get-RawInterfaceStatisticsWithList", notes = "This API is available on all model 28xx+ systems, as well as any model 27xx or 56xx that is running 08.30.20.xx/11.30.20.xx or greater code versions. <br><br>This API will either retrieve a cached, previously collected statistics snapshot (default), or it will attempt to retrieve the statistics from the storage-system directly. If no previous statistics collections have been successful or have occurred, the statistics will be retrieved directly from the storage-system.", extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
    @io.swagger.annotations.ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 422, message = "Failure retrieving the requested statistics")
    })
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{idlist}")
    public Response getData(@ApiParam(value = "A comma separated list of interface id's", allowMultiple = true) @PathParam("idlist") String idlist,
                            @ApiParam(value = "When true, the statistics data will be returned from the cache. If there is no data in the cache then the storage system will be queried directly for the statistics data.", defaultValue = "true") @DefaultValue("true") @QueryParam("usecache") boolean usecache) throws Exception {
        List<InterfaceStats> stats = null;
        SymbolStatisticsService service = device.getStatisticsService();
        // The segment is split on commas with no trimming or de-duplication. For example, "1,2, 3"
        // yields "1", "2" and " 3".
        String[] split = idlist.split(",");

        if (usecache) {
            try {
                // The set gives fast membership checks in the filter below and collapses duplicate
                // ids.
                final Set<String> idsToUse = new HashSet<String>(Arrays.asList(split));
                stats = statsManager.getRawInterfaceStats(device);
                // Removes, in place on the list the manager returned, every entry whose interface
                // id was not requested. For example, with cached ids 1, 2 and 3 and idlist "2,4",
                // only the entry for 2 remains.
                stats.removeIf((stat) -> !idsToUse.contains(stat.getInterfaceId()));
            } catch (IllegalStateException e) {
                stats = null;
            }
        }

        // If no requested id is cached, the filter leaves an empty list and the live query runs
        // for every requested id, as with "4,5" against a cache of 1, 2, 3. A partial match such
        // as "2,4" does not fall back, so id 4 is simply absent.
        if (stats == null || stats.isEmpty()) {
            List<String> interfaceIds = Arrays.asList(split);
            stats = service.getInterfaceStats(interfaceIds);
        }

        return mkResponseAsStream(stats, Response.ok()).build();
    }



}
