/*
 * Static helpers for system configuration replication. They write job records to a device's system
 * config network log as text of the form "type:json", parse that text back into typed records, and
 * gather every record that belongs to one run of a job. They also map REST bean enums onto symbol
 * API enums and look up volume groups, volumes and controllers on the device. Lookup misses and
 * call failures become SystemReplicationException. The write and read paths must agree on layout:
 * logReplicationEvent writes the record type name, a colon and the JSON, and
 * extractReplicationLogRecord strips exactly that name plus one character. getLogRecordsForJob
 * scans the log twice, first to choose a context and then to collect the records that carry it.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerWithContext;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerException;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.LocalizedLogMessage;
import com.ni.eseries.aa.restapi.beans.configreplication.ControllerLocation;
import com.ni.eseries.aa.restapi.beans.configreplication.DriveGroupSecurityType;
import com.ni.eseries.aa.restapi.beans.configreplication.InternalErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.OperationPriority;
import com.ni.eseries.aa.restapi.beans.configreplication.RaidLevel;
import com.ni.eseries.aa.restapi.beans.configreplication.T10ProtectionType;
import com.ni.eseries.aa.restapi.beans.configreplication.VolumeCacheFlushModifier;

import devmgr.api.symbol.CacheFlushModifier;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.DiskPoolOperationPriority;
import devmgr.api.symbol.ProtectionType;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.SecurityType;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigReplicationUtilities {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigReplicationUtilities.class);
    /**
     * getControllerRef compares these slot numbers with each controller's physical slot, so
     * location a means slot 1 and location b means slot 2.
     */
    private static final int CONTROLLER_SLOT_A = 1;
    private static final int CONTROLLER_SLOT_B = 2;

    /**
     * Logs a replication log record to the config logger
     * @param jobId for logging purposes
     * @param loggerContext the context for the logger (retrieved from log details for target device)
     * @param deviceId the device to log to
     * @param logRecord the log record to log
     */
    static void logReplicationEvent(String jobId, String loggerContext, String deviceId, LogRecord logRecord) {
        LoggerWithContext networkLogger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.systemConfigLogger);
        // The device id and context are set on the logger before every write, so each record is
        // filed under that context; getLogRecordsForJob later groups a job's records by this
        // context string.
        networkLogger.setIdAndContext(deviceId, loggerContext);

        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        try {
            // The written text is the type name, a colon and the JSON body, for example "jobEnd:"
            // followed by the serialized record; extractReplicationLogRecord depends on exactly
            // this layout.
            networkLogger.log(Level.INFO, "SYS_CONFIG_LOG", logRecord.getRecordType() + ":" + mapper.writeValueAsString(logRecord));
        } catch (JsonProcessingException e) {
            // If serialization fails, the event is only logged here and dropped, and the caller
            // gets no error.
            LOG.warn("Unable to log replication job {} item of type {}", jobId, logRecord.getRecordType(), e);
        }
    }

    /**
     * Extracts a LogRecord object from a string. It is expected that the string represents a valid replication log record
     * which has been serialized to JSON. Additionally the JSON must be preceded by the record type name and a separator character.
     * <p/>
     * e.g. jobStart:{"id": "abc123"}
     *
     * @param messageText The formatted string containing the replication log record
     * @return the replication log record or null if not a log record
     */
    @Nullable
    static LogRecord extractReplicationLogRecord(String messageText) {
        // Stays null when the text starts with none of the three type names or when parsing fails,
        // so any ordinary log message yields null.
        LogRecord replicationLogRecord = null;
        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
        try {
            // The prefix tests run in the order jobStart, jobEnd, stepDetail, and each picks the
            // class to parse into; the +1 skips the separator, so for "jobEnd:{...}" the name
            // length is 6 and parsing starts at index 7; messageText must be non-null.
            if (messageText.startsWith(LogRecordType.jobStart.name())) {
                replicationLogRecord = objectMapper.readValue(messageText.substring(LogRecordType.jobStart.name().length() + 1), JobStartLogRecord.class);
            } else if (messageText.startsWith(LogRecordType.jobEnd.name())) {
                replicationLogRecord = objectMapper.readValue(messageText.substring(LogRecordType.jobEnd.name().length() + 1), JobEndLogRecord.class);
            } else if (messageText.startsWith(LogRecordType.stepDetail.name())) {
                replicationLogRecord = objectMapper.readValue(messageText.substring(LogRecordType.stepDetail.name().length() + 1), StepDetailLogRecord.class);
            }
        } catch (IOException e) {
            // Jackson parse errors are IOExceptions, so a malformed record is logged at debug
            // level and treated like a message that is not a replication record.
            LOG.debug("Deserializing log record failed", e);
        }

        return replicationLogRecord;
    }

    /**
     * Retrieve all the {@link LogRecord} objects associated to particular replication job id
     *
     * @param jobId  the job id
     * @param device the target device
     * @return a list of all the {@link LogRecord} objects found by parsing the network logged records for the target device.
     * Returns an empty list if the jobId is not found
     */
    public static List<ReplicationLogRecordWrapper> getLogRecordsForJob(@Nonnull String jobId, @Nonnull StorageDevice device) {
        // Records are requested in windows of 100 indexes, [start, start + 100), and a full window
        // is taken to mean more records may follow.
        int recordsWindowSize = 100;
        int startIndex;
        int endIndex = 0;
        boolean foundEndOfJob = false;

        String mostRecentContext = null;
        long mostRecentLogRecordTimeStamp = 0;

        List<LocalizedLogMessage> localizedLogMessages;
        List<ReplicationLogRecordWrapper> replicationLogRecords = new ArrayList<>();
        NetworkLoggerService networkLoggerService = NetworkLoggerService.getInstance();

        // find the latest job start or job end for the given jobId
        do {
            // Each pass moves the window forward: indexes 0 to 100, then 100 to 200, and so on.
            startIndex = endIndex;
            endIndex = startIndex + recordsWindowSize;
            try {
                localizedLogMessages = networkLoggerService.getFormattedRecords(LoggerType.systemConfigLogger, device.getId(), startIndex, endIndex, Locale.ENGLISH);
            } catch (NetworkLoggerException e) {
                LOG.error("Failed to retrieve systemConfig log records", e);
                // If the log can't be read, the method returns an empty list instead of throwing,
                // just as it does when the job is not found.
                return Collections.emptyList();
            }

            // First pass: among the jobStart and jobEnd records whose id equals jobId, the context
            // of the one with the latest timestamp is kept; because the test is strictly greater,
            // the first record seen wins a tie.
            for (LocalizedLogMessage msg : localizedLogMessages) {
                LogRecord replicationLogRecord = extractReplicationLogRecord(msg.getMessageText());
                if (replicationLogRecord == null) {
                    continue;
                }

                if (replicationLogRecord.getRecordType() == LogRecordType.jobEnd && jobId.equals(((JobEndLogRecord) replicationLogRecord).getId())) {
                    if (msg.getTimestamp().getTime() > mostRecentLogRecordTimeStamp) {
                        mostRecentContext = msg.getContext();
                        mostRecentLogRecordTimeStamp = msg.getTimestamp().getTime();
                    }
                } else if (replicationLogRecord.getRecordType() == LogRecordType.jobStart && jobId.equals(((JobStartLogRecord) replicationLogRecord).getId())) {
                    if (msg.getTimestamp().getTime() > mostRecentLogRecordTimeStamp) {
                        mostRecentContext = msg.getContext();
                        mostRecentLogRecordTimeStamp = msg.getTimestamp().getTime();
                    }
                }
            }

        } while (localizedLogMessages.size() == recordsWindowSize);

        // No jobStart or jobEnd record with this id was found, so there is no run to collect.
        if (mostRecentContext == null) {
            LOG.info("No records found for job {}", jobId);
            return Collections.emptyList();
        }

        // search backwards and look for jobStart/jobEnd/stepDetail objects with the same context as the most recent jobEnd/jobStart
        endIndex = 0;
        do {
            startIndex = endIndex;
            endIndex = startIndex + recordsWindowSize;
            try {
                localizedLogMessages = networkLoggerService.getFormattedRecords(LoggerType.systemConfigLogger, device.getId(), startIndex, endIndex, Locale.ENGLISH);
            } catch (NetworkLoggerException e) {
                LOG.error("Failed to retrieve systemConfig log records", e);
                // A failed window would leave the job's records incomplete, so the method gives
                // up with an empty list, as in the first pass.
                return Collections.emptyList();
            }

            for (LocalizedLogMessage msg : localizedLogMessages) {
                LogRecord replicationLogRecord = extractReplicationLogRecord(msg.getMessageText());
                // Records are selected by context alone, so stepDetail records with no job id are
                // included, and records of other runs that use other contexts are skipped.
                if (replicationLogRecord != null && mostRecentContext.equals(msg.getContext())) {
                    replicationLogRecords.add(new ReplicationLogRecordWrapper(replicationLogRecord, msg.getTimestamp()));

                    if (replicationLogRecord.getRecordType() == LogRecordType.jobStart) {
                        // A jobStart in the chosen context ends the pass only after the current
                        // window is finished, so later records in that window are still added.
                        foundEndOfJob = true;
                    }
                }
            }
        } while (localizedLogMessages.size() == recordsWindowSize && !foundEndOfJob);

        // Each record is wrapped with its log timestamp and kept in the order the windows returned
        // it.
        return replicationLogRecords;
    }

    /**
     * Every listed RAID level maps to the symbol level of the same name; an unlisted value is
     * logged, fails the assertion when assertions are enabled, and otherwise yields
     * RAIDLevel.__UNDEFINED, and a null argument throws NullPointerException at the switch.
     */
    static RAIDLevel convertToSymbolRaidLevel(RaidLevel raidLevel) {
        RAIDLevel symbolRaidLevel;
        switch (raidLevel) {
            case raid0:
                symbolRaidLevel = RAIDLevel.raid0;
                break;
            case raid1:
                symbolRaidLevel = RAIDLevel.raid1;
                break;
            case raid3:
                symbolRaidLevel = RAIDLevel.raid3;
                break;
            case raid5:
                symbolRaidLevel = RAIDLevel.raid5;
                break;
            case raid6:
                symbolRaidLevel = RAIDLevel.raid6;
                break;
            default:
                LOG.warn("Unhandled raid level: {}", raidLevel);
                assert false : raidLevel;
                symbolRaidLevel = RAIDLevel.__UNDEFINED;
                break;
        }

        return symbolRaidLevel;
    }

    /**
     * The values none, capable and enabled map to the symbol values of the same name; any other
     * value follows the same warn, assert and __UNDEFINED path as the other converters.
     */
    static SecurityType convertToSymbolSecurityType(DriveGroupSecurityType securityType) {
        SecurityType symbolSecurityType;
        switch (securityType) {
            case none:
                symbolSecurityType = SecurityType.none;
                break;
            case capable:
                symbolSecurityType = SecurityType.capable;
                break;
            case enabled:
                symbolSecurityType = SecurityType.enabled;
                break;
            default:
                LOG.warn("Unhandled security type: {}", securityType);
                assert false : securityType;
                symbolSecurityType = SecurityType.__UNDEFINED;
                break;
        }

        return symbolSecurityType;
    }

    /**
     * Each priority maps by name, except defaultPriority, which maps to useDefault; an unlisted
     * value gives __UNDEFINED once assertions are off.
     */
    static DiskPoolOperationPriority convertToSymbolDiskPoolOperationPriority(OperationPriority operationPriority) {
        DiskPoolOperationPriority diskPoolOperationPriority;
        switch (operationPriority) {
            case lowest:
                diskPoolOperationPriority = DiskPoolOperationPriority.lowest;
                break;
            case low:
                diskPoolOperationPriority = DiskPoolOperationPriority.low;
                break;
            case medium:
                diskPoolOperationPriority = DiskPoolOperationPriority.medium;
                break;
            case high:
                diskPoolOperationPriority = DiskPoolOperationPriority.high;
                break;
            case highest:
                diskPoolOperationPriority = DiskPoolOperationPriority.highest;
                break;
            case defaultPriority:
                diskPoolOperationPriority = DiskPoolOperationPriority.useDefault;
                break;
            default:
                LOG.warn("Unhandled operation priority: {}", operationPriority);
                assert false : operationPriority;
                diskPoolOperationPriority = DiskPoolOperationPriority.__UNDEFINED;
                break;
        }

        return diskPoolOperationPriority;
    }

    /**
     * Each named duration maps to the matching flush constant, for example twoHundredFiftyMillis
     * to flush250Msec and infinite to flushInfinite; an unlisted value gives __UNDEFINED.
     */
    static CacheFlushModifier convertToSymbolCacheFlushModifier(VolumeCacheFlushModifier volumeCacheFlushModifier) {
        CacheFlushModifier cacheFlushModifier;
        switch (volumeCacheFlushModifier) {
            case immediate:
                cacheFlushModifier = CacheFlushModifier.flushImmediate;
                break;
            case twoHundredFiftyMillis:
                cacheFlushModifier = CacheFlushModifier.flush250Msec;
                break;
            case fiveHundredMillis:
                cacheFlushModifier = CacheFlushModifier.flush500Msec;
                break;
            case sevenHundredFiftyMillis:
                cacheFlushModifier = CacheFlushModifier.flush750Msec;
                break;
            case oneSecond:
                cacheFlushModifier = CacheFlushModifier.flush1Sec;
                break;
            case fifteenHundredMillis:
                cacheFlushModifier = CacheFlushModifier.flush1500Msec;
                break;
            case twoSeconds:
                cacheFlushModifier = CacheFlushModifier.flush2Sec;
                break;
            case fiveSeconds:
                cacheFlushModifier = CacheFlushModifier.flush5Sec;
                break;
            case tenSeconds:
                cacheFlushModifier = CacheFlushModifier.flush10Sec;
                break;
            case twentySeconds:
                cacheFlushModifier = CacheFlushModifier.flush20Sec;
                break;
            case sixtySeconds:
                cacheFlushModifier = CacheFlushModifier.flush60Sec;
                break;
            case oneHundredTwentySeconds:
                cacheFlushModifier = CacheFlushModifier.flush120Sec;
                break;
            case threeHundredSeconds:
                cacheFlushModifier = CacheFlushModifier.flush300Sec;
                break;
            case twelveHundredSeconds:
                cacheFlushModifier = CacheFlushModifier.flush1200Sec;
                break;
            case thirtySixHundredSeconds:
                cacheFlushModifier = CacheFlushModifier.flush3600Sec;
                break;
            case infinite:
                cacheFlushModifier = CacheFlushModifier.flushInfinite;
                break;
            default:
                LOG.warn("Unhandled cache flush modifier: {}", volumeCacheFlushModifier);
                assert false : volumeCacheFlushModifier;
                cacheFlushModifier = CacheFlushModifier.__UNDEFINED;
                break;
        }
        return cacheFlushModifier;
    }

    /**
     * The value none maps to type0Protection and typeN maps to typeNProtection, so there is always
     * a symbol value except on the __UNDEFINED path.
     */
    static ProtectionType convertToSymbolProtectionType(T10ProtectionType protectionType) {
        ProtectionType symbolProtectionType;
        switch (protectionType) {
            case none:
                symbolProtectionType = ProtectionType.type0Protection;
                break;
            case type1:
                symbolProtectionType = ProtectionType.type1Protection;
                break;
            case type2:
                symbolProtectionType = ProtectionType.type2Protection;
                break;
            case type3:
                symbolProtectionType = ProtectionType.type3Protection;
                break;
            default:
                LOG.warn("Unhandled protection type: {}", protectionType);
                assert false : protectionType;
                symbolProtectionType = ProtectionType.__UNDEFINED;
                break;
        }
        return symbolProtectionType;
    }

    /**
     * Converts an SAA controller location to its symbol slot equivalent.
     *
     * @param controllerLocation ControllerLocation to be converted.
     * @return Slot id for the controller. A value of -1 means that the controller location is unknown.
     */
    static int convertToSymbolControllerSlot(ControllerLocation controllerLocation) {
        // The numbers come from CONTROLLER_SLOT_A and CONTROLLER_SLOT_B; with assertions off, an
        // unlisted location returns -1, which getControllerRef then compares against the
        // controller slots.
        int symbolControllerSlot;
        switch (controllerLocation) {
            case a:
                symbolControllerSlot = CONTROLLER_SLOT_A;
                break;
            case b:
                symbolControllerSlot = CONTROLLER_SLOT_B;
                break;
            default:
                LOG.warn("Unhandled controller location: {}", controllerLocation);
                assert false : controllerLocation;
                symbolControllerSlot = -1;
                break;
        }

        return symbolControllerSlot;

    }

    /**
     * Returns the first group whose label equals volumeGroupLabel exactly; a null array is treated
     * as empty, and no match throws volumeGroupNotFound as an internal step error.
     */
    static VolumeGroup getVolumeGroupForLabel(VolumeGroup[] volumeGroups, String volumeGroupLabel) throws SystemReplicationException {
        if (volumeGroups != null) {
            for (VolumeGroup volumeGroup : volumeGroups) {
                if (volumeGroup.getLabel().equals(volumeGroupLabel)) {
                    return volumeGroup;
                }
            }
        }

        throw new SystemReplicationException(InternalErrorType.volumeGroupNotFound, JobStepErrorType.internal);
    }

    /**
     * Returns the first volume whose label equals the given label exactly; if none matches, it
     * throws volumeNotFound as an internal step error.
     */
    static Volume getVolumeForLabel(Volume[] volumes, String label) throws SystemReplicationException {
        for (Volume volume : volumes) {
            if (volume.getLabel().equals(label)) {
                return volume;
            }
        }

        throw new SystemReplicationException(InternalErrorType.volumeNotFound, JobStepErrorType.internal);
    }

    /**
     * Converts the location to a slot number and returns the reference of the first controller in
     * that slot; if none matches, it throws owningControllerNotFound.
     */
    static String getControllerRef(Controller[] controllers, ControllerLocation controllerLocation) throws SystemReplicationException {
        int controllerSlot = convertToSymbolControllerSlot(controllerLocation);
        for (Controller controller : controllers) {
            if (controller.getPhysicalLocation().getSlot() == controllerSlot) {
                return controller.getControllerRef();
            }
        }

        throw new SystemReplicationException(InternalErrorType.owningControllerNotFound, JobStepErrorType.internal);
    }

    /**
     * A SanModelException keeps its own code and is tagged as a symbol error, and any other
     * exception becomes connectionFailed tagged as internal; in both cases the original exception
     * is kept as the cause.
     */
    static SystemReplicationException buildSystemReplicationException(Exception e) {
        SystemReplicationException systemReplicationException;
        if (e instanceof SanModelException) {
            systemReplicationException = new SystemReplicationException(((SanModelException) e).getCode(), JobStepErrorType.symbol, e);
        } else {
            systemReplicationException = new SystemReplicationException(InternalErrorType.connectionFailed, JobStepErrorType.internal, e);
        }
        return systemReplicationException;
    }

    /**
     * The private constructor stops instances from being created, because the class holds only
     * static helpers.
     */
    private ConfigReplicationUtilities() {
    }
}
