/*
 * Streams per-workload statistics as JSON from stored volume records. On first use it caches the
 * ids of the device's workloads that pass the requested-id filter. Each record is then converted
 * into analysed volume statistics against the previous record, and the volumes are grouped by
 * workload id. Each group is aggregated into one workload object. Volumes with a null workload id
 * form their own group when no ids are given or the literal id "null" is requested.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedWorkloadStatistics;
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

class AnalizedWorkloadStatsFetcher extends StreamedStatsFetcher {

    /**
     * Workload ids to report, loaded on the first record and kept afterwards. It can hold null as
     * the key for volumes whose workload id is null.
     */
    private final Set<String> workloadSet = new HashSet<>();

    public AnalizedWorkloadStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
        this.ids = ids;
        this.mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        this.statsType = HxStatsRecord.StatsType.volume;
        this.idsToUse = ids == null ? null : new HashSet<String>(Arrays.asList(ids));
    }

    @Override
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        try {
            // The workload list is loaded only while the set is empty, so once the set is filled
            // it is not refreshed for later records.
            if (workloadSet.isEmpty()) {
                // Copy the workloads into our local set so we only filter once
                WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
                List<WorkloadModel> workloads = workloadManager.getWorkloads();
                for (WorkloadModel wl : workloads) {
                    if (idsToUse == null || idsToUse.contains(wl.getId())) {
                        workloadSet.add(wl.getId());
                    }
                }
            }
            // The string "null" in the request maps to the null key. Example: ids {w1, "null"}
            // give {w1, null}, so volumes of w1 and volumes without a workload id are kept and all
            // others are dropped.
            if (idsToUse == null || idsToUse.contains("null")) {
                // Add in the empty workload for volumes that don't specifically match a workload
                workloadSet.add(null);
            }
            // No requested workload exists, so the method returns before conversion, and
            // previousStats is not advanced either.
            if (workloadSet.isEmpty()) {
                return;
            }
            Map<String, AnalysedVolumeStatistics> analysedVolumeStatisticsMap = StatsUtil.convertRawVolumeStatsToAnalyzed(this.device,
                    dbStats, this.previousStats);
            // The baseline advances before the null check, so a record with no analysed map still
            // becomes the next base.
            this.previousStats = dbStats;
            if (analysedVolumeStatisticsMap == null) {
                return;
            }
            Map<String, List<AnalysedVolumeStatistics>> workloadToVolumeStatsMap = new HashMap<>();
            for (final Iterator<Map.Entry<String, AnalysedVolumeStatistics>> iter = analysedVolumeStatisticsMap.entrySet().iterator();
                    iter.hasNext();) {
                final Map.Entry<String, AnalysedVolumeStatistics> entry = iter.next();
                final AnalysedVolumeStatistics volumeStatistics = entry.getValue();
                String workloadId = volumeStatistics.getWorkLoadId();
                // HashSet accepts null, so volumes with a null workload id are grouped under the
                // null key whenever it was added above.
                if (workloadSet.contains(workloadId)) {
                    if (workloadToVolumeStatsMap.containsKey(workloadId)) {
                        workloadToVolumeStatsMap.get(workloadId).add(volumeStatistics);
                    } else {
                        List<AnalysedVolumeStatistics> volStatsList = new ArrayList<>();
                        volStatsList.add(volumeStatistics);
                        workloadToVolumeStatsMap.put(workloadId, volStatsList);
                    }
                }
            }
            for (final Iterator<Map.Entry<String, List<AnalysedVolumeStatistics>>> poolIter = workloadToVolumeStatsMap.entrySet().iterator();
                    poolIter.hasNext();) {
                final Map.Entry<String, List<AnalysedVolumeStatistics>> poolEntry = poolIter.next();
                // A null group key produces an object whose workload id is null.
                AnalyzedWorkloadStatistics aw = new AnalyzedWorkloadStatistics();
                aw.setWorkloadId(poolEntry.getKey());
                StatsUtil.calcAggregateVolumeStats(aw, poolEntry.getValue());
                aw.setSourceController(dbStats.getSourceController());
                writeDelimiter();
                mapper.writeValue(out, aw);
            }
        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

}
