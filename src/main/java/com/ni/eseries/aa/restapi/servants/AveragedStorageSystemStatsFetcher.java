/*
 * Reduces a run of controller statistics records into one system-wide averaged statistics object
 * and writes it as JSON. Each record goes to handleRecord, which converts it to system stats and
 * tags it with its source controller. When the new snapshot can be subtracted from the previous
 * one, the pair is folded into the running average, and the new snapshot becomes the next
 * baseline. collectData delegates to the inherited collectStatisticsData, and streamData writes
 * whatever has accumulated by the time it is called.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedSystemStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.StorageSystemStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AveragedStorageSystemStatsFetcher extends StreamedStatsFetcher {

    private static final Logger LOG = LoggerFactory.getLogger(AveragedStorageSystemStatsFetcher.class);

    /**
     * Single accumulator for the whole request; every record updates it, and its id is reset to
     * the device id on each call.
     */
    private final AverageAnalysedSystemStats systemStats = new AverageAnalysedSystemStats();
    /**
     * Snapshot from the last successfully converted record, used as the baseline for the next one;
     * it stays null until a record converts.
     */
    private StorageSystemStats previousSystemStats;

    /**
     * Constructor for fetching for the averaged-stats endpoint
     *
     * @param device StorageDevice
     * @param ids IDs for the stats
     * @param startDate Start date
     * @param endDate End date
     * @param debugLog Logging
     */
    public AveragedStorageSystemStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate,
                                             Logger debugLog) {
        this.ids = ids;
        mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        statsType = HxStatsRecord.StatsType.controller;
        idsToUse = ids == null ? null : new HashSet<>(Arrays.asList(ids));
    }

    @Override
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        try {
            systemStats.setId(device.getId());
            StorageSystemStats rawStorageSystemStatistics = StatsUtil
                .convertRawControllerStatsToSystem(device, dbStats.getRawStats());
            // An unconvertible record is skipped without replacing the baseline, so the next
            // record is compared with the last good snapshot.
            if (rawStorageSystemStatistics == null) {
                return;
            }
            rawStorageSystemStatistics.setSourceController(dbStats.getSourceController());

            // update gets both snapshots, so averaging works on consecutive pairs; a rejected pair
            // is not averaged, but the current snapshot still becomes the baseline.
            if (rawStorageSystemStatistics.canSubtract(this.previousSystemStats)) {
                systemStats.update(rawStorageSystemStatistics, previousSystemStats);
            }
            this.previousSystemStats = rawStorageSystemStatistics;
        } catch (Exception e) {
            debugLog.info("Unable to write stats value", e);
        }
    }

    @Override
    public void collectData() {
        collectStatisticsData();
    }

    @Override
    public void streamData(OutputStream out) {
        // The stream is kept on the fetcher, then a delimiter is written ahead of the single JSON
        // object.
        this.out = out;
        try {
            writeDelimiter();
            mapper.writeValue(out, systemStats);
        } catch (IOException e) {
            debugLog.info("Unable to write averaged system stats values. ", e);
        }
    }
}
