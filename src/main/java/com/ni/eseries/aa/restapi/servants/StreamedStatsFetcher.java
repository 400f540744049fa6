/*
 * Streams one storage system's statistics records for a time window into an output stream. The
 * JSON streamer calls streamData, which keeps the stream and then queries the statistics database
 * for keys of this device and stats type between the start and end dates. The query is narrowed by
 * an arrayId secondary lookup, and each decoded record is handed to handleRecord with its
 * collection time. Subclasses fill the fields, implement handleRecord, and call writeDelimiter so
 * records come out comma-separated. Database failures are logged, and the stream keeps whatever
 * was already written.
 */
package com.ni.eseries.aa.restapi.servants;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.bdb.CompressedEntity;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsRecord;
import com.ni.eseries.aa.devicemgt.datamgr.RecordIteratorCallback;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.restapi.CallbackLobJsonStreamer;
import com.sleepycat.je.DatabaseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StreamedStatsFetcher implements RecordIteratorCallback<Long, HxStatsRecord>, CallbackLobJsonStreamer.Callback  {
    @Nullable
    HxStatsRecord previousStats = null;
    String[] ids;
    @Nullable
    Set<String> idsToUse = null;
    Date startDate;
    Date endDate;
    ObjectMapper mapper;
    OutputStream out;
    StorageDevice device;
    boolean isFirst = true;
    Logger debugLog;

    private static final Logger LOG = LoggerFactory.getLogger(StreamedStatsFetcher.class);

    /**
     * isFirst starts true and is never reset, so the first call writes nothing and each later call
     * writes one comma; three records A, B and C come out as A,B,C. An instance therefore serves a
     * single stream.
     */
    protected void writeDelimiter() throws IOException {
        if (isFirst) {
            isFirst = false;
        } else {
            out.write(',');
        }
    }

    public HxStatsRecord.StatsType getStatsType() {
        return statsType;
    }

    HxStatsRecord.StatsType statsType;

    public StreamedStatsFetcher() {
    }

    /**
     * Left empty because all work happens in streamData, once the output stream is known.
     */
    @Override
    public void collectData() {
    }

    @Override
    public void streamData(OutputStream out) {
        this.out = out;
        collectStatisticsData();
    }

    void collectStatisticsData() {
        if (LOG.isDebugEnabled())
            LOG.debug("Statistics from {} to {} requested ({}s).", startDate, endDate, TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate.getTime()));
        long startTime = System.currentTimeMillis();
        // The data manager is closed by try-with-resources whether streaming finishes or fails.
        try (DataManagerV2<StatisticsKey, StatisticsRecord> dataManager = DataManagerV2Factory.getInstance(StatisticsKey.class, StatisticsRecord.class).build()) {
            StatisticsKey start = new StatisticsKey(device.getId(), getStatsType(), startDate.getTime());
            StatisticsKey end = new StatisticsKey(device.getId(), getStatsType(), endDate.getTime());
            // restrict the records to this storage system
            SecondaryLookup<String> lookup = new SecondaryLookup<>(String.class, "arrayId", device.getId());
            dataManager.streamRecords(lookup, start, end, false, (stream) -> {
                stream.map(CompressedEntity::getValue).forEach(record -> {
                    this.handleRecord(record.getCollectionTime(), record);
                });
                return null;
            });
        } catch (DatabaseException e) {
            LOG.warn("Failure retrieving statistics data.", e);
        }
        LOG.debug("Statistics collection took {}ms.", System.currentTimeMillis() - startTime);
    }
}
