/*
 * Serves raw controller statistics for one storage system, chosen by the system id in the request
 * path. The constructor resolves the device once per resource instance. Both getters then follow
 * the same lookup order: when usecache is true they ask the StatsManager for its stored snapshot.
 * If that call throws IllegalStateException, returns null or returns an empty list, they query the
 * device's statistics service directly. The id-list variant then narrows the result to the
 * requested controller ids before the list is written out as a JSON response.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.collect.Sets;
import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolStatisticsService;
import com.ni.eseries.aa.devicemgt.internal.DeprecatedSince;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.statistics.LehighStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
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

@V3
@V2
@Api(value = "Statistics")
@Path("storage-systems/{system-id}/controller-statistics/")
public class ControllerStatsImpl extends ArrayDataHandlers implements LehighStatistics {


    /**
     * Manager obtained from StatsManager.getInstance(); it supplies the cached snapshots that are
     * read when usecache is true.
     */
    private StatsManager statsManager;
    /**
     * Device that the system-id path segment resolved to; it is set once in the constructor and
     * used by both getters for the cache lookup and the direct query.
     */
    private StorageDevice device;

    /**
     * Device resolution happens here, before any getter runs, so a system id that
     * getDeviceOrThrowException rejects ends the request before any statistics are read.
     */
    public ControllerStatsImpl(
            @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        this.statsManager = StatsManager.getInstance();
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * Returns the statistics of every controller, preferring the cached snapshot because usecache
     * defaults to true.
     */
    @GET
    @ApiOperation(value = "Get all raw controller statistics",
            nickname = "get-RawControllerStatistics",
            response = ControllerStats.class, responseContainer = "List",
            notes = "This API is available on all model 28xx+ systems, as well as any model 27xx or 56xx "
            		+ "that is running 08.30.20.xx/11.30.20.xx or greater code versions. <br><br>"
                    + "This API will either retrieve a cached, previously collected statistics snapshot (default), or it will "
                    + "attempt to retrieve the statistics from the storage-system directly. If no previous statistics "
                    + "collections have been successful or have occurred, the statistics will be retrieved directly from the "
                    + "storage-system.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
    @Produces(MediaType.APPLICATION_JSON)
    public Response getData(
            @ApiParam("When true, the statistics data will be returned from the cache. If there is no data in "
                    + "the cache then the storage system will be queried directly for the statistics data.")
            @DefaultValue("true") @QueryParam("usecache") boolean usecache)
            throws Exception {
        // Stays null when usecache is false, so the check below always falls through to the direct
        // query.
        List<ControllerStats> data = null;

        if (usecache) {
            try {
                // An IllegalStateException from the manager is treated as a cache miss rather than
                // failing the request.
                data = statsManager.getRawControllerStats(device);
            } catch (IllegalStateException ignored) {
                data = null;
            }
        }


        // An empty snapshot also counts as a miss, so a cache that returns [] leads to a direct
        // query instead of an empty response.
        if (data == null || data.isEmpty()) {
            SymbolStatisticsService servant = device.getStatisticsService();
            data = servant.getAllControllerStats();
        }


        // Whichever source supplied the list, it is passed to the inherited mkResponseAsStream
        // with a 200 OK builder.
        return mkResponseAsStream(data, Response.ok()).build();
    }


    /**
     * Uses the same cache-then-device lookup as the unfiltered getter, but limits the result to
     * the comma-separated controller ids in the last path segment.
     */
    @GET
    @ApiOperation(value = "Get a subset of raw controller statistics",
            nickname = "get-RawControllerStatisticsUsingList",
            response = ControllerStats.class, responseContainer = "List",
            notes = "This API is available on all model 28xx+ systems, as well as any model 27xx or 56xx "
            		+ "that is running 08.30.20.xx/11.30.20.xx or greater code versions. <br><br>"
                    + "This API will either retrieve a cached, previously collected statistics snapshot (default), or it will "
                    + "attempt to retrieve the statistics from the storage-system directly. If no previous statistics "
                    + "collections have been successful or have occurred, the statistics will be retrieved directly from the "
                    + "storage-system.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 422, message = "Failure retrieving the requested statistics")})
    @Produces(MediaType.APPLICATION_JSON)
    @Deprecated
    @DeprecatedSince("2.1")
    @Path("{idlist}")
    public Response getData(
            @ApiParam(value = "A comma separated list of controller id's", allowMultiple = true)
            @PathParam("idlist") String idlist,
            @ApiParam("When true, the statistics data will be returned from the cache. If there is no data in "
                    + "the cache then the storage system will be queried directly for the statistics data.")
            @DefaultValue("true") @QueryParam("usecache") boolean usecache)
            throws Exception {

        SymbolStatisticsService servant = device.getStatisticsService();

        // String.split drops trailing empty strings, so "a,b," yields ["a","b"]; the set below
        // collapses duplicates, so "a,b,a" yields {"a","b"} for filtering.
        String[] split = idlist.split(",");
        Set<String> idsToUse = Sets.newHashSet(split);

        List<ControllerStats> data = null;

        if (usecache) {
            try {
                // The cache lookup takes no ids, so the snapshot it returns is filtered by
                // idsToUse further down.
                data = statsManager.getRawControllerStats(device);
            } catch (IllegalStateException ignored) {
                data = null;
            }
        }

        if (data == null || data.isEmpty()) {
            // On a cache miss only the requested ids are sent to the device, in their original
            // order and with any duplicates left by the split.
            List<String> volIds = Arrays.asList(split);
            data = servant.getControllerStats(volIds);
        }

        // keep only the controllers that were asked for
        data.removeIf(elem -> !idsToUse.contains(elem.getControllerId()));

        // If none of the requested ids match a controller, the filtered list is empty and is still
        // returned with 200 OK.
        return mkResponseAsStream(data, Response.ok()).build();
    }

}
