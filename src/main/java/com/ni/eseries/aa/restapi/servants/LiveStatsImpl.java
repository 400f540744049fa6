/*
 * Serves live performance statistics for one storage system over REST, organised by statistics
 * type. The constructor resolves the system from the path id and finds the reference of the
 * controller that manages it. Each request splits the optional id list and type list, sends each
 * type to a private getter, and streams back the filled RawStatsResponse. Volume, pool,
 * application and workload results come from one live volume-statistics map, which is fetched at
 * most once per request and shared by those getters. Pool, application and workload figures are
 * aggregates of converted volume stats, and the returned entries carry the managing controller's
 * reference.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerException;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.StatsType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.statistics.ApplicationStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.PoolStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.StorageSystemStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.WorkloadStatistics;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManager;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManagerFactory;
import com.ni.eseries.aa.restapi.beans.WorkloadAttribute;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;
import com.ni.eseries.aa.restapi.beans.statistics.RawStatsResponse;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.CumulativeStatisticsBundle;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@V3
@V2
@Api(value = "Statistics", authorizations = { @Authorization("embedded") })
@Path("storage-systems/{system-id}/live-statistics/")
public class LiveStatsImpl extends ArrayDataHandlers {

    // The storage system this resource instance serves. It is set once in the constructor and read
    // by every getter.
    private StorageDevice device;
    // The controller reference of the managing controller, or an empty string when none could be
    // found. It is copied onto each statistics object returned.
    private String sourceController;
    private StatsManager statsManager = StatsManager.getInstance();

    public LiveStatsImpl(@ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
                         @PathParam("system-id") String arrayIdOrWwn) {
        if (statsManager == null && statsManager.getHxDaysToSave() <= 0) {
            throw new WebApplicationException("StatsManager is set to not save historical statistics.",
                404);
        }

        // The device must be assigned before getSourceController runs, because that method reads
        // it and returns an empty string while it is null.
        device = getDeviceOrThrowException(arrayIdOrWwn);
        sourceController = getSourceController();
    }

    // Builds the default type list used when the request has no type parameter. Six types are
    // always included; ioInterface and controller are added only when the device graph passes
    // isLehighCompatible and the code runs embedded. The list order sets the order in which types
    // are processed, so on a non-embedded deployment the request covers six types, starting with
    // storageSystem.
    private String[] getSupportedTypes() {
        List<String> retList = new ArrayList<>();
        retList.add(StatsType.storageSystem.name());
        retList.add(StatsType.drive.name());
        retList.add(StatsType.volume.name());
        retList.add(StatsType.application.name());
        retList.add(StatsType.workload.name());
        retList.add(StatsType.storagePool.name());
        if (CommonFunctions.isLehighCompatible(device.getGraph()) && CommonFunctions.isEmbedded()) {
            retList.add(StatsType.ioInterface.name());
            retList.add(StatsType.controller.name());
        }
        return retList.toArray(new String[retList.size()]);
    }

    @GET
    @ApiOperation(value = "Get Live performance statistics", response = RawStatsResponse.class,
        nickname = "get-AllLivePerformanceStatistics",
        notes = "", extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "embedded") }) })
    @ApiResponses(value = { @ApiResponse(code = 404,
        message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    public Response getLiveStatistics(
        @ApiParam(value = "Statistics type", required = false) @QueryParam("type") String type)
        throws Exception {
        // Passes a null id list, so each getter returns every object of its type instead of
        // filtering.
        return getLiveStatistics(null, type);
    }

    @GET
    @ApiOperation(value = "Get selected Live performance statistics", response = RawStatsResponse.class,
        nickname = "get-LivePerformanceStatistics",
        notes = "", extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "embedded") }) })
    @ApiResponses(value = { @ApiResponse(code = 404,
        message = "StorageDevice not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline") })
    @Path("{idlist}")
    public Response getLiveStatistics(
        @ApiParam(value = "A comma separated list of object ids", allowMultiple = true) @PathParam("idlist") String idlist,
        @ApiParam(value = "Statistics type", required = false) @QueryParam("type") String typeList)
        throws Exception {
        RawStatsResponse resp = new RawStatsResponse();
        // The ids are split on commas but never trimmed. "v1, v2" therefore looks up " v2", which
        // matches no key and is silently skipped.
        String[] ids = idlist != null ? idlist.split(",") : null;
        String[] types = typeList != null ? typeList.split(",") : getSupportedTypes();

        Map<String, CumulativeStatisticsBundle> volumeStats = null; // fetch the stats, but only once
        for (String type : types) {
            // Each type name is trimmed here, so "volume, drive" works. The name must still match
            // an enum constant exactly, including case.
            StatsType statType = StatsType.valueOf(type.trim());
            if (statType == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidQueryParam, null, type);
            }
            // A type that appears twice in the list runs twice, and the second result overwrites
            // the same response field.
            switch (statType) {
                case volume:
                    // Whichever of volume, storagePool, application or workload runs first fills
                    // the shared map. Later ones reuse it, so all four are computed from the same
                    // sample.
                    if (volumeStats == null) {
                        volumeStats = statsManager.getLiveVolumeStats(device);
                    }
                    List<VolumeIOStats> x = getVolumeStats(ids, volumeStats);
                    resp.setVolumeStats(x);
                    break;
                case controller:
                    List<ControllerStats> y = getControllerStats(ids);
                    resp.setControllerStats(y);
                    break;
                case storageSystem:
                    List<StorageSystemStats> z = getSystemStats(ids);
                    resp.setSystemStats(z);
                    break;
                case ioInterface:
                    List<InterfaceStats> w = getInterfaceStats(ids);
                    resp.setInterfaceStats(w);
                    break;
                case drive:
                    List<DiskIOStats> v = getDiskStats(ids);
                    resp.setDiskStats(v);
                    break;
                case storagePool:
                    if (volumeStats == null) {
                        volumeStats = statsManager.getLiveVolumeStats(device);
                    }
                    List<PoolStatistics> u = getPoolStats(ids, volumeStats);
                    resp.setPoolStats(u);
                    break;
                case application:
                    if (volumeStats == null) {
                        volumeStats = statsManager.getLiveVolumeStats(device);
                    }
                    List<ApplicationStatistics> t = getApplicationStats(ids, volumeStats);
                    resp.setApplicationStats(t);
                    break;
                case workload:
                    if (volumeStats == null) {
                        volumeStats = statsManager.getLiveVolumeStats(device);
                    }
                    List<WorkloadStatistics> s = getWorkloadStats(ids, volumeStats);
                    resp.setWorkloadStats(s);
                    break;
                default:
                    break;
            }
        }

        Response.ResponseBuilder responseBuilder = Response.ok();
        // The inherited mkResponseAsStream puts the response bean into the ok builder before it is
        // built.
        mkResponseAsStream(resp, responseBuilder);
        return responseBuilder.build();
    }

    // Only in embedded mode is a current managing alias asked for. Alias a maps to controller slot
    // 1 and any other alias to slot 2. An empty string results when not embedded, when no manager
    // is present, when the device is null, or when no controller sits in that slot.
    private String getSourceController() {
        ManagedPath.ControllerAlias managingController = null;
        DeviceManagerFactory instance = DeviceManagerFactory.getInstance();
        if (instance.getDeviceManager().isEmbedded()) {
            Optional<ManagedPath.ControllerAlias> path = instance.getDeviceManager().getCurrentManager();
            if (path.isPresent()) {
                managingController = path.get();
            }
        }
        if (managingController != null && device != null) {
            // For example, alias b gives controllerPos 2, so the controller whose physical slot is
            // 2 supplies the returned reference.
            int controllerPos = managingController == ManagedPath.ControllerAlias.a ? 1 : 2;
            // Iterate over Controllers and find the one that matches the above controller location
            for (Controller c : device.getGraph().getController()) {
                if (c.getPhysicalLocation().getSlot() == controllerPos) {
                    return c.getControllerRef();
                }
            }
        }
        return "";
    }

    // Returns converted volume statistics, restricted to the requested volume ids when ids is
    // given. setLivePolling is called before the null check, so it runs even when an empty list
    // comes back.
    private List<VolumeIOStats> getVolumeStats(String[] ids, Map<String, CumulativeStatisticsBundle> volumeStats) {
        List<VolumeIOStats> ret = new ArrayList<>();

        statsManager.setLivePolling();

        if (volumeStats == null) {
            return ret;
        }
        Map<String, VolumeIOStats> convertedStats = null;
        if (ids != null) {
            // The raw map is filtered before conversion, so only the selected bundles are
            // converted. Ids with no bundle are dropped, and if none match an empty map is
            // converted.
            Map<String, CumulativeStatisticsBundle> selectedVolumeStats = new HashMap<>();
            for (String id : ids) {
                if (volumeStats.containsKey(id)) {
                    selectedVolumeStats.put(id, volumeStats.get(id));
                }
            }
            convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, selectedVolumeStats);
        } else {
            convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, volumeStats);
        }
        if (convertedStats != null) {
            for (VolumeIOStats stats : convertedStats.values()) {
                stats.setSourceController(sourceController);
            }
            ret.addAll(convertedStats.values());
        }
        return ret;
    }

    // All controllers are converted and stamped first; then the requested ids are picked in
    // request order. Ids not present are skipped, and a repeated id adds the same object twice.
    private List<ControllerStats> getControllerStats(String[] ids) throws DataManagerException {
        List<ControllerStats> ret = new ArrayList<>();
        statsManager.setLivePolling();
        Map<String, ControllerStats> convertedStats = StatsUtil.convertRawControllerStatsToModel(device,
            statsManager.getLiveControllerStats(device));
        if (convertedStats == null) {
            return ret;
        }
        for (ControllerStats cntrlStats : convertedStats.values()) {
            cntrlStats.setSourceController(sourceController);
        }
        if (ids != null) {
            for (String id : ids) {
                ControllerStats modelControllerStats = convertedStats.get(id);
                if (modelControllerStats != null) {
                    ret.add(modelControllerStats);
                }
            }
        } else {
            ret.addAll(convertedStats.values());
        }
        return ret;
    }

    private List<StorageSystemStats> getSystemStats(String[] ids) throws DataManagerException {
        List<StorageSystemStats> ret = new ArrayList<>();
        statsManager.setLivePolling();
        // One system-wide object is derived from the live controller statistics instead of from a
        // separate system query.
        StorageSystemStats systemStats = StatsUtil.convertRawControllerStatsToSystem(device,
            statsManager.getLiveControllerStats(device));
        if (systemStats == null) {
            return ret;
        }
        systemStats.setSourceController(sourceController);

        // An id selects the single system object when it equals the array id. With ids "X,X",
        // where X is the array id, the same object is added twice; with no match the list is
        // empty.
        if (ids != null) {
            for (String id : ids) {
                if (systemStats.getArrayId().equals(id)) {
                    ret.add(systemStats);
                }
            }
        } else {
            ret.add(systemStats);
        }
        return ret;
    }

    // Follows the volume pattern with interface bundles: the raw map is narrowed to the requested
    // interface ids, converted, and then stamped with the source controller.
    private List<InterfaceStats> getInterfaceStats(String[] ids) throws DataManagerException {
        List<InterfaceStats> ret = new ArrayList<>();

        statsManager.setLivePolling();
        Map<String, CumulativeStatisticsBundle> interfaceStats = statsManager.getLiveInterfaceStats(device);

        if (interfaceStats == null) {
            return ret;
        }
        Map<String, InterfaceStats> convertedStats = null;

        // Unknown interface ids are ignored, so a list in which nothing matches yields an empty
        // result rather than an error.
        if (ids != null) {
            Map<String, CumulativeStatisticsBundle> selectedInterfaceStats = new HashMap<>();
            for (String id : ids) {
                if (interfaceStats.containsKey(id)) {
                    selectedInterfaceStats.put(id, interfaceStats.get(id));
                }
            }
            convertedStats = StatsUtil.convertRawInterfaceStatsToModel(device, selectedInterfaceStats);
        } else {
            convertedStats = StatsUtil.convertRawInterfaceStatsToModel(device, interfaceStats);
        }
        if (convertedStats != null) {
            for (InterfaceStats stats : convertedStats.values()) {
                stats.setSourceController(sourceController);
            }

            ret.addAll(convertedStats.values());
        }
        return ret;
    }
    
    // Follows the same narrowing and conversion pattern for drive bundles, keyed by drive id.
    private List<DiskIOStats> getDiskStats(String[] ids) throws DataManagerException {
        List<DiskIOStats> ret = new ArrayList<>();

        statsManager.setLivePolling();
        Map<String, CumulativeStatisticsBundle> driveStats = statsManager.getLiveDriveStats(device);

        if (driveStats == null) {
            return ret;
        }
        Map<String, DiskIOStats> convertedStats = null;

        // Only drives whose ids appear in the raw map are converted; the rest of the requested ids
        // are dropped silently.
        if (ids != null) {
            Map<String, CumulativeStatisticsBundle> selectedDriveStats = new HashMap<>();
            for (String id : ids) {
                if (driveStats.containsKey(id)) {
                    selectedDriveStats.put(id, driveStats.get(id));
                }
            }
            convertedStats = StatsUtil.convertRawDiskStatsToModel(device, selectedDriveStats);
        } else {
            convertedStats = StatsUtil.convertRawDiskStatsToModel(device, driveStats);
        }
        if (convertedStats != null) {
            for (DiskIOStats diskStats : convertedStats.values()) {
                diskStats.setSourceController(sourceController);
            }

            ret.addAll(convertedStats.values());
        }
        return ret;
    }

    // Here the ids are pool (volume group) ids, not volume ids. Every volume is converted, grouped
    // by getVolumeGroupId, and each group is aggregated into one PoolStatistics. For example, with
    // v1 and v2 in pool p1, v3 in p2, and ids "p1", one entry for p1 is built from v1 and v2.
    // Pools without volumes in the map produce nothing.
    private List<PoolStatistics> getPoolStats(String[] ids, Map<String, CumulativeStatisticsBundle> volumeStats) {
        List<PoolStatistics> ret = new ArrayList<>();

        List<String> idsToUse = null;
        if (ids != null) {
            idsToUse = Arrays.asList(ids);
        }
        statsManager.setLivePolling();

        if (volumeStats == null) {
            return ret;
        }
        Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, volumeStats);
        if (convertedStats == null) {
            return ret;
        }
        Map<String, List<VolumeIOStats>> poolToVolumeStatsMap = new HashMap<>();
        Iterator<Map.Entry<String, VolumeIOStats>> iter = convertedStats.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, VolumeIOStats> entry = iter.next();
            VolumeIOStats volumeStatistics = entry.getValue();
            // Volumes outside the requested pools are skipped before grouping, so the excluded
            // pools never get a map entry.
            if (idsToUse != null && !idsToUse.contains(volumeStatistics.getVolumeGroupId())) {
                continue;
            }
            // The first volume of a pool creates its list; later volumes of that pool append to
            // it.
            if (poolToVolumeStatsMap.containsKey(volumeStatistics.getVolumeGroupId())) {
                poolToVolumeStatsMap.get(volumeStatistics.getVolumeGroupId()).add(volumeStatistics);
            } else {
                List<VolumeIOStats> volStatsList = new ArrayList<>();
                volStatsList.add(volumeStatistics);
                poolToVolumeStatsMap.put(volumeStatistics.getVolumeGroupId(), volStatsList);
            }
        }

        Iterator<Map.Entry<String, List<VolumeIOStats>>> poolIter = poolToVolumeStatsMap.entrySet().iterator();
        while (poolIter.hasNext()) {
            Map.Entry<String, List<VolumeIOStats>> poolEntry = poolIter.next();
            PoolStatistics ap = new PoolStatistics();
            ap.setPoolId(poolEntry.getKey());
            // Fills the pool entry from the aggregate of its volumes' statistics.
            StatsUtil.calcAggregateVolumeStats(ap, poolEntry.getValue());
            ap.setSourceController(sourceController);
            ret.add(ap);
        }

        return ret;
    }

    // The ids are application ids, matched against each workload's profileId attribute value. The
    // first pass maps each application id to its workload ids. The second pass assigns each
    // converted volume to the first application whose workload list contains the volume's workload
    // id, and each group is then aggregated.
    private List<ApplicationStatistics> getApplicationStats(String[] ids,
        Map<String, CumulativeStatisticsBundle> volumeStats) throws SanModelException {
        List<ApplicationStatistics> ret = new ArrayList<>();

        Set<String> idsToUse = null == ids ? null : new HashSet<>(Arrays.asList(ids));
        if (volumeStats == null) {
            return ret;
        }

        Map<String, List<String>> applicationMap = new HashMap<>(); // filter the workloads based on passed in ids
        WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
        List<WorkloadModel> workloads = workloadManager.getWorkloads();
        for (WorkloadModel wl : workloads) {
            // Only the first profileId attribute of a workload is used. Both the filtered-out and
            // the kept branch break out of the attribute loop. Workloads without a profileId
            // attribute add nothing.
            for (WorkloadAttribute attribute : wl.getWorkloadAttributes()) {
                String attributeValue = attribute.getValue();
                if ("profileId".equals(attribute.getKey())) {
                    if (idsToUse != null && !idsToUse.contains(attributeValue)) {
                        break;
                    }
                    if (applicationMap.containsKey(attributeValue)) {
                        applicationMap.get(attributeValue).add(wl.getId());
                    } else {
                        List<String> wlList = new ArrayList<>();
                        wlList.add(wl.getId());
                        applicationMap.put(attributeValue, wlList);
                    }
                    break;
                }
            }
        }
        // Returning here avoids converting volume statistics when no application could match.
        if (applicationMap.size() == 0) { // all filtered out.
            return ret;
        }
        Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, volumeStats);
        if (convertedStats == null) {
            return ret;
        }
        Map<String, List<VolumeIOStats>> applicationToVolumeStatsMap = new HashMap<>();
        Iterator<Map.Entry<String, VolumeIOStats>> iter = convertedStats.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, VolumeIOStats> entry = iter.next();
            VolumeIOStats volumeStatistics = entry.getValue();
            Iterator<Map.Entry<String, List<String>>> appMapIter = applicationMap.entrySet().iterator();
            while (appMapIter.hasNext()) {
                Map.Entry<String, List<String>> appMapEntry = appMapIter.next();
                List<String> workloadsTmp = appMapEntry.getValue();
                String appId = appMapEntry.getKey();
                // A volume whose workload belongs to no collected application is dropped. An
                // application whose workloads have no volumes in the map gets no entry.
                if (workloadsTmp.contains(volumeStatistics.getWorkloadId())) {
                    if (applicationToVolumeStatsMap.containsKey(appId)) {
                        applicationToVolumeStatsMap.get(appId).add(volumeStatistics);
                    } else {
                        List<VolumeIOStats> volStatsList = new ArrayList<>();
                        volStatsList.add(volumeStatistics);
                        applicationToVolumeStatsMap.put(appId, volStatsList);
                    }
                    // The break puts each volume into at most one application. Which one wins when
                    // several match depends on HashMap iteration order.
                    break;
                }
            }
        }

        Iterator<Map.Entry<String, List<VolumeIOStats>>> applicatonIter = applicationToVolumeStatsMap.entrySet().iterator();
        while (applicatonIter.hasNext()) {
            Map.Entry<String, List<VolumeIOStats>> applicationEntry = applicatonIter.next();
            ApplicationStatistics ap = new ApplicationStatistics();
            ap.setApplicationId(applicationEntry.getKey());
            StatsUtil.calcAggregateVolumeStats(ap, applicationEntry.getValue());
            ap.setSourceController(sourceController);
            ret.add(ap);
        }

        return ret;
    }

    // The ids are workload ids. The literal id "null" selects volumes with no workload, which are
    // grouped under a null key. For example, ids "w1,null" yield an entry for w1 and one entry for
    // unassigned volumes, if both have volumes.
    private List<WorkloadStatistics> getWorkloadStats(String[] ids, Map<String, CumulativeStatisticsBundle> volumeStats)
        throws SanModelException {
        List<WorkloadStatistics> ret = new ArrayList<>();

        if (volumeStats == null) {
            return ret;
        }
        Set<String> workloadSet = new HashSet<>();
        Set idsToUse = ids == null ? null : new HashSet<>(Arrays.asList(ids));

        WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
        List<WorkloadModel> workloads = workloadManager.getWorkloads();
        for (WorkloadModel wl : workloads) {
            // Ids that name no existing workload are never added to workloadSet, so they
            // contribute nothing.
            if (idsToUse != null && !idsToUse.contains(wl.getId())) {
                continue;
            }
            workloadSet.add(wl.getId());
        }
        // Without ids, the null workload is always added, so unassigned volumes appear as an entry
        // whose workload id is null.
        if (idsToUse == null || idsToUse.contains("null")) { // for 'un-assigned' volumes
            workloadSet.add(null);
        }

        // The set can only be empty when ids were given, none named an existing workload, and
        // "null" was not among them.
        if (workloadSet.size() == 0) {
            return ret;
        }
        Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, volumeStats);
        if (convertedStats == null) {
            return ret;
        }
        Map<String, List<VolumeIOStats>> workloadToVolumeStatsMap = new HashMap<>();
        Iterator<Map.Entry<String, VolumeIOStats>> iter = convertedStats.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, VolumeIOStats> entry = iter.next();
            VolumeIOStats volumeStatistics = entry.getValue();
            String workloadId = volumeStatistics.getWorkloadId();
            // HashSet and HashMap both accept null, so volumes without a workload id are matched
            // and grouped like any other.
            if (workloadSet.contains(workloadId)) {
                if (workloadToVolumeStatsMap.containsKey(workloadId)) {
                    workloadToVolumeStatsMap.get(workloadId).add(volumeStatistics);
                } else {
                    List<VolumeIOStats> volStatsList = new ArrayList<>();
                    volStatsList.add(volumeStatistics);
                    workloadToVolumeStatsMap.put(workloadId, volStatsList);
                }
            }
        }

        Iterator<Map.Entry<String, List<VolumeIOStats>>> workloadIter = workloadToVolumeStatsMap.entrySet().iterator();
        while (workloadIter.hasNext()) {
            Map.Entry<String, List<VolumeIOStats>> poolEntry = workloadIter.next();
            WorkloadStatistics aw = new WorkloadStatistics();
            // The key may be null, meaning the aggregate of volumes that have no workload.
            aw.setWorkloadId(poolEntry.getKey());
            StatsUtil.calcAggregateVolumeStats(aw, poolEntry.getValue());
            aw.setSourceController(sourceController);
            ret.add(aw);
        }

        return ret;
    }
}
