/*
 * Streams analysed per-volume statistics as JSON. Each stored volume record is converted against
 * the previous one, optionally filtered to the requested volume ids, tagged with its source
 * controller and written in sequence.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;

class AnalizedVolumeStatsFetcher extends StreamedStatsFetcher {

    public AnalizedVolumeStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
        this.ids = ids;
        this.mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        this.statsType = HxStatsRecord.StatsType.volume;
    }

    @Override
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        try {
            Map<String, AnalysedVolumeStatistics> avsMap = StatsUtil.convertRawVolumeStatsToAnalyzed(this.device,
                    dbStats, this.previousStats);
            // The baseline advances before the null return and before any write. Every record that
            // reaches this line becomes the next baseline, even if nothing is written.
            this.previousStats = dbStats;
            if (avsMap == null) {
                return;
            }
            // With ids, output follows their given order, skips ids not in this record and repeats
            // duplicates; without ids, all volumes are written.
            if (this.ids != null) {
                for (String id : this.ids) {
                    AnalysedVolumeStatistics avs = avsMap.get(id);
                    if (avs != null) {
                        avs.setSourceController(dbStats.getSourceController());
                        writeDelimiter();
                        mapper.writeValue(out, avs);
                    }
                }
            } else {
                for (AnalysedVolumeStatistics avs: avsMap.values()) {
                    avs.setSourceController(dbStats.getSourceController());
                    writeDelimiter();
                    mapper.writeValue(out, avs);
                }
            }

        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

}
