/*
 * Serves the proxy-mode audit-log REST endpoints under audit-log/: listing messages, exporting
 * them to a private file, reading and updating the configuration, reading metadata, and deleting
 * records. Message listing and export are handled by AuditLogImpl default methods, which read the
 * request and the record lookup back through getRequest and getQueryAttributes. Configuration
 * reads and writes go through the AuditLogService from the factory. Metadata and deletion query
 * records through the one SecondaryLookup built in the constructor. Deletion accepts exactly one
 * selector, removes records inside a data manager, and then reloads the configuration
 * asynchronously to log the warning-threshold state before and after.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordAttributes;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordKey;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;
import com.ni.eseries.aa.restapi.beans.AuditLogDeleteResponse;
import com.ni.eseries.aa.restapi.beans.AuditLogGetResponse;
import com.ni.eseries.aa.restapi.beans.AuditLogInfoResponse;
import com.ni.eseries.aa.restapi.beans.AuditLogMessagesRequest;
import com.ni.eseries.aa.utils.AuditLogImplUtilities;
import com.sleepycat.je.Transaction;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V2
@V3
@Api(value = "Monitoring")
@Path("audit-log/")
public class ProxyAuditLogImpl extends ArrayDataHandlers implements AuditLogImpl
{
    private static final Logger LOG =
        LoggerFactory.getLogger(ProxyAuditLogImpl.class);
    /**
     * Loads and saves the configuration, syncs records, decides warning thresholds and supplies
     * the executor that runs the delete callback.
     */
    private final AuditLogService auditLogService;
    /**
     * One lookup serves metadata, deletion and the inherited query methods, so they all act on the
     * same audit-logger record set.
     */
    private final SecondaryLookup<LogRecordAttributes> secondaryLookup;

    public ProxyAuditLogImpl(@Context HttpServletRequest request)
    {
        // Stores the request in the inherited field that getRequest returns to the interface's
        // default methods.
        this.request = request;
        auditLogService = AuditLogServiceFactory.getService();
        // Built from a fixed identifier and LoggerType.auditLogLogger; it is created once per
        // instance and never reassigned.
        secondaryLookup = LogRecordAttributes.getLogRecordSecondaryLookup(
            "b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc", LoggerType.auditLogLogger);
    }

    /**
     * Hands the interface's default methods the same lookup that getAuditLogInfo and
     * deleteAuditLog use, so reads and deletes see the same records.
     */
    @Override
    public SecondaryLookup<LogRecordAttributes> getQueryAttributes()
    {
        return secondaryLookup;
    }

    @Override
    public HttpServletRequest getRequest()
    {
        return this.request;
    }

    /**
     * This override carries the JAX-RS and Swagger annotations, while the interface-qualified
     * super call does the work; null query parameters are passed through unchanged.
     */
    @Override
    @GET
    @Path("/messages")
    @Produces({ "application/json" })
    @ApiOperation(
        value = "Get a list of audit log messages.",
        nickname = "get-ProxyAuditLogMessages",
        notes = "The audit log uses zero-based indexing. <br><br>"
            + " beginTime and endTime can be the following formats(UTC):<br>'yyyy-mm-ddThh:mm:ssZ',"
            + "<br>'yyyy-mm-ddThh:mm:ss.sssZ'," + "<br>'yyyy-mm-ddThh:mm:ss+|-hh:mm "
            + "<br><br>EXAMPLES:<br>'2018-01-15T05:06:08Z',"
            + "<br>'2018-07-12T17:57:14.922Z',<br>'2018-07-13T14:59:52+00:00'",
        response = AuditLogGetResponse.class,
        extensions = {
            @io.swagger.annotations.Extension(
                properties = @ExtensionProperty(
                    name = "x-mode",
                    value = "proxy"))
        })
    public Response getAuditLogMessages(
        @ApiParam(value = "Starting record ordinal inclusive.")
        @Nullable @QueryParam("startRecordOrdinal") Integer startRecord,
        @ApiParam(value = "Ending record ordinal inclusive.")
        @Nullable @QueryParam("endingRecordOrdinal") Integer endingRecord,
        @ApiParam(value = "Beginning time.")
        @Nullable @QueryParam("beginTime") String beginTime,
        @ApiParam(value = "Ending time.")
        @Nullable @QueryParam("endTime") String endTime) throws Exception
    {
        return AuditLogImpl.super.getAuditLogMessages(startRecord, endingRecord,
            beginTime, endTime);
    }

    @Override
    @POST
    @Path("/messages")
    @Produces({ "application/json" })
    @ApiOperation(
        value = "Retrieves the requested list of audit log messages as a "
            + "private file.",
        nickname = "get-ProxyAuditLogMessagesFile",
        notes = "This API will return a URL path to the file to be retrieved"
            + " in the response. This API will also return"
            + "a fileID to be used with URI files/private/{id}. ",
        response = PrivateFileInfo.class,
        extensions = {
            @io.swagger.annotations.Extension(
                properties = @ExtensionProperty(
                    name = "x-mode",
                    value = "proxy"))
        })
    public PrivateFileInfo getAuditLogFile(
        @Context UriInfo uriInfo,
        AuditLogMessagesRequest req) throws Exception
    {
        // The body is checked before the default method runs, and that method receives the same
        // uriInfo and request object.
        validateParameter(req);
        return AuditLogImpl.super.getAuditLogFile(uriInfo, req);
    }

    @GET
    @ApiOperation(value = "Get the current audit log configuration.",
        nickname = "get-ProxyAuditLogConfig",
        response = AuditLogConfiguration.class,
        extensions = {
            @io.swagger.annotations.Extension(
                properties = @ExtensionProperty(
                    name = "x-mode",
                    value = "proxy"))
        })
    @ApiResponses(
        value = {
            @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
            @ApiResponse(
                code = 424,
                message = "StorageDevice offline")
        })
    @Produces(
        { "application/json" })
    @Path("config")
    public AuditLogConfiguration getAuditLogConfig() throws Exception
    {
        // loadConfiguration is asynchronous, so the configuration arrives as a ListenableFuture.
        ListenableFuture<AuditLogConfiguration> config =
            auditLogService.loadConfiguration();
        // get() blocks the request thread until loading finishes; a failed load surfaces as an
        // ExecutionException, which escapes through the throws clause.
        return config.get();
    }

    @POST
    @ApiOperation(value = "Updates the audit long configuration.",
        nickname = "update-ProxyAuditLogConfig",
        response = AuditLogConfiguration.class,
        extensions = {
            @io.swagger.annotations.Extension(
                properties = @ExtensionProperty(
                    name = "x-mode",
                    value = "proxy"))
        })
    @ApiResponses(
        value = {
            @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
            @ApiResponse(
                code = 424,
                message = "StorageDevice offline")
        })
    @Consumes(
        { "application/json" })
    @Produces(
        { "application/json" })
    @Path("config")
    public AuditLogConfiguration setAuditLogConfig(
        AuditLogConfiguration config) throws Exception
    {
        validateParameter(config);
        // A null maxRecords skips this check, and a value equal to DEFAULT_MAX_RECORDS is
        // accepted, because only strictly greater values throw.
        Integer defaultMaxRecords = AuditLogConfiguration.DEFAULT_MAX_RECORDS;
        Integer maxRecords = config.getAuditLogMaxRecords();
        Integer warnThresPct = config.getAuditLogWarningThresholdPct();
        if (maxRecords != null && maxRecords > defaultMaxRecords)
        {
            throw new InvalidParameterException(
                "auditLogMaxRecords must be < " + defaultMaxRecords,
                Collections.singletonList(maxRecords.toString()));
        }
        // Both limits are checked before anything is saved, so a rejected request leaves the
        // stored configuration untouched.
        validateWarningThreshold(warnThresPct);
        // Save, reload, then sync: the returned object is what the service loads after the save,
        // not the request body, and compareAndSyncRecords is only called once the new settings
        // have been handed to the service.
        auditLogService.saveConfiguration(config);
        AuditLogConfiguration savedCfg = getAuditLogConfig();
        auditLogService.compareAndSyncRecords();
        return savedCfg;
    }

    /**
     * A null threshold is accepted, and a value equal to DEFAULT_THRES_PCT_MIN or
     * DEFAULT_THRES_PCT_MAX passes; only values strictly outside that range throw, with the
     * offending value attached.
     */
    static void validateWarningThreshold(Integer warnThresPct)
        throws InvalidParameterException
    {
        if (warnThresPct != null &&
            (warnThresPct < AuditLogConfiguration.DEFAULT_THRES_PCT_MIN ||
                warnThresPct > AuditLogConfiguration.DEFAULT_THRES_PCT_MAX))
        {
            String message = "auditLogWarningThresholdPct must be > " +
                AuditLogConfiguration.DEFAULT_THRES_PCT_MIN + " and < " +
                AuditLogConfiguration.DEFAULT_THRES_PCT_MAX;
            throw new InvalidParameterException(message,
                Collections.singletonList(warnThresPct.toString()));
        }
    }

    @GET
    @ApiOperation(value = "Get audit log metadata.",
        nickname = "get-ProxyAuditLogInfo",
        response = AuditLogInfoResponse.class,
        notes = "",
        extensions = {
            @io.swagger.annotations.Extension(
                properties = @ExtensionProperty(
                    name = "x-mode",
                    value = "proxy"))
        })
    @ApiResponses(
        value = {
            @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
            @ApiResponse(
                code = 424,
                message = "StorageDevice offline")
        })
    @Produces(
        { "application/json" })
    @Path("info")
    public AuditLogInfoResponse getAuditLogInfo()
    {
        // The metadata is computed entirely by the utility from the shared lookup; nothing is
        // cached here.
        return AuditLogImplUtilities.getAuditLogMetaData(secondaryLookup);
    }

    @DELETE
    @ApiOperation(
        value = "Delete specified subset or all proxy audit log messages.",
        response = AuditLogDeleteResponse.class,
        nickname = "delete-ProxyAuditLogMessages",
        notes = "This will not delete entries from the audit log on a system "
            + "with embedded webservices. One of The following values must be "
            + "selected and are mutually exclusive: retentionCount, endDate, "
            + "or clearAll",
        extensions = {
            @io.swagger.annotations.Extension(
                properties = @ExtensionProperty(
                    name = "x-mode",
                    value = "proxy"))
        })
    @ApiResponses(
        value = {
            @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
            @ApiResponse(
                code = 424,
                message = "StorageDevice offline")
        })
    @Produces(
        { "application/json" })
    public AuditLogDeleteResponse deleteAuditLog(
        @ApiParam(
            value = "Number of records to preserve within the log after "
                + "deleting the audit logs from oldest to newest.")
        @Nullable @QueryParam("retentionCount") Integer retentionCount,
        @ApiParam(
            value = "Delete all audit log records older than the specified "
                + "time as a Unix timestamp in milliseconds.")
        @Nullable @QueryParam("endDate") Long endDate,
        @ApiParam(
            value = "Clear all records")
        @Nullable @QueryParam("clearAll") Boolean clearAll)
        throws Exception
    {
        // Validate properties
        boolean isClearAll = Boolean.TRUE.equals(clearAll);
        // Example: retentionCount=5 with no other selector makes endSpecified true and isClearAll
        // false, so both checks below pass and the retention branch runs.
        boolean isRetentionCount = (retentionCount != null);
        boolean isEndDate = (endDate != null);
        boolean endSpecified = isRetentionCount || isEndDate;

        // For retentionCount and endDate only presence counts. clearAll counts only when it is
        // true, so only clearAll=true selects the clear-all branch.
        if (!endSpecified && !isClearAll)
        {
            // Reached when nothing is given, and also when clearAll=false is the only parameter.
            throw new InvalidParameterException("Specify either retentionCount"
                + ", endDate, or clearAll parameter", Arrays.asList(
                    "retentionCount", "endDate", "clearAll"));
        }

        // Rejects clearAll=true combined with either other selector, and retentionCount combined
        // with endDate; clearAll=false never conflicts.
        if ((endSpecified && isClearAll) || (isRetentionCount && isEndDate))
        {
            throw new InvalidParameterException("retentionCount, endDate, "
                + "and clearAll must be mutually exclusive", Arrays.asList(
                    "retentionCount", "endDate", "clearAll"));
        }

        // Stays 0 when the retention branch finds nothing to delete.
        long deletedCount = 0;
        long availableRecords;
        // try-with-resources closes the data manager after any branch, including when a delete
        // throws.
        try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager())
        {
            // Counted before any deletion; this count drives the retention arithmetic and is later
            // logged as the previous total.
            availableRecords = dataManager.countRecords(secondaryLookup);
            if (isClearAll)
            {
                // Null bounds with the true flag delete through the lookup in one call, with no
                // transaction opened here.
                deletedCount =
                    dataManager.deleteRecords(secondaryLookup, null, null, true);
            }
            else if (isEndDate)
            {
                Transaction transaction = dataManager.withTransaction("Delete records from audit log", null);

                // If streaming or a delete throws, commit is skipped and the finally block aborts
                // the transaction.
                try
                {
                    // The filter keeps records whose timestamp is strictly before endDate, so a
                    // record stamped exactly at endDate survives. Because filtering makes the size
                    // unknown, count() must walk the stream, which runs peek and deletes each key;
                    // the count becomes deletedCount.
                    deletedCount = dataManager.streamRecords(secondaryLookup,
                        null, null, false, s -> {
                        return s
                            .filter(
                                record -> endDate > record.getTimeStamp())
                            .map(LogRecord::getKey)
                            .peek(recordKey -> {
                                LOG.debug(
                                    "Attempting to delete record = {}",
                                    recordKey);
                                dataManager.deleteRecord(recordKey);
                            }).count();
                    });

                    transaction.commit();
                }
                finally
                {
                    transaction.abort();
                }
            }
            else
            {
                Transaction transaction = dataManager.withTransaction("Delete records from audit log", null);

                try
                {
                    // Unboxing is safe here: with clearAll not set and endDate absent, the first
                    // check guarantees retentionCount is present.
                    long retainedCount = retentionCount;
                    // Example: 120 available and 100 retained gives deleteCount 20. Retaining 150
                    // gives -30, so nothing is deleted, no commit happens and deletedCount stays
                    // 0. The sign of retentionCount is not checked, so a negative value makes
                    // deleteCount exceed availableRecords and lets every streamed key through.
                    long deleteCount = availableRecords - retainedCount;
                    if (deleteCount > 0)
                    {
                        deletedCount = dataManager.streamKeys(
                            secondaryLookup, null, null,
                            false, s -> {
                                // limit sits before peek, so only the first deleteCount keys in
                                // the stream's order are deleted.
                                return s
                                    .limit(deleteCount)
                                    .peek(recordKey -> {
                                        LOG.debug(
                                            "Attempting to delete record = {}",
                                            recordKey);
                                        dataManager.deleteRecord(recordKey);
                                    }).count();
                            });

                        transaction.commit();
                    }
                }
                finally
                {
                    transaction.abort();
                }
            }
        }

        // deletedCount is reassigned above, so the lambda below cannot capture it; this copy is
        // effectively final, and availableRecords is assigned exactly once.
        long deletedRecordCount = deletedCount;
        // Finally, build up a response to send to client
        // Include how many records were deleted
        AuditLogDeleteResponse response = new AuditLogDeleteResponse();
        // The response reports the count as an int.
        response.setTotalDeletedRecords((int) deletedCount);
        // check if we require post action for when a user clears the logs
        // manually
        ListenableFuture<AuditLogConfiguration> future =
            auditLogService.loadConfiguration();
        // The callback runs on the service pool, and the response is returned without waiting, so
        // nothing the callback finds changes what the client receives.
        Futures.addCallback(future, new FutureCallback<AuditLogConfiguration>()
        {
            @Override
            public void onSuccess(@Nullable AuditLogConfiguration result)
            {
                // A null configuration stops the callback after a warning.
                if (result == null)
                {
                    LOG.warn("Failed to load audit log configuration, unable "
                        + "to send CLEAR message");
                    return;
                }
                // Only the preventSystemAccess full policy continues; any other policy, including
                // null, returns here.
                boolean isPreventSystem = AuditLogConfiguration.FullPolicy.preventSystemAccess
                    .equals(result.getAuditLogFullPolicy());
                if (!isPreventSystem)
                {
                    LOG.debug("override enabled, no need to send internal "
                        + "message for deletions");
                    return;
                }
                // Example: 120 available and 20 deleted leaves 100.
                long recordsRemain = availableRecords - deletedRecordCount;
                // The warning decision is evaluated for the count before deletion and for the
                // count after it; both results are only logged here.
                boolean oldWarnThres = auditLogService.shouldRaiseWarningMel(
                    result, availableRecords);
                boolean newWarnThres = auditLogService.shouldRaiseWarningMel(
                    result, recordsRemain);
                LOG.info(
                    "Purged records: prevTotal={}, recordsRemain={}, "
                        + "deleted={}, prevWarnThreshold={}, curWarnThreshold={}",
                    availableRecords, recordsRemain, deletedRecordCount,
                    oldWarnThres, newWarnThres);
            }

            @Override
            public void onFailure(@Nonnull Throwable t)
            {
                // A failed load is only logged; the delete has already happened and the response
                // may already be sent.
                LOG.warn("Failed to load audit log configuration", t);
            }
        }, auditLogService.getPool());
        // Returned at once, possibly before the configuration callback has run.
        return response;
    }
}
