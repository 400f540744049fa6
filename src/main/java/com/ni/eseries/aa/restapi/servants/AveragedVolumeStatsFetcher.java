/*
 * Builds one averaged statistics object per volume id from a run of volume statistics records.
 * Each record is converted to a map from volume id to stats. A volume seen for the first time only
 * gets an empty average entry in the inherited objectMap, and later records update that entry from
 * the current snapshot and the one kept in previousStatsMap. Collecting and streaming are left to
 * ReducingStreamingStatsFetcher.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedVolumeStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;

class AveragedVolumeStatsFetcher extends ReducingStreamingStatsFetcher<AverageAnalysedVolumeStats> {

    /**
     * Latest snapshot per volume id, replaced for every converted entry so it always holds the
     * most recent record for that volume.
     */
    private final Map<String, VolumeIOStats> previousStatsMap = new HashMap<>();

    /**
     * Constructor for fetching for the averaged-stats endpoint
     *
     * @param device StorageDevice
     * @param ids IDs for the stats
     * @param startDate Start date
     * @param endDate End date
     * @param debugLog Logging
     */
    public AveragedVolumeStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
        this.ids = ids;
        mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        this.statsType = HxStatsRecord.StatsType.volume;
    }

    @Override
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, dbStats);
        // A record that cannot be converted leaves both maps untouched.
        if (convertedStats == null) {
            return;
        }

        Iterator<Map.Entry<String, VolumeIOStats>> iterator = convertedStats.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, VolumeIOStats> entry = iterator.next();
            String id = entry.getKey();
            VolumeIOStats stats = entry.getValue();

            // Example: the first record holding volume A creates A's empty average and stores
            // snapshot S1. A second record with S2 calls update(S2, S1) if S2 can subtract S1. So
            // a volume's first appearance only seeds the baseline.
            if(this.objectMap.containsKey(id)) {
                VolumeIOStats previousStats = this.previousStatsMap.get(id);
                AverageAnalysedVolumeStats objectStats = this.objectMap.get(id);

                if(stats.canSubtract(previousStats)) {
                    objectStats.update(stats, previousStats);
                }
            } else {
                AverageAnalysedVolumeStats objectStats = new AverageAnalysedVolumeStats();
                objectStats.setId(id);
                this.objectMap.put(id, objectStats);
            }

            // Stored even when canSubtract rejected the pair, so the next record is always
            // compared with this one.
            this.previousStatsMap.put(id, stats);
        }
    }
}
