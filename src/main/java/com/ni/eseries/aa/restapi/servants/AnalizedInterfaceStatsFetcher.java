/*
 * Streams analysed interface statistics as JSON, converting each stored interface record together
 * with the previous one into per-interface figures. Conversion runs on the first record as well,
 * with a null previous record. Results are filtered by the requested ids, tagged with the record's
 * source controller and written in sequence.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedInterfaceStatistics;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;

class AnalizedInterfaceStatsFetcher extends StreamedStatsFetcher {

    public AnalizedInterfaceStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
        this.ids = ids;
        this.mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        this.statsType = HxStatsRecord.StatsType.iface;
    }

    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification = "05/06/16:Intentional:devuser")
    @Override
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        try {
            Map<String, AnalyzedInterfaceStatistics> aisMap = StatsUtil.convertRawInterfaceStatsToAnalyzed(this.device,
                    dbStats, this.previousStats);
            // The baseline advances before writing, so a failed write still makes this record the
            // base for the next one.
            this.previousStats = dbStats;
            // With ids, output follows the given order, skips ids missing from this record and
            // repeats duplicates; without ids, every analysed interface is written.
            if (this.ids != null) {
                for (String id : this.ids) {
                    AnalyzedInterfaceStatistics ais = aisMap.get(id);
                    if (ais != null) {
                        ais.setSourceController(dbStats.getSourceController());
                        writeDelimiter();
                        mapper.writeValue(out, ais);
                    }
                }
            } else {
                for (AnalyzedInterfaceStatistics ais: aisMap.values()) {
                    ais.setSourceController(dbStats.getSourceController());
                    writeDelimiter();
                    mapper.writeValue(out, ais);
                }
            }

        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

}
