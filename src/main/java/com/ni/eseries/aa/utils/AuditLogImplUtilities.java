/*
 * Serves audit log data from the record store, either as a JSON body streamed to a REST response
 * or as a CSV file. Each public method opens its own data manager, works on the log records
 * matching the given secondary lookup, and closes the manager when done. The listing and export
 * paths both pass the stored records through filterLogRecordStream, which checks the ordinal and
 * date parameters, numbers records downward from the total count and turns each one into an
 * AuditLogRecord via getTranslatedAuditLogData. The metadata and count helpers read the same
 * records without translating them.
 */
package com.ni.eseries.aa.utils;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordAttributes;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordKey;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.NetLoggerMessage;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.AuditLogInfoResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.WillNotClose;
import javax.ws.rs.core.StreamingOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility functions that supports implementation classes responses to Rest API specified for audit logging.
 *
 */
public class AuditLogImplUtilities {

    private static final Logger LOG = LoggerFactory.getLogger(AuditLogImplUtilities.class);

    /**
     * Lowest valid record ordinal; it is also the floor for how many records the ordinal filter
     * skips.
     */
    private static final Integer MIN_MESSAGES = 0;

    /**
     * Taken from the audit log logger's configured limit; it is the default ending ordinal and
     * caps how many records the ordinal filter keeps.
     */
    private static final Integer MAX_MESSAGES = LoggerType.auditLogLogger.getMaxMessages();

    public static AuditLogInfoResponse getAuditLogMetaData(SecondaryLookup<LogRecordAttributes> secondaryLookup) {
        // With no matching records, first stays Long.MAX_VALUE and last stays Long.MIN_VALUE, and
        // these are returned unchanged with a count of 0.
        AtomicLong first = new AtomicLong(Long.MAX_VALUE);
        AtomicLong last = new AtomicLong(Long.MIN_VALUE);
        try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
            // A single pass both counts the records and, through peek, tracks the smallest and
            // largest timestamps seen.
            long count = dataManager.streamRecords(secondaryLookup, null, null, false, s ->
                    s.peek(l -> {
                        if (l.getTimeStamp() < first.get()) {
                            first.set(l.getTimeStamp());
                        }

                        if (l.getTimeStamp() > last.get()) {
                            last.set(l.getTimeStamp());
                        }
                    }).count()
            );

            // The long count is narrowed to int for the response.
            return new AuditLogInfoResponse((int) count, first.get(), last.get());
        }
    }

    /**
     * Builds a new data manager on every call; each caller owns it and closes it with
     * try-with-resources.
     */
    private static DataManagerV2<LogRecordKey, LogRecord> getDataManager() {
        return DataManagerV2Factory.getInstance(LogRecordKey.class, LogRecord.class)
                .build();
    }

    // Pulls NetLoggerMessage from LogRecord object, parses out LogRecord, and converts LogRecord to AuditLogRecord
    private static AuditLogRecord getTranslatedAuditLogData(LogRecord logRecord, AtomicInteger counter) {
        NetLoggerMessage message = logRecord.getValue();
        // loadJSON can return null; the null is passed on, and both callers drop such records.
        AuditLogRecord translated = AuditLogRecord.loadJSON(message.getLogRecord().getMessage());

        // The ordinal is the counter's current value; filterLogRecordStream decrements it in peek
        // just before this map step, so it equals the record's position counted down from the
        // total.
        if(translated != null) {
            // Set the epoch time from the nested LogRecord in milliseconds
            long epochTime = logRecord.getValue().getLogRecord().getMillis();
            translated.setTimestamp(epochTime);

            // Write the record time as a date string which we need to serialize to the output file
            translated.setDateTime(DateTimeConverter.getStringFromEpochTime(epochTime));

            // Set the ordinal
            translated.setRecordOrdinal(counter.get());
        }

        return translated;
    }

    /**
     * Builds appropriate filtered response of [ AuditLogRecord ] for the GET response
     *
     * @param startRecord provided record start index
     * @param endingRecord provided record end index
     * @param beginDate provided beginning date
     * @param endDate provided ending date
     */
    public static StreamingOutput buildGetResponseStream(@Nullable final Integer startRecord,
                                                          @Nullable final Integer endingRecord,
                                                          @Nullable final Long beginDate,
                                                          @Nullable final Long endDate,
                                                          SecondaryLookup<LogRecordAttributes> secondaryLookup) {

        // The body runs only when the response is written, so an InvalidParameterException from
        // filterLogRecordStream is thrown during writing, after the start of the JSON object has
        // already gone out.
        return (os) -> {

            try (JsonGenerator generator = ObjectMapperFactory.getObjectMapper().getFactory().createGenerator(os, JsonEncoding.UTF8)) {
                generator.writeStartObject();
                generator.writeArrayFieldStart("logRecords");

                // We have to thread this through to have final reference
                AtomicLong oldestTimestamp = new AtomicLong(Long.MAX_VALUE);
                AtomicLong newestTimestamp = new AtomicLong(Long.MIN_VALUE);

                // Both ordinals stay -1 in the output when no record is written.
                AtomicLong firstOrdinal = new AtomicLong(-1);
                AtomicLong lastOrdinal = new AtomicLong(-1);

                long count;
                try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
                    // totalLogRecords reports every record matching the lookup, not the number
                    // left after filtering; this count also seeds the ordinal counter.
                    count = dataManager.countRecords(secondaryLookup);

                    dataManager.streamRecords(secondaryLookup, null, null, true,
                            s -> {
                                try (Stream<AuditLogRecord> auditRecords =
                                             filterLogRecordStream(s, count, startRecord, endingRecord, beginDate, endDate)) {
                                    auditRecords.forEach(l -> {
                                        // Records whose JSON could not be parsed are skipped; they
                                        // are neither written nor used for the ordinal range.
                                        if (l == null) {
                                            return;
                                        }
                                        // Strict comparisons mean that when timestamps tie, the
                                        // ordinal of the first such record in the stream is kept.
                                        if(oldestTimestamp.get() > l.getTimestamp()) {
                                            oldestTimestamp.set(l.getTimestamp());
                                            firstOrdinal.set(l.getRecordOrdinal());
                                        }
                                        if(newestTimestamp.get() < l.getTimestamp()) {
                                            newestTimestamp.set(l.getTimestamp());
                                            lastOrdinal.set(l.getRecordOrdinal());
                                        }

                                        try {
                                            // writeObject throws a checked IOException, which the
                                            // forEach lambda cannot throw, so it is wrapped in an
                                            // unchecked UserVisibleException; this stops the
                                            // stream part-way, leaving the JSON incomplete.
                                            generator.writeObject(l);
                                        } catch (IOException e) {
                                            LOG.warn("Failed to write logRecord to stream!", e);
                                            throw new UserVisibleException(ExceptionTypes.serializationFailure, e);
                                        }
                                    });
                                }
                                // The streaming function must return a value; it is not used here.
                                return null;
                            }
                    );
                }

                // The array is closed before the summary fields are written, so they follow
                // logRecords in the same object.
                generator.writeEndArray();
                generator.writeNumberField("totalLogRecords", count);
                generator.writeNumberField("firstRecordOrdinal", firstOrdinal.get());
                generator.writeNumberField("lastRecordOrdinal", lastOrdinal.get());
                generator.writeEndObject();
            }
        }; // end streamingOutput and lambda function
    }

    public static void exportLogsToCsvFile(File file,
                                           Locale locale,
                                           @Nullable final Integer startRecord,
                                           @Nullable final Integer endingRecord,
                                           @Nullable final Long beginDate,
                                           @Nullable final Long endDate,
                                           SecondaryLookup<LogRecordAttributes> secondaryLookup) throws IOException {

        long startTime = System.currentTimeMillis();
        String header = AuditLogRecord.getLocalizableHeader(locale);

        // Passing false to FileOutputStream truncates any existing file rather than appending to
        // it.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            // No header line is written when there is no localized header.
            if (header != null) {
                writer.write(header);
                writer.write("\n");
            }

            try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
                // The total is needed before streaming because filterLogRecordStream counts
                // ordinals down from it.
                long totalCount = dataManager.countRecords(secondaryLookup);

                long count = dataManager.streamRecords(secondaryLookup, null, null, true,
                        s -> {
                            try (Stream<AuditLogRecord> auditRecords =
                                         filterLogRecordStream(s, totalCount, startRecord, endingRecord, beginDate, endDate)) {
                                // The null filter keeps the stream's size unknown, so count() must
                                // pull every element through peek; each record is written there,
                                // and the count equals the number of rows written.
                                return auditRecords
                                        .filter(l -> l != null)
                                        .peek(l -> {
                                            try {
                                                writer.write(l.toCSV());
                                            } catch (IOException e) {
                                                LOG.warn("Failed to write logRecord to csv file {}", file, e);
                                                // The write failure is rethrown unchecked with the
                                                // file name, which ends the export with the file
                                                // only partly written.
                                                throw new UserVisibleException(ExceptionTypes.unableToCreateFile, e, file.getName());
                                            }
                                        }).count();
                            }
                        }
                );

                LOG.info("Exported {} log records in {}ms.", count, System.currentTimeMillis() - startTime);
            }
        }
    }

    /**
     * Filters the log records either by record ordinals or by a date range and translates them to audit log records.
     * Dates are UTC milliseconds epoch time.
     *
     * @param reqStartRecord provided starting log record ordinal.
     * @param reqEndingRecord provided ending log record ordinal.
     * @param beginDate provided beginning date argument as epoch UTC.
     * @param endDate provided ending date argument as epoch UTC.
     *
     * @throws InvalidParameterException if a lower bound is greater than its upper bound, if record ordinals and
     *                                   dates are combined, or if the ending record is out of bounds.
     */
    @WillNotClose
    private static Stream<AuditLogRecord> filterLogRecordStream(
            @Nonnull Stream<LogRecord> stream,
            long totalCount,
            @Nullable final Integer reqStartRecord,
            @Nullable final Integer reqEndingRecord,
            @Nullable final Long beginDate,
            @Nullable final Long endDate) {

        // Ordinal mode is on when either bound is given; the missing bound falls back to
        // MIN_MESSAGES or MAX_MESSAGES.
        final boolean usedRecId = (reqStartRecord != null || reqEndingRecord != null);
        final int startRecord = reqStartRecord == null ? MIN_MESSAGES : reqStartRecord;
        final int endingRecord = reqEndingRecord == null ? MAX_MESSAGES : reqEndingRecord;

        if (startRecord > endingRecord) {
            throw new InvalidParameterException("startRecord greater than endingRecord");
        }

        // The full date range applies only when both dates are given; a single date uses one of
        // the open-ended branches below.
        final boolean usedRecDate = beginDate != null && endDate != null;

        if(usedRecDate && beginDate > endDate) {
            throw new InvalidParameterException("beginDate greater than endDate");
        }

        // This check fires only when both dates are present; with one date plus record bounds, the
        // bounds are validated but the single-date branch below is taken and they are ignored.
        if (usedRecId && usedRecDate) {
            throw new InvalidParameterException("recordId and recordDate mutually exclusive operations");
        }

        if (endingRecord < MIN_MESSAGES) {
            throw new InvalidParameterException("endingRecord out of bounds");
        }

        // The counter starts at the total and is decremented before each record is mapped, so with
        // 10 records the first one streamed gets ordinal 9 and the last gets 0.
        AtomicInteger counter = new AtomicInteger((int) totalCount);

        // First we have to filter on what is _already_ there
        if (usedRecDate) {

            // peek comes before the date filters, so records that are filtered out still use up an
            // ordinal and the remaining records keep their positional ordinals.
            return stream
                    .peek(l -> counter.decrementAndGet())
                    .filter(l -> l.getTimeStamp() >= beginDate)
                    .filter(l -> l.getTimeStamp() <= endDate)
                    .map(l -> AuditLogImplUtilities.getTranslatedAuditLogData(l, counter));
        } else if(beginDate != null) {
            return stream
                    .peek(l -> counter.decrementAndGet())
                    .filter(l -> l.getTimeStamp() >= beginDate)
                    .map(l -> AuditLogImplUtilities.getTranslatedAuditLogData(l, counter));
        } else if(endDate != null) {
            return stream
                    .peek(l -> counter.decrementAndGet())
                    .filter(l -> l.getTimeStamp() <= endDate)
                    .map(l -> AuditLogImplUtilities.getTranslatedAuditLogData(l, counter));
        } else {
            // limit keeps the first (total - start) records, capped at MAX_MESSAGES, then skip
            // drops the first (total - (end + 1)). For example, with total 10, start 2 and end 5:
            // limit 8 keeps ordinals 9 down to 2, skip 4 drops 9 to 6, which leaves ordinals 5 to
            // 2.
            return stream
                    .peek(l -> counter.decrementAndGet())
                    .limit(Math.min((totalCount - startRecord), MAX_MESSAGES))
                    .skip(Math.max(totalCount - (endingRecord + 1), MIN_MESSAGES))
                    .map(l -> AuditLogImplUtilities.getTranslatedAuditLogData(l, counter));
        }
    }

    /**
     * Fetches count from database.
     *
     * @return count of audit log entries.
     */
    public static int fetchAuditLogCount(SecondaryLookup<LogRecordAttributes> secondaryLookup) {
        try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
            // The long count from the store is narrowed to int.
            return (int) dataManager.countRecords(secondaryLookup);
        }
    }
}
