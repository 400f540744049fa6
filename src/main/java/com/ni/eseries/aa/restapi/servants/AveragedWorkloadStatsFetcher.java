/*
 * Averages statistics per workload by grouping volume statistics records on each volume's workload
 * id. While workloadSet is empty, the device's workloads are loaded and kept if idsToUse allows
 * them. The default workload, keyed null, is added when there is no filter or the filter contains
 * the string "null". Each record's matching volumes are grouped per workload and summed into one
 * WorkloadStatistics by calcAggregateVolumeStats. These are then reduced like volumes: a
 * workload's first appearance seeds an average entry and a baseline, and later appearances update
 * it from the current and previous pair.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedWorkloadStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.WorkloadStatistics;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManager;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManagerFactory;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

class AveragedWorkloadStatsFetcher extends ReducingStreamingStatsFetcher<AverageAnalysedWorkloadStats> {
    //hold workload objects so we don't have to keep checking them.
    private final Set<String> workloadSet = new HashSet<>();
    /**
     * Previous aggregated snapshot per workload id; the default workload uses the null key, which
     * HashMap accepts.
     */
    private final Map<String, WorkloadStatistics> previousStatsMap = new HashMap<>();

    public AveragedWorkloadStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate,
                                        Logger debugLog) {
        this.ids = ids;
        mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        //workloads don't have raw stats, so get the volume stats instead
        statsType = HxStatsRecord.StatsType.volume;
        // A null id array means no filter, so every workload and the default one are tracked.
        idsToUse = ids == null ? null : new HashSet<>(Arrays.asList(ids));
    }

    @Override
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        // The set is filled only while empty, so the workload list is normally fetched once; if
        // nothing was added, the next record fetches it again.
        if (workloadSet.isEmpty()) {
            WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
            try {
                List<WorkloadModel> workloads = workloadManager.getWorkloads();
                for (WorkloadModel wl : workloads) {
                    // Example: ids {"w1", "null"} keeps w1 and skips other workloads, and the
                    // literal "null" then selects the default workload below.
                    if (idsToUse != null && !idsToUse.contains(wl.getId())) {
                        continue;
                    } else {
                        workloadSet.add(wl.getId());
                    }
                }
            } catch (SanModelException e) {
                // A failed lookup is only logged; processing continues, possibly with just the
                // default workload.
                debugLog.info("Unable to get workloads. ", e);
            }
        }

        // Runs on every record; adding null again leaves the set unchanged.
        if (idsToUse == null || idsToUse.contains("null")) {
            //this is the default workload
            workloadSet.add(null);
        }

        // A filter naming no existing workload and not "null" leaves nothing tracked, so every
        // record is ignored.
        if (workloadSet.isEmpty()) {
            return;
        }

        Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, dbStats);
        if (convertedStats == null) {
            return;
        }

        Map<String, List<VolumeIOStats>> workloadToVolumeStatsMap = new HashMap<>();
        Iterator<Map.Entry<String, VolumeIOStats>> iter = convertedStats.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, VolumeIOStats> entry = iter.next();
            VolumeIOStats volumeStatistics = entry.getValue();

            String workloadId = volumeStatistics.getWorkloadId();
            // Volumes of untracked workloads are dropped; volumes whose workload id is null fall
            // into the default workload only when null was added.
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

        // One aggregated snapshot per workload present in this record, each tagged with the
        // record's source controller.
        List<WorkloadStatistics> rawStats = new ArrayList<>();
        Iterator<Map.Entry<String, List<VolumeIOStats>>> workloadIter = workloadToVolumeStatsMap.entrySet().iterator();
        while (workloadIter.hasNext()) {
            Map.Entry<String, List<VolumeIOStats>> poolEntry = workloadIter.next();
            WorkloadStatistics rw = new WorkloadStatistics();
            rw.setWorkloadId(poolEntry.getKey());
            StatsUtil.calcAggregateVolumeStats(rw, poolEntry.getValue());
            rw.setSourceController(dbStats.getSourceController());
            rawStats.add(rw);
        }

        for (WorkloadStatistics stats : rawStats) {
            String id = stats.getWorkloadId();
            // First appearance only creates the average entry; later appearances update it when
            // the pair can be subtracted.
            if (objectMap.containsKey(id)) {
                WorkloadStatistics previousStats = previousStatsMap.get(id);
                AverageAnalysedWorkloadStats objectStats = objectMap.get(id);

                if (stats.canSubtract(previousStats)) {
                    objectStats.update(stats, previousStats);
                }
            } else {
                AverageAnalysedWorkloadStats objectStats = new AverageAnalysedWorkloadStats();
                objectStats.setId(id);
                objectMap.put(id, objectStats);
            }

            // Stored even when the pair was rejected, so the next record compares against this
            // snapshot.
            previousStatsMap.put(id, stats);
        }
    }
}
