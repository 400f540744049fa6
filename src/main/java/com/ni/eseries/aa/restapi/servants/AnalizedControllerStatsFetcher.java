/*
 * Streams analysed controller statistics as JSON, one object per controller for each stored
 * controller record passed to handleRecord. For each record it loads the volume record stored for
 * the same array and collection time and derives per-controller volume figures from it. It then
 * either analyses the raw controller counters against the previous record or, when the record has
 * no raw counters, builds each controller's figures by aggregating that controller's volumes. The
 * previous controller record and the previous per-controller volume map are kept between calls, so
 * each call's output depends on the record handled just before it.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.collect.Sets;
import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolStatisticsService;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedControllerStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import devmgr.api.symbol.CumulativeStatisticsBundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

class AnalizedControllerStatsFetcher extends StreamedStatsFetcher {

    /**
     * Per-controller volume figures from the previous record's volume data, keyed by controller
     * id. It is null until a record has been handled, and it is the volume baseline passed next to
     * previousStats on the next call.
     */
    private Map<String, Map<String, VolumeIOStats>> previousCntrlStatsFromVolumesMap;

    public AnalizedControllerStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
        this.ids = ids;
        this.mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        this.statsType = HxStatsRecord.StatsType.controller;
        this.idsToUse = ids == null ? null : Sets.newHashSet(ids);
    }

    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification = "05/06/16:Intentional:devuser")
    @Override
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        try {
            SymbolStatisticsService service = device.getStatisticsService();
            StatisticsKey controllerKey = dbStats.getKey();
            // Looks up the volume record with the same array id and collection time as this
            // controller record, so both kinds of data describe the same sample.
            StatisticsKey volumeKey = new StatisticsKey(controllerKey.getArrayId(),
                    HxStatsRecord.StatsType.volume, dbStats.getCollectionTime());
            Optional<HxStatsRecord> volumeStatsRecord = service.getHxStat(volumeKey);
            Optional<Map<String, CumulativeStatisticsBundle>> rawVolumeStats = volumeStatsRecord.map(HxStatsRecord::getRawStats);
            // When no volume record is stored, null is passed in place of the raw volume stats.
            Map<String, Map<String, VolumeIOStats>> cntrlStatsFromVolumesMap = StatsUtil.getControllerStatsFromVolumes(rawVolumeStats.orElse(null),
                    idsToUse);
            Map<String, CumulativeStatisticsBundle> dbControllerStats = dbStats.getRawStats();
            // If raw controller counters are present, they are analysed against previousStats;
            // otherwise the figures are rebuilt from volume data alone.
            if (dbControllerStats != null && !dbControllerStats.isEmpty()) {
                Map<String, AnalysedControllerStatistics> acsMap = StatsUtil.convertRawControllerStatsToAnalyzed(device,
                        dbStats, this.previousStats,
                        cntrlStatsFromVolumesMap, this.previousCntrlStatsFromVolumesMap);
                if (idsToUse != null) {
                    // Keeps only requested controller ids; with no ids, every controller is
                    // written. Example: ids {A} and analysed keys {A, B} leave only A.
                    acsMap.keySet().removeIf(id -> !idsToUse.contains(id));
                }
                for (AnalysedControllerStatistics acs : acsMap.values()) {
                    acs.setSourceController(dbStats.getSourceController());
                    writeDelimiter();
                    mapper.writeValue(out, acs);
                }
            } else {
                // Fallback path: each controller found in the volume data gets a new statistics
                // object whose totals are aggregated from its analysed volumes, compared against
                // the same controller's entry in the previous map.
                for (Map.Entry<String, Map<String, VolumeIOStats>> stringMapEntry : cntrlStatsFromVolumesMap.entrySet()) {
                    AnalysedControllerStatistics cs = new AnalysedControllerStatistics();
                    Map<String, VolumeIOStats> previousVolumeStatsMap = null;
                    if (this.previousCntrlStatsFromVolumesMap != null) {
                        previousVolumeStatsMap = this.previousCntrlStatsFromVolumesMap.get(stringMapEntry.getKey());
                    }

                    Map<String, AnalysedVolumeStatistics> avsMap = StatsUtil.convertModelVolumeStatsToAnalyzed(stringMapEntry.getValue(),
                            previousVolumeStatsMap, device.getGraph());
                    cs.setControllerId(stringMapEntry.getKey());
                    List<AnalysedVolumeStatistics> analyzedVolumeList = new ArrayList<>(avsMap.values());
                    StatsUtil.calcAggregateVolumeStats(cs, analyzedVolumeList);
                    cs.setSourceController(dbStats.getSourceController());

                    writeDelimiter();
                    mapper.writeValue(out, cs);
                }
            }

            // Both baselines advance only after every write has succeeded. If anything throws, the
            // next record is compared with the older baseline.
            this.previousStats = dbStats;
            this.previousCntrlStatsFromVolumesMap = cntrlStatsFromVolumesMap;
        } catch (NullPointerException ex) {
            debugLog.info("Null pointer exception caught in streamed stats fetcher!", ex);
        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

}
