/*
 * Serves the historical performance statistics of one storage system over REST. The constructor
 * refuses every request with 404 unless the StatsManager keeps history for more than zero days,
 * and then resolves the device that all later calls read. Each data endpoint follows the same
 * path: split the comma-separated id list, turn the type query into a set of StatsType values (or
 * fall back to the set the device supports), work out a start/end time window, and map each type's
 * value to a fetcher built from the device, ids, window and logger. That map drives a
 * CallbackLobJsonStreamer wrapped in a StreamingOutput, so the statistics are fetched and written
 * only when the container writes the response body. There are three families of fetchers, for
 * analyzed, raw and averaged data, plus three endpoints that list the supported types.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.StatsType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.CallbackLobJsonStreamer;
import com.ni.eseries.aa.restapi.beans.statistics.AverageAnalysedStatsResponse;
import com.ni.eseries.aa.restapi.beans.statistics.HistoricalStatsResponse;
import com.ni.eseries.aa.restapi.beans.statistics.RawStatsResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servant implementation for Statistics REST (Historical) APIs
 */
@V2
@V3
@Api(value = "Statistics", hidden = false)
@Path("storage-systems/{system-id}/historical-statistics/")
public class HxStatsImpl extends ArrayDataHandlers {
    /**
     * Shared by every fetcher this class creates; they receive it as a constructor argument.
     */
    private static final Logger LOG = LoggerFactory.getLogger(HxStatsImpl.class);
    /**
     * Set once in the constructor and read by the supported-type checks and by every fetcher, so
     * each request works against the one device named in the path.
     */
    private StorageDevice device;
    /**
     * Field initializers run before the constructor body, so this is already assigned when the
     * constructor checks it.
     */
    private StatsManager statsManager = StatsManager.getInstance();

    /**
     * Runs for each request. A missing StatsManager, or one that keeps zero or fewer days of
     * history, becomes a 404 before any device lookup happens.
     */
    public HxStatsImpl(@ApiParam(
            name = "system-id",
            value = "The id of the storage-system",
            required = true) @PathParam("system-id") String arrayIdOrWwn) {
        // Both null and a non-positive day count mean no history is stored, so a 0-day setting is
        // treated the same as an absent manager.
        if (statsManager == null || statsManager.getHxDaysToSave() <= 0) {
            // app isn't configured to save historical stats.
            throw new WebApplicationException("StatsManager is set to not save historical statistics.",
                    Response.Status.NOT_FOUND);
        }
        // Done only after the history check, so an unknown system id on an app that keeps no
        // history still yields the history 404.
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /* -----------------------------------------------------------------------------------------------
     * supported type list
     * -----------------------------------------------------------------------------------------------
     */

    @GET
    @ApiOperation(
            value = "Get the list supported statistics types",
            nickname = "get-SupportedStatisticsTypes",
            notes = "",
            response = StatsType.class,
            responseContainer = "Set",
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("supported-types")
    public Collection<StatsType> getData() throws IOException, JAXBException {
        // Returns the analyzed type set, which is also the default for the analyzed data endpoints
        // when no type is given.
        return getSupportedTypes();
    }

    @GET
    @ApiOperation(
            value = "Get the list supported raw statistics types",
            nickname = "get-RawStatisticsTypes",
            notes = "",
            response = StatsType.class,
            responseContainer = "Set",
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("supported-types/raw")
    public Collection<StatsType> getRawSupportedData() throws IOException, JAXBException {
        // Returns the raw type set, which is the default for the raw data endpoints.
        return getSupportedRawTypes();
    }

    @GET
    @ApiOperation(
            value = "Get the list supported average analyzed statistics types",
            nickname = "get-AverageAnalyzedStatisticsTypes",
            notes = "",
            response = StatsType.class,
            responseContainer = "Set",
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("supported-types/average")
    public Set<StatsType> getAverageSupportedData() throws IOException, JAXBException {
        // Returns the raw type set, the same set the average endpoint uses as its default when no
        // type is given.
        return getSupportedRawTypes();
    }

    /**
     * Builds a new mutable EnumSet on each call, so adding to it never touches a shared set. Drive
     * and volume are always present; the six further types are added only when the device's
     * statistics service reports Lehigh statistics, giving either 2 or 8 types.
     */
    private Set<StatsType> getSupportedTypes() {
        Set<StatsType> ret = EnumSet.of(StatsType.drive, StatsType.volume);
        if (device.getStatisticsService().isLehighStatisticsAvailable()) {
            // lehigh based devices
            ret.add(StatsType.storageSystem);
            ret.add(StatsType.controller);
            ret.add(StatsType.ioInterface);
            ret.add(StatsType.application);
            ret.add(StatsType.workload);
            ret.add(StatsType.storagePool);
        }
        return ret;
    }

    /**
     * Has the same members as getSupportedTypes. The adds are in a different order, but an EnumSet
     * iterates in enum declaration order, so both sets also iterate identically.
     */
    private Set<StatsType> getSupportedRawTypes() {
        Set<StatsType> ret = EnumSet.of(StatsType.drive, StatsType.volume);
        if (device.getStatisticsService().isLehighStatisticsAvailable()) {
            // lehigh based devices
            ret.add(StatsType.ioInterface);
            ret.add(StatsType.storageSystem);
            ret.add(StatsType.controller);
            ret.add(StatsType.application);
            ret.add(StatsType.workload);
            ret.add(StatsType.storagePool);
        }
        return ret;
    }

    /* ---------------------------------------------------------------------------
     * Historical Stats - Analyzed
     * --------------------------------------------------------------------------
     */

    @GET
    @ApiOperation(
            value = "Get historical performance statistics",
            nickname = "get-HistoricalPerformanceStatistics",
            notes = "",
            response = HistoricalStatsResponse.class,
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    public Response getHistoricalStatistics(
            @ApiParam(
                    value = "Statistics type",
                    required = false
            ) @QueryParam("type") String type,
            @ApiParam(
                    value = "start time in milliseconds since the epoch",
                    required = false
            ) @QueryParam("start") Long start,
            @ApiParam(
                    value = "end time in milliseconds since the epoch",
                    required = false
            ) @QueryParam("end") Long end) throws Exception {
        // Delegates with a null id list, so ids stays null in the overload below and no id filter
        // is handed to the fetchers.
        return getHistoricalStatistics(null, type, start, end);
    }

    @GET
    @ApiOperation(
            value = "Get selected historical performance statistics",
            nickname = "get-SelectedHistoricalPerformanceStatistics",
            notes = "",
            response = HistoricalStatsResponse.class,
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("{idlist}")
    public Response getHistoricalStatistics(
            @ApiParam(
                    value = "A comma separated list of object ids",
                    allowMultiple = true
            ) @PathParam("idlist") String idlist,
            @ApiParam(
                    value = "Statistics type",
                    required = false
            ) @Nullable @QueryParam("type") String typeList,
            @ApiParam(
                    value = "start time in milliseconds since the epoch",
                    required = false
            ) @QueryParam("start") Long start,
            @ApiParam(
                    value = "end time in milliseconds since the epoch",
                    required = false
            ) @QueryParam("end") Long end) throws Exception {

        // Plain comma split with no trimming: "a,b" gives ["a","b"], while "a, b" gives ["a"," b"]
        // with the space kept in the id.
        String[] ids = (idlist != null) ? idlist.split(",") : null;
        // Throws invalidQueryParam for an unknown type name. Without a type query, the analyzed
        // supported set is used.
        Collection<StatsType> types = getRequestedStatisticsTypes(typeList, getSupportedTypes());
        // A missing start means epoch 0, so the window reaches back over all stored history.
        Date startDate = (start != null) ? new Date(start) : new Date(0L);
        // A missing end means the time of the request. For example, start=1000 with no end covers
        // 1000 ms after the epoch up to now.
        Date endDate = (end != null) ? new Date(end) : new Date();

        // Keyed by each type's value, so the streamer gets one callback per requested type.
        Map<String, CallbackLobJsonStreamer.Callback> mapOfHandlers = registerAnalyzedStreamHandlers(ids, startDate, endDate, types);
        CallbackLobJsonStreamer<HistoricalStatsResponse> streamer = new CallbackLobJsonStreamer<>(mapOfHandlers);

        Response.ResponseBuilder responseBuilder = Response.ok();
        // The lambda runs only when the container writes the body. Fetch errors therefore occur
        // after the 200 status was chosen here, not while this method runs.
        StreamingOutput stream = os -> streamer.writeAsStream(os, HistoricalStatsResponse.class);
        responseBuilder.entity(stream);
        return responseBuilder.build();
    }

    /**
     * Makes one raw fetcher per requested type, each sharing the same device, ids and window.
     * Because the types come from an EnumSet, no key repeats.
     */
    private Map<String, CallbackLobJsonStreamer.Callback> registerRawStreamHandlers(
            String[] ids,
            Date startDate,
            Date endDate,
            Collection<StatsType> types) throws SanModelException {

        // A fresh map per request, so the handlers are never shared between requests.
        Map<String, CallbackLobJsonStreamer.Callback> handlerMap = new HashMap<>();

        for (StatsType type : types) {
            switch (type) {
                case volume:
                    handlerMap.put(type.getValue(),
                            new RawVolumeStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case controller:
                    handlerMap.put(type.getValue(),
                            new RawControllerStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case storageSystem:
                    handlerMap.put(type.getValue(),
                            new RawStorageSystemStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case ioInterface:
                    handlerMap.put(type.getValue(),
                            new RawInterfaceStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case drive:
                    handlerMap.put(type.getValue(),
                            new RawDriveStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case storagePool:
                    handlerMap.put(type.getValue(),
                            new RawStoragePoolStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case workload:
                    handlerMap.put(type.getValue(),
                            new RawWorkloadStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case application:
                    handlerMap.put(type.getValue(),
                            new RawApplicationStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                // Any StatsType outside these eight cases gets no handler and is left out of the
                // response without an error.
                default:
                    continue;
            }
        }

        return handlerMap;
    }

    /**
     * Has the same shape as the raw registration, but creates analyzed fetchers, which serve the
     * HistoricalStatsResponse endpoints.
     */
    private Map<String, CallbackLobJsonStreamer.Callback> registerAnalyzedStreamHandlers(
            String[] ids,
            Date startDate,
            Date endDate,
            Collection<StatsType> types) throws SanModelException {

        Map<String, CallbackLobJsonStreamer.Callback> handlerMap = new HashMap<>();

        for (StatsType type : types) {
            switch (type) {
                case volume:
                    handlerMap.put(type.getValue(),
                            new AnalizedVolumeStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case controller:
                    handlerMap.put(type.getValue(),
                            new AnalizedControllerStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case storageSystem:
                    handlerMap.put(type.getValue(),
                            new AnalizedStorageSystemStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case ioInterface:
                    handlerMap.put(type.getValue(),
                            new AnalizedInterfaceStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case drive:
                    handlerMap.put(type.getValue(),
                            new AnalizedDriveStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case storagePool:
                    handlerMap.put(type.getValue(),
                            new AnalizedStoragePoolStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case workload:
                    handlerMap.put(type.getValue(),
                            new AnalizedWorkloadStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case application:
                    handlerMap.put(type.getValue(),
                            new AnalizedApplicationStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                // Types without an analyzed fetcher are skipped, the same as in the raw variant.
                default:
                    continue;
            }
        }

        return handlerMap;
    }

    @GET
    @Path("raw")
    @ApiOperation(
            value = "Get historical performance raw statistics",
            nickname = "get-AllHistoricalRawPerformanceStatistics",
            notes = "",
            response = RawStatsResponse.class,
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    public Response getRawHistoricalStatistics(
            @ApiParam(
                    value = "Statistics type",
                    required = false
            ) @QueryParam("type") String type,
            @ApiParam(
                    value = "start time in milliseconds since the epoch",
                    required = false
            ) @QueryParam("start") Long start,
            @ApiParam(
                    value = "end time in milliseconds since the epoch",
                    required = false
            ) @QueryParam("end") Long end,
            @ApiParam(
                    value = "Length of time in ms.",
                    required = false
            ) @QueryParam("length") Long length) throws Exception {
        // Delegates with a null id list so every object of the requested types is covered.
        return getRawHistoricalStatistics(null, type, start, end, length);
    }

    @GET
    @ApiOperation(
            value = "Get selected historical performance raw statistics",
            nickname = "get-HistoricalRawPerformanceStatistics",
            notes = "",
            response = RawStatsResponse.class,
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("raw/{idlist}")
    public Response getRawHistoricalStatistics(
            @ApiParam(
                    value = "A comma separated list of object ids",
                    allowMultiple = true
            ) @PathParam("idlist") String idlist,
            @ApiParam(
                    value = "Statistics type",
                    required = false
            ) @Nullable @QueryParam("type") String typeList,
            @ApiParam(
                    value = "start time in milliseconds since the epoch",
                    required = false
            ) @QueryParam("start") Long start,
            @ApiParam(
                    value = "end time in milliseconds since the epoch",
                    required = false
            ) @QueryParam("end") Long end,
            @ApiParam(
                    value = "Length of time in ms.",
                    required = false
            ) @QueryParam("length") Long length) throws Exception {

        // Same splitting as the analyzed endpoint: commas only, spaces kept.
        String[] ids = (idlist != null) ? idlist.split(",") : null;

        // Without a type query, defaults to the raw supported set (2 or 8 types, depending on
        // Lehigh availability).
        Collection<StatsType> statisticsTypes = getRequestedStatisticsTypes(typeList, getSupportedRawTypes());

        Date startDate;
        Date endDate;
        // A length overrides start and end completely. For example, length=3600000 gives the last
        // hour ending now, and any start or end values are ignored.
        if (length != null) {
            startDate = new Date(System.currentTimeMillis() - length);
            endDate = new Date();
        }
        else {
            // Without a length, the defaults match the analyzed endpoint: from epoch 0 up to now.
            startDate = start != null ? new Date(start) : new Date(0L);
            endDate = end != null ? new Date(end) : new Date();
        }

        Map<String, CallbackLobJsonStreamer.Callback> mapOfHandlers = registerRawStreamHandlers(ids,
                startDate, endDate, statisticsTypes);

        CallbackLobJsonStreamer<RawStatsResponse> streamer = new CallbackLobJsonStreamer<>(mapOfHandlers);

        Response.ResponseBuilder responseBuilder = Response.ok();
        StreamingOutput stream = os -> streamer.writeAsStream(os, RawStatsResponse.class);
        responseBuilder.entity(stream);
        return responseBuilder.build();
    }

    /**
     * Turns a comma-separated list of enum constant names into a set. Matching is exact and
     * case-sensitive through valueOf. Only a null input falls back to the defaults. An empty
     * string splits into one empty token, which fails valueOf and raises invalidQueryParam. The
     * result is not checked against the default set. Duplicates collapse, so "volume,drive,volume"
     * gives a set of volume and drive.
     */
    @Nonnull
    private Collection<StatsType> getRequestedStatisticsTypes(
            String type,
            Collection<StatsType> defaultSupportedTypes) throws SanModelException {
        String[] types = (type != null) ? type.split(",") : new String[0];
        if (types.length > 0) {
            EnumSet<StatsType> statsTypes = EnumSet.noneOf(StatsType.class);
            for (String assumeType : types) {
                try {
                    StatsType convertedType = StatsType.valueOf(assumeType);
                    statsTypes.add(convertedType);
                } catch (IllegalArgumentException e) {
                    // The rejected token goes into the exception so the error can name the bad
                    // type.
                    throw SanModelException.mkDevlibException(ExceptionTypes.invalidQueryParam, e, assumeType);
                }
            }
            // An EnumSet, so handler registration later visits the types in enum declaration
            // order.
            return statsTypes;
        }
        // no types passed in, fall back to the supported defaults
        return defaultSupportedTypes;
    }

    /**
     * Reports averages over a window that always ends now. It accepts no id list, so it covers
     * every object of each requested type.
     */
    @GET
    @ApiOperation(
            value = "Get historical performance statistics averaged over a time range.",
            nickname = "get-AveragedHistoricalPerformanceStatistics",
            notes = "",
            response = AverageAnalysedStatsResponse.class,
            extensions = {@Extension(
                    properties = {@ExtensionProperty(
                            name = "x-mode", value = "both")}
            )}
    )
    @Path("average")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    public Response getAverageAnalysedStatistics(
            @ApiParam(
                    value = "Statistics type",
                    required = false
            ) @Nullable @QueryParam("type") String type,
            @ApiParam(
                    value = "Length of time in ms.",
                    required = false
            ) @QueryParam("length") Long length) throws Exception {

        // Always null here, since this endpoint takes no id filter.
        String[] ids = null;
        // Defaults to the same raw set as the raw endpoints when no type query is given.
        Collection<StatsType> types = getRequestedStatisticsTypes(type, getRawSupportedData());
        // With a length, the window is the last length milliseconds; for example, 600000 covers
        // the last ten minutes. Without one, it reaches back to epoch 0.
        Date startDate = (length != null)
                ? new Date(System.currentTimeMillis() - length)
                : new Date(0L);
        Date endDate = new Date();

        Map<String, CallbackLobJsonStreamer.Callback> mapOfHandlers = registerAveragedStreamHandlers(ids, startDate, endDate, types);
        final CallbackLobJsonStreamer<AverageAnalysedStatsResponse> streamer = new CallbackLobJsonStreamer<>(mapOfHandlers);

        Response.ResponseBuilder responseBuilder = Response.ok();
        // Does the same deferred write as the lambdas above; the streamer is final so the
        // anonymous class can capture it.
        StreamingOutput stream = new StreamingOutput() {
            @Override
            public void write(OutputStream os) throws IOException, WebApplicationException {
                streamer.writeAsStream(os, AverageAnalysedStatsResponse.class);
            }
        };
        responseBuilder.entity(stream);
        return responseBuilder.build();
    }

    /**
     * Makes one averaged fetcher per requested type over the same window. Like the other two
     * registrations, it skips types that have no case.
     */
    private Map<String, CallbackLobJsonStreamer.Callback> registerAveragedStreamHandlers(
            String[] ids,
            Date startDate,
            Date endDate,
            Collection<StatsType> types) throws SanModelException {

        // A new map for each request; keys are type values, so each type maps to one fetcher.
        Map<String, CallbackLobJsonStreamer.Callback> handlerMap = new HashMap<>();

        for (StatsType statType : types) {
            if (statType == null) {
                throw SanModelException.mkDevlibException(ExceptionTypes.invalidQueryParam, null, null);
            }
            switch (statType) {
                case volume:
                    handlerMap.put(statType.getValue(),
                            new AveragedVolumeStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case controller:
                    handlerMap.put(statType.getValue(),
                            new AveragedControllerStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case storageSystem:
                    handlerMap.put(statType.getValue(),
                            new AveragedStorageSystemStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case ioInterface:
                    handlerMap.put(statType.getValue(),
                            new AveragedInterfaceStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case drive:
                    handlerMap.put(statType.getValue(),
                            new AveragedDriveStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case storagePool:
                    handlerMap.put(statType.getValue(),
                            new AveragedStoragePoolStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case workload:
                    handlerMap.put(statType.getValue(),
                            new AveragedWorkloadStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                case application:
                    handlerMap.put(statType.getValue(),
                            new AveragedApplicationStatsFetcher(this.device, ids, startDate, endDate, LOG));
                    break;
                // A type with no averaged fetcher gets no entry and is omitted from the response.
                default:
                    continue;
            }
        }

        return handlerMap;
    }
}
