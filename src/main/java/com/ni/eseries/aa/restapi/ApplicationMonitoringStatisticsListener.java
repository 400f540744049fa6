/*
 * Receives each Jersey monitoring snapshot and saves it as one record in a DataManagerV2 store.
 * onStatistics stamps the snapshot with the current time and converts it through
 * processJerseyMonitoringStatistics, which also copies in the injected application version. When
 * the store already holds MAX_RECORD_COUNT or more records, one record is deleted in its own
 * transaction. The new record is then inserted in a second transaction.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.model.JerseyMonitorStatisticsRecord;
import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.devicemgt.jersey.JerseyExceptionMapperStatistics;
import com.ni.eseries.aa.devicemgt.jersey.JerseyExecutionStatistics;
import com.ni.eseries.aa.devicemgt.jersey.JerseyMonitoringStatistics;
import com.ni.eseries.aa.devicemgt.jersey.JerseyRequestStatistics;
import com.ni.eseries.aa.devicemgt.jersey.JerseyResourceClassStatistics;
import com.ni.eseries.aa.devicemgt.jersey.JerseyResponseStatistics;
import com.ni.eseries.aa.devicemgt.jersey.JerseyUriStatistics;
import com.sleepycat.je.Transaction;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.ws.rs.core.Context;

import org.glassfish.jersey.server.monitoring.MonitoringStatistics;
import org.glassfish.jersey.server.monitoring.MonitoringStatisticsListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ApplicationMonitoringStatisticsListener implements MonitoringStatisticsListener {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationMonitoringStatisticsListener.class);

    /**
     * Deletion threshold. When the count is 368 or more, exactly one record is removed before the
     * insert. A store at 368 therefore stays at 368, and a store already at 370 stays at 370.
     */
    private static final int MAX_RECORD_COUNT = 368;

    /**
     * Injected by the container, not set by this class. Its value is written into every snapshot,
     * so stored records show which application version produced them.
     */
    @Context @Inject
    private ApplicationVersion applicationVersion;

    @Override
    public void onStatistics(MonitoringStatistics statistics) {

        // The same millisecond value goes both into the converted statistics and into the record
        // constructor. This keeps a record and its contents on one timestamp.
        long snapshotTimestamp = System.currentTimeMillis();
        JerseyMonitoringStatistics jerseyMonitoringStatistics = processJerseyMonitoringStatistics(snapshotTimestamp, statistics);

        // A new data manager is built for each snapshot and closed by try-with-resources when the
        // method returns or throws.
        try (DataManagerV2<Long, JerseyMonitorStatisticsRecord> dataManager =
                     DataManagerV2Factory.getInstance(Long.class, JerseyMonitorStatisticsRecord.class).build()) {

            long currentRecordCount = dataManager.countRecords();
            if (currentRecordCount >= MAX_RECORD_COUNT) {    // First maintain the database, ensuring it does not exceed the maximum record count
                Transaction transaction = dataManager.withTransaction("Jersey monitoring statistics snapshot delete", null);
                try {
                    // Only the first record that the stream yields is deleted. The result is one
                    // removal per snapshot, however far the count is over the cap.
                    dataManager.streamRecords(null, null, false, stream -> {
                        // The oldest record should be deleted in order to make room for the new record:
                        Optional<JerseyMonitorStatisticsRecord> record = stream.findFirst();
                        if (record.isPresent()) {
                            long key = record.get().getKey();
                            dataManager.deleteRecord(key);
                        }
                        // The callback's return value is not used, so null is returned.
                        return null;
                    });
                    transaction.commit();
                } finally {
                    // Runs on every exit from the try block. If streaming or deleting throws
                    // before commit, the transaction is still ended and the exception propagates,
                    // so nothing is inserted.
                    transaction.abort();
                }
            }

            // Separate from the delete transaction, so a delete that has committed stays in effect
            // even if this insert fails.
            Transaction transaction = dataManager.withTransaction("Jersey monitoring statistics snapshot insert", null);
            try {
                JerseyMonitorStatisticsRecord record = new JerseyMonitorStatisticsRecord(snapshotTimestamp, jerseyMonitoringStatistics);
                dataManager.putRecord(record);
                transaction.commit();
                // Counting after commit, the logged total includes the record just inserted.
                LOG.info("Inserted Jersey monitoring statistics record [{}] into the database || New record count: {}", record.getKey(), dataManager.countRecords());
            } finally {
                transaction.abort();
            }
        }
    }

    @Nonnull
    private JerseyMonitoringStatistics processJerseyMonitoringStatistics(long snapshotTimestamp, @Nonnull MonitoringStatistics monitoringStatistics) {

        JerseyMonitoringStatistics jerseyMonitoringStatistics = new JerseyMonitoringStatistics();

        jerseyMonitoringStatistics.setSnapshotTimestamp(snapshotTimestamp);
        jerseyMonitoringStatistics.setApplicationVersion(applicationVersion);

        List<JerseyUriStatistics> jerseyUriStatistics = JerseyUriStatistics.buildUriStatistics(monitoringStatistics.getUriStatistics());
        jerseyMonitoringStatistics.setUriStatistics(jerseyUriStatistics);

        List<JerseyResourceClassStatistics> jerseyResourceClassStatistics =
                JerseyResourceClassStatistics.buildResourceClassStatistics(monitoringStatistics.getResourceClassStatistics());
        jerseyMonitoringStatistics.setResourceClassStatistics(jerseyResourceClassStatistics);

        // Request statistics are created empty, and only the execution statistics are set on them
        // before they are attached.
        JerseyRequestStatistics jerseyRequestStatistics = new JerseyRequestStatistics();
        JerseyExecutionStatistics jerseyExecutionStatistics = JerseyExecutionStatistics.buildExecutionStatistics(monitoringStatistics.getRequestStatistics());
        jerseyRequestStatistics.setExecutionStatistics(jerseyExecutionStatistics);
        jerseyMonitoringStatistics.setRequestStatistics(jerseyRequestStatistics);

        JerseyResponseStatistics jerseyResponseStatistics =
                JerseyResponseStatistics.buildResponseStatistics(monitoringStatistics.getResponseStatistics());
        jerseyMonitoringStatistics.setResponseStatistics(jerseyResponseStatistics);

        JerseyExceptionMapperStatistics jerseyExceptionMapperStatistics =
                JerseyExceptionMapperStatistics.buildExceptionMapperStatistics(monitoringStatistics.getExceptionMapperStatistics());
        jerseyMonitoringStatistics.setExceptionMapperStatistics(jerseyExceptionMapperStatistics);

        return jerseyMonitoringStatistics;
    }
}
