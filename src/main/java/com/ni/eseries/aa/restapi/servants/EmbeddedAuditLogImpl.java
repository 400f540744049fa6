/*
 * Serves the embedded audit log REST resource for one storage system: listing messages as a JSON
 * stream or as a CSV download, reading and updating the log configuration, reporting metadata, and
 * deleting records. The constructor resolves the device and builds a secondary lookup from the
 * path id and the audit logger type, and every query, count and delete goes through that lookup.
 * Configuration updates and deletions call the shared AuditLogService, which decides whether full
 * or warning conditions apply and sends internal messages to the device. After a deletion the
 * warning threshold is re-checked asynchronously, so the response is built before that check runs.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordAttributes;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordKey;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.FileStreamingOutputWithDelete;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;
import com.ni.eseries.aa.restapi.beans.AuditLogDeleteResponse;
import com.ni.eseries.aa.restapi.beans.AuditLogGetResponse;
import com.ni.eseries.aa.restapi.beans.AuditLogInfoResponse;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.utils.AuditLogImplUtilities;
import com.sleepycat.je.Transaction;

import devmgr.api.symbol.InternalMessageDesc;
import devmgr.api.symbol.SecurityAuditLogEvent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V3
@V2
@Path("storage-systems/{system-id}/audit-log/")
@Api("Monitoring")
public class EmbeddedAuditLogImpl extends ArrayDataHandlers implements
        AuditLogImpl {
    /**
     * Target device for the internal messages sent when the full policy or the warning state
     * changes.
     */
    private final StorageDevice device;
    private final AuditLogService auditLogService;
    /**
     * Scopes record queries to this system and the audit log logger; the list, CSV export, info,
     * config and delete paths all use it, and getSecondaryLookup and getQueryAttributes both
     * expose it.
     */
    private final SecondaryLookup<LogRecordAttributes> secondaryLookup;
    private static final Logger LOG = LoggerFactory
            .getLogger(EmbeddedAuditLogImpl.class);
    /**
     * Milliseconds that setAuditLogConfig sleeps between the two forced policy-change messages; 3
     * * 1000 gives 3 seconds.
     */
    private final static Integer MEL_DUPLICATE_DELETE_THRESHOLD = 3 * 1000; // wait 3 seconds for mel logger before sending a new record



    public SecondaryLookup<LogRecordAttributes> getSecondaryLookup() {
        return secondaryLookup;
    }

    /**
     * Built per request with the injected servlet request and the raw path id or WWN; the request
     * is stored in the inherited field so CSV export can read the client locale, and the lookup is
     * built from the id string exactly as given.
     */
    public EmbeddedAuditLogImpl(@Context final HttpServletRequest request, @ApiParam(name = "system-id",
            value = "id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
        this.auditLogService = AuditLogServiceFactory.getService();
        this.secondaryLookup = LogRecordAttributes.getLogRecordSecondaryLookup(arrayIdOrWwn, LoggerType.auditLogLogger);
    }

    /**
     * Deprecated listing endpoint: with file=true it writes the matching records to a scratch CSV
     * file and returns it as a download, otherwise it streams records built by
     * AuditLogImplUtilities. Both paths pass the four optional bounds through unchanged, so the
     * meaning of null bounds is decided by the utilities.
     */
    @GET
    @ApiOperation(
            value = "Get a list of audit log messages.",
            nickname = "get-AuditLogMessagesEpoch",
            response = AuditLogGetResponse.class,
            notes = "This endpoint has been deprecated.  Refer to "
                    + "GET:/storage-systems/{system-id}/audit-log/messages and "
                    + "POST:/storage-systems/{system-id}/audit-log/messages for all future use. "
                    + "The audit log uses zero-based indexing.",
            extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 422, message = "Invalid Parameter", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Deprecated
    @Produces({"application/octet-stream", "application/json"})
    public Response getAuditLog(
            @ApiParam("Starting record ordinal inclusive.") @Nullable
            @QueryParam("startRecordOrdinal")
            Integer startRecord,
            @ApiParam("Ending record ordinal inclusive.") @Nullable
            @QueryParam("endingRecordOrdinal")
            Integer endingRecord,
            @ApiParam("Beginning date") @Nullable
            @QueryParam("beginDate")
            Long beginDate,
            @ApiParam("Ending date") @Nullable
            @QueryParam("endDate")
            Long endDate,
            @ApiParam(defaultValue = "false", value = "Return CSV file")
            @QueryParam("file")
            boolean returnFile
    ) throws Exception {
        Response.ResponseBuilder builder;
        if (returnFile) {
            builder = mkFileResponse(
                    convertResponseToCsv(startRecord, endingRecord, beginDate, endDate, secondaryLookup));
        } else {
            StreamingOutput response = AuditLogImplUtilities.buildGetResponseStream(startRecord, endingRecord,
                    beginDate, endDate, secondaryLookup);
            builder = Response.ok().entity(response);
        }
        return builder.build();
    }

    private NamedStreamingOutput convertResponseToCsv(
            @Nullable  Integer startRecord,
             @Nullable  Integer endingRecord,
             @Nullable  Long beginDate,
             @Nullable  Long endDate,
            @Nonnull SecondaryLookup<LogRecordAttributes> secondaryLookup
    ) throws SanModelException, IOException {
        File dir = ScratchFileImpl.findScratchDir();
        File file = new File(dir, "audit-log-events.csv");
        NamedStreamingOutput stream = new FileStreamingOutputWithDelete(
                file);

        // Without an injected servlet request the CSV falls back to English; otherwise it uses the
        // locale the servlet derives from the client's Accept-Language header.
        Locale locale = request == null ? Locale.forLanguageTag("en") : request.getLocale();
        // The file is written completely before the stream is returned, so the response only reads
        // a finished file.
        AuditLogImplUtilities.exportLogsToCsvFile(file, locale, startRecord, endingRecord, beginDate, endDate, secondaryLookup);
        return stream;
    }

    /**
     * Returns the same lookup as getSecondaryLookup, to satisfy the AuditLogImpl interface.
     */
    @Override
    public SecondaryLookup<LogRecordAttributes> getQueryAttributes() {
        return secondaryLookup;
    }

    @Override
    public HttpServletRequest getRequest() {
        return request;
    }

    @GET
    @ApiOperation(
            value ="Get the current audit log configuration.",
                    nickname = "get-AuditLogConfig",
                    response = AuditLogConfiguration.class,
                    extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}

            )
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("config")
    @Produces({"application/json"})
    public AuditLogConfiguration getAuditLogConfig() throws Exception {
        // Blocks the request thread until the service finishes loading; a load failure surfaces as
        // the exception thrown by Future.get.
        ListenableFuture<AuditLogConfiguration> config = auditLogService.loadConfiguration();
        return config.get();
    }

    /**
     * Merges the supplied non-null fields onto the current configuration, refuses changes that
     * would put the log straight into a full or warning condition, saves, then notifies the device
     * of a policy change and resyncs records. The warning state is measured before the merge so
     * that a change which clears an existing warning can trigger the threshold check and, when the
     * policy is unchanged, a forced policy toggle.
     */
    @POST
    @ApiOperation(
            value = "Updates the audit log configuration.",
            nickname = "update-AuditLogConfig",
            response = AuditLogConfiguration.class,
            notes = "The audit log can be used to see information regarding the endpoints that have been executed on the storage system",
            extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}

    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("config")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    public AuditLogConfiguration setAuditLogConfig(AuditLogConfiguration config) throws Exception {
        validateParameter(config);

        Integer defaultMaxRecords = AuditLogConfiguration.DEFAULT_MAX_RECORDS;
        Integer maxRecords = config.getAuditLogMaxRecords();
        Integer warnThresPct = config.getAuditLogWarningThresholdPct();

        // A null value means the field is not being changed; only values above DEFAULT_MAX_RECORDS
        // are rejected, so a value equal to the default passes.
        if(maxRecords != null && maxRecords > defaultMaxRecords) {
            throw new InvalidParameterException("auditLogMaxRecords must be < " + defaultMaxRecords, Collections.singletonList(maxRecords.toString()));
        }
        ProxyAuditLogImpl.validateWarningThreshold(warnThresPct);

        // The count and the current configuration are read once and reused for the before and
        // after checks, so the comparison reflects only the configuration change.
        int recordCount = AuditLogImplUtilities.fetchAuditLogCount(secondaryLookup);
        AuditLogConfiguration currConfig = new AuditLogConfiguration(getAuditLogConfig());
        // Whether the warning condition already held under the old settings; used after saving to
        // decide on the threshold check and the policy toggle.
        boolean raisedCondition = auditLogService.shouldRaiseWarningMel(currConfig, recordCount);
        AuditLogConfiguration.FullPolicy oldPolicy = currConfig.getAuditLogFullPolicy();

        // Fields left null in the request keep their current values.
        currConfig.copyNonNull(config);

        boolean raiseFull = auditLogService.shouldRaiseFullMel(currConfig, recordCount);
        boolean raiseWarn = auditLogService.shouldRaiseWarningMel(currConfig, recordCount);

        // Checked before saving, so a refused change leaves the stored configuration untouched;
        // the full condition takes precedence when both apply.
        if (raiseFull || raiseWarn) { //set to immediate warning condition
            ExceptionTypes condition = (raiseFull)? ExceptionTypes.auditLogImmediateFullCondition : ExceptionTypes.auditLogImmediateWarningCondition;
            throw SanModelException.mkDevlibException(condition,null);
        }
        auditLogService.saveConfiguration(currConfig);
        // Reloaded after saving so the response shows what the service actually stored.
        AuditLogConfiguration savedCfg = getAuditLogConfig();

        // oldPolicy was captured before copyNonNull, so this detects a policy change made by this
        // request.
        boolean policiesEqual = oldPolicy.equals(currConfig.getAuditLogFullPolicy());
        if (!policiesEqual) {
            InternalMessageDesc desc = auditLogService.buildPolicyChangeMessage(oldPolicy);
            auditLogService.sendInternalMessage(device, desc, true);
        }

        auditLogService.compareAndSyncRecords();

        if (raisedCondition) {
            auditLogService.runThresholdCheckTask();
            if (policiesEqual) {
                //need to insert a "preventSystemAccess" and "overwrite" pair in the queue so the q detects a change and clears the warning condition. wait 3 seconds
                InternalMessageDesc desc = auditLogService.buildPolicyChangeMessage(
                        AuditLogConfiguration.FullPolicy.preventSystemAccess);
                auditLogService.sendInternalMessage(device, desc, true);
                // Blocks the request thread for the whole pause, so the second message and the
                // response are both delayed by it.
                Thread.sleep(MEL_DUPLICATE_DELETE_THRESHOLD);
                desc = auditLogService.buildPolicyChangeMessage(
                        AuditLogConfiguration.FullPolicy.overWrite);
                auditLogService.sendInternalMessage(device, desc, true);
            }
        }
        return savedCfg;
    }

    @GET
    @ApiOperation(
            value = "Get audit log metadata.",
            nickname = "get-AuditLogInfo",
            response = AuditLogInfoResponse.class,
            extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("info")
    @Produces({"application/json"})
    public AuditLogInfoResponse getAuditLogInfo() {
        // Metadata is computed from the same lookup the list and delete endpoints use.
        return AuditLogImplUtilities.getAuditLogMetaData(secondaryLookup);
    }

    /**
     * Deletes records in exactly one of three modes: all records, records stamped before endDate,
     * or the first records beyond retentionCount. The total before deletion and the deleted count
     * feed an asynchronous check that clears the warning condition under the preventSystemAccess
     * policy.
     */
    @DELETE
    @ApiOperation(
            value = "Delete specified subset or all embedded audit log messages.",
            response = AuditLogDeleteResponse.class,
            nickname = "delete-AuditLogMessages",
            notes = "One of The following values must be selected and are mutually exclusive: retentionCount, endDate, or clearAll",
            extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({"application/json"})
    public AuditLogDeleteResponse deleteAuditLog(
            @ApiParam("Number of records to preserve within the log after deleting the audit logs from oldest to newest.")
            @Nullable
            @QueryParam("retentionCount")
            Integer retentionCount,
            @ApiParam("Delete all audit log records older than the specified time as a Unix timestamp in milliseconds.")
            @Nullable
            @QueryParam("endDate")
            Long endDate,
            @ApiParam("Clear all records")
            @Nullable
            @QueryParam("clearAll")
            Boolean clearAll
    ) throws Exception {
        // Only clearAll=true selects the clear-all mode.
        boolean isClearAll = Boolean.TRUE.equals(clearAll);
        // Examples: retentionCount alone or endDate alone passes; clearAll=false with neither
        // fails the first check; clearAll=true with endDate, or retentionCount with endDate, fails
        // the second.
        boolean isRetentionCount = retentionCount != null;
        boolean isEndDate = endDate != null;
        boolean endSpecified = isRetentionCount || isEndDate;

        if (!endSpecified && !isClearAll) {
            throw new InvalidParameterException("Specify either retentionCount, endDate, or clearAll parameter", Arrays.asList("retentionCount", "endDate", "clearAll"));
        }
        if ((endSpecified && isClearAll) || (isRetentionCount && isEndDate)) {
            throw new InvalidParameterException("retentionCount, endDate, and clearAll must be mutually exclusive",  Arrays.asList("retentionCount", "endDate", "clearAll"));
        }
        long deletedCount = 0;
        long availableRecords;
        // The data manager is closed when this block ends, after all deletes in it have run.
        try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
            // Counted before any deletion; the retention arithmetic and the later threshold
            // comparison both use this pre-delete total.
            availableRecords = dataManager.countRecords(secondaryLookup);
            if(isClearAll)
                deletedCount = dataManager.deleteRecords(secondaryLookup, null, null, true);
            else {
                if (isEndDate) {
                    // The deletes inside the stream share this transaction, which is committed
                    // only after the whole stream has been consumed.
                    Transaction txn = dataManager.withTransaction("Delete records from audit log", null);
                    try {
                        deletedCount = dataManager.streamRecords(secondaryLookup, null, null, false, stream -> {
                            return stream.filter(record -> {
                                // Strict comparison, so a record stamped exactly at endDate is
                                // kept; with endDate 1000, a record at 999 is deleted and one at
                                // 1000 is not.
                                return endDate > record.getTimeStamp();
                            }).map(LogRecord::getKey).peek(r -> {
                                LOG.debug("Attempting to delete record = {}", r);
                                dataManager.deleteRecord(r);
                            }).count();
                        });
                        txn.commit();
                    } finally {
                        txn.abort();
                    }
                } else {
                    Transaction txn = dataManager.withTransaction("Delete records from audit log", null);
                    try {
                        // important to note that the retentionCount is the # of records that should be retained
                        // so if we have 10 records in the audit log, and we only want to keep 5 (i.e. retentionCount),
                        // we determine the difference between the total number of records and retentionCount,
                        // and if the difference is greater than 0, then we limit that number of records that we delete.
                        long retainedCount = retentionCount;
                        // A retentionCount at or above the total gives zero or less and nothing is
                        // deleted; a negative retentionCount makes deleteCount exceed the total,
                        // so every record is deleted.
                        long deleteCount = availableRecords - retainedCount;
                        if (deleteCount > 0) {
                            // The first deleteCount keys in the lookup's iteration order are
                            // deleted, and the stream count becomes the reported deleted total.
                            deletedCount = (long) dataManager.streamKeys(secondaryLookup, null, null, false, stream -> {
                                return stream.limit(deleteCount).peek(r -> {
                                    LOG.debug("Attempting to delete record = {}", r);
                                    dataManager.deleteRecord(r);
                                }).count();
                            });
                            txn.commit();
                        }
                    } finally {
                        txn.abort();
                    }
                }
            }
        }

        // Effectively final copy so the callback below can read the deleted count.
        final long deletedRecordCount = deletedCount;
        AuditLogDeleteResponse response = new AuditLogDeleteResponse();
        // Narrowed to int for the response bean.
        response.setTotalDeletedRecords((int)deletedCount);

        //send threshold off/over warning if it dropped below threshold since delete
        ListenableFuture<AuditLogConfiguration> future = auditLogService.loadConfiguration();
        // Runs on the service's pool once the configuration has loaded, so the response is
        // returned without waiting for the warning check.
        Futures.addCallback(future, new FutureCallback<AuditLogConfiguration>() {
            @Override
            public void onSuccess(@Nullable AuditLogConfiguration result) {
                if(result == null) {
                    LOG.warn("Failed to load audit log configuration, unable to send CLEAR message");
                    return;
                }

                // Only the preventSystemAccess policy needs the clear message; under any other
                // policy the callback stops here.
                boolean isPreventSystem = AuditLogConfiguration.FullPolicy.preventSystemAccess.equals(result.getAuditLogFullPolicy());
                if(!isPreventSystem) {
                    LOG.debug("override enabled, no need to send internal message for deletions");
                    return;
                }

                // Example: 100 records before and 30 deleted leaves 70; if 100 raised the warning
                // and 70 does not, the cleared message is sent.
                long recordsRemain = availableRecords - deletedRecordCount;
                boolean oldWarnThres = auditLogService.shouldRaiseWarningMel(result, availableRecords);
                boolean newWarnThres = auditLogService.shouldRaiseWarningMel(result, recordsRemain);
                LOG.info("Purged records: prevTotal={}, recordsRemain={}, deleted={}, prevWarnThreshold={}, curWarnThreshold={}",
                        availableRecords, recordsRemain, deletedRecordCount, oldWarnThres, newWarnThres);

                // Acts only on a transition from warning to no warning, not when the log was
                // already below the threshold or is still above it.
                if(oldWarnThres && !newWarnThres) {
                    InternalMessageDesc desc = auditLogService.buildThresholdMessage(SecurityAuditLogEvent.cleared, false);
                    auditLogService.sendInternalMessage(device, desc, true);
                    //watchdog will send the Audit Log OK message
                    auditLogService.runThresholdCheckTask();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The deletion has already happened at this point; only the follow-up clear
                // message is skipped.
                LOG.warn("Failed to load audit log configuration", t);
            }
        }, auditLogService.getPool());

        return response;
    }
}
