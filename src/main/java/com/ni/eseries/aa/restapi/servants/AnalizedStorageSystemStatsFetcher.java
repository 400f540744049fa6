/*
 * Streams one analysed storage-system object per stored volume record, as long as the device id is
 * among the requested ids. If the statistics service reports Lehigh statistics and a controller
 * record exists at the same collection time, the object is built from that controller record, the
 * controller record before it, and the current and previous volume records. Otherwise
 * preLehighHandleRecord aggregates the analysed volume statistics into system totals. Both paths
 * share previousStats as the volume baseline.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolStatisticsService;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedStorageSystemStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

class AnalizedStorageSystemStatsFetcher extends StreamedStatsFetcher {

    public AnalizedStorageSystemStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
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
            // Here the ids name storage systems. A filter that leaves out this device's id
            // suppresses all output, and the baseline is never advanced.
            if (idsToUse != null && !idsToUse.contains(device.getId())) {
                return;
            }
            if (device.getStatisticsService().isLehighStatisticsAvailable()) {
                SymbolStatisticsService service = device.getStatisticsService();
                StatisticsKey controllerKey = new StatisticsKey(dbStats.getKey().getArrayId(),
                        HxStatsRecord.StatsType.controller, dbStats.getCollectionTime());
                Optional<HxStatsRecord> controllerStatsRecord = service.getHxStat(controllerKey);
                if (controllerStatsRecord.isPresent()) {
                    // The previous controller record comes from the service, because previousStats
                    // tracks only volume records.
                    HxStatsRecord previousControllerStatsRecord = service.getPreviousHxStats(controllerKey);
                    final AnalysedStorageSystemStatistics as = new AnalysedStorageSystemStatistics(device,
                            controllerStatsRecord.get(), previousControllerStatsRecord, dbStats, this.previousStats);
                    // The baseline advances only after construction succeeds; if the constructor
                    // throws, the old baseline is kept.
                    this.previousStats = dbStats;
                    writeDelimiter();
                    mapper.writeValue(out, as);
                } else {
                    preLehighHandleRecord(dbStats);
                }
            } else {
                preLehighHandleRecord(dbStats);
            }
        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

    /**
     * Fallback that sums every analysed volume into system-wide totals labelled with the device's
     * id, WWN and array name. It catches and logs its own exceptions, so handleRecord never
     * receives them.
     */
    private void preLehighHandleRecord(HxStatsRecord dbStats) {
        try {
            AnalysedStorageSystemStatistics as = new AnalysedStorageSystemStatistics()
                    .setStorageSystemId(device.getId())
                    .setStorageSystemWWN(device.getWWN())
                    .setStorageSystemName(device.getMetaData().getArrayName());
            as.setSourceController(dbStats.getSourceController());
            Map<String, AnalysedVolumeStatistics> analysedVolumeStatisticsMap = StatsUtil.convertRawVolumeStatsToAnalyzed(this.device,
                    dbStats, this.previousStats);
            // The baseline moves before the null check, so a record with no analysed volumes still
            // serves as the next base.
            this.previousStats = dbStats;
            if (analysedVolumeStatisticsMap == null) {
                return;
            }
            StatsUtil.calcAggregateVolumeStats(as, analysedVolumeStatisticsMap.values());
            writeDelimiter();
            mapper.writeValue(out, as);
        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

}
