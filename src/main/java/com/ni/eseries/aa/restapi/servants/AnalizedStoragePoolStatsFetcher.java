/*
 * Streams per-pool statistics as JSON, built from stored volume records. Each record is converted
 * to analysed volume statistics against the previous record. The volumes are then grouped by pool
 * id, and each group is aggregated into one pool object tagged with the record's source
 * controller. The requested ids are pool ids, not volume ids, and are matched against each
 * volume's pool.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedPoolStatistics;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

class AnalizedStoragePoolStatsFetcher extends StreamedStatsFetcher {

    public AnalizedStoragePoolStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
        this.ids = ids;
        this.mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        this.statsType = HxStatsRecord.StatsType.volume;
        // A set turns the per-volume pool check into a hash lookup; null means every pool is
        // reported.
        this.idsToUse = ids == null ? null : new HashSet<String>(Arrays.asList(ids));
    }

    @Override
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        try {
            Map<String, AnalysedVolumeStatistics> analysedVolumeStatisticsMap = StatsUtil.convertRawVolumeStatsToAnalyzed(this.device,
                    dbStats, this.previousStats);
            // The baseline advances before the null check, so a record that yields no analysed map
            // still becomes the base for the next one.
            this.previousStats = dbStats;
            if (analysedVolumeStatisticsMap == null) {
                return;
            }
            // Groups volumes by pool. Example: with v1 and v2 in pool p1, v3 in p2 and ids {p1},
            // the map becomes {p1: [v1, v2]} and v3 is dropped.
            Map<String, List<AnalysedVolumeStatistics>> poolToVolumeStatsMap = new HashMap<>();
            for (final Iterator<Map.Entry<String, AnalysedVolumeStatistics>> iter = analysedVolumeStatisticsMap.entrySet().iterator();
                    iter.hasNext();) {
                final Map.Entry<String, AnalysedVolumeStatistics> entry = iter.next();
                final AnalysedVolumeStatistics volumeStatistics = entry.getValue();
                if (this.idsToUse != null && !this.idsToUse.contains(volumeStatistics.getPoolId())) {
                    // If a pool doesn't specifically match what we are looking for then filter it out.
                    continue;
                }
                if (poolToVolumeStatsMap.containsKey(volumeStatistics.getPoolId())) {
                    poolToVolumeStatsMap.get(volumeStatistics.getPoolId()).add(volumeStatistics);
                } else {
                    List<AnalysedVolumeStatistics> volStatsList = new ArrayList<>();
                    volStatsList.add(volumeStatistics);
                    poolToVolumeStatsMap.put(volumeStatistics.getPoolId(), volStatsList);
                }
            }
            // Writes one object per pool that had at least one matching volume in this record. A
            // requested pool with no volumes here produces no output.
            for (final Iterator<Map.Entry<String, List<AnalysedVolumeStatistics>>> poolIter = poolToVolumeStatsMap.entrySet().iterator();
                    poolIter.hasNext();) {
                final Map.Entry<String, List<AnalysedVolumeStatistics>> poolEntry = poolIter.next();
                AnalyzedPoolStatistics ap = new AnalyzedPoolStatistics();
                ap.setPoolId(poolEntry.getKey());
                StatsUtil.calcAggregateVolumeStats(ap, poolEntry.getValue());
                ap.setSourceController(dbStats.getSourceController());
                writeDelimiter();
                mapper.writeValue(out, ap);
            }
        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

}
