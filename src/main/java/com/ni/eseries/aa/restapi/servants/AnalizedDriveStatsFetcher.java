/*
 * Streams analysed drive statistics as JSON by comparing each stored disk record with the one
 * handled before it. The first record only becomes the baseline and produces no output. Later
 * records are converted to per-drive statistics, optionally narrowed to the requested ids, tagged
 * with the record's source controller and written one after another.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedDiskStatistics;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;

class AnalizedDriveStatsFetcher extends StreamedStatsFetcher {

    public AnalizedDriveStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
        this.ids = ids;
        this.mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        this.statsType = HxStatsRecord.StatsType.disk;
    }

    @Override
    public void handleRecord(Long timestamp, @Nonnull HxStatsRecord dbStats) {
        try {
            if (this.previousStats != null) {
                Map<String, AnalysedDiskStatistics> adsMap = StatsUtil.convertRawDiskStatsToAnalyzed(this.device,
                        dbStats, this.previousStats);
                // Requested ids are written in the order given. Ids absent from the analysed map
                // are skipped, and a duplicated id is written twice.
                if (this.ids != null) {
                    for (String id : this.ids) {
                        AnalysedDiskStatistics ads = adsMap.get(id);
                        if (ads != null) {
                            ads.setSourceController(dbStats.getSourceController());
                            writeDelimiter();
                            mapper.writeValue(out, ads);
                        }
                    }
                } else {
                    for (AnalysedDiskStatistics ads: adsMap.values()) {
                        ads.setSourceController(dbStats.getSourceController());
                        writeDelimiter();
                        mapper.writeValue(out, ads);
                    }
                }
            }

            // The baseline moves even when there was nothing to compare against. An exception
            // thrown before this line leaves the baseline unchanged.
            this.previousStats = dbStats;

        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

}
