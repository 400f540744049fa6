/*
 * Supplies, as default interface methods, REST endpoints that read audit log records either as a
 * streamed JSON response or as a CSV export saved as a private file. An implementer provides only
 * the current servlet request and the SecondaryLookup used to query record attributes. Both
 * endpoints parse optional begin and end times into epoch values, turning parse failures into
 * InvalidParameterException for the offending field. They then pass those bounds, the record
 * ordinal range and the lookup to AuditLogImplUtilities, which does the querying and formatting.
 * getDataManager separately builds the key-to-record data manager and adds preservation of failed
 * operations when deferred database operations are on.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordAttributes;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordKey;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.restapi.beans.AuditLogGetResponse;
import com.ni.eseries.aa.restapi.beans.AuditLogMessagesRequest;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.utils.AuditLogImplUtilities;
import com.ni.eseries.aa.utils.DateTimeConverter;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.net.URI;
import java.util.Collections;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

/**
 * Audit Log Fronting Interface
 * <p>
 * Interface to implement REST operations for records in the audit log repository.
 * <p>
 * Data model classes refer to the bdb.model package.
 */
public interface AuditLogImpl {

    /**
     * Base name passed to PrivateFileImpl.createFile; getAuditLogFile expects the created file's
     * name to begin with an id followed by an underscore and takes that id as the file's guid.
     */
    static final String EXPORT_FILENAME = "audit-log-events.csv";

    /**
     * @return An {@link HttpServletRequest}
     */
    HttpServletRequest getRequest();

    /**
     * @return A {@link SecondaryLookup} of attributes for the audit log
     */
    SecondaryLookup<LogRecordAttributes> getQueryAttributes();

    /**
     * Gets the &lt;LogRecordKey, LogRecord &gt; data manager instance.
     *
     * @return The &lt;LogRecordKey, LogRecord &gt; data manager instance.
     */
    default DataManagerV2<LogRecordKey, LogRecord> getDataManager() {
        // Each call goes through the factory's builder; nothing here caches the built manager.
        DataManagerV2Factory.Builder<LogRecordKey, LogRecord> builder = DataManagerV2Factory.getInstance(LogRecordKey.class, LogRecord.class);

        // Preserve failed operations only while deferred db ops are enabled
        if (NetworkLoggerService.getInstance().isDeferredDbOpsEnabled()) {
            // Only while the network logger service reports deferred database operations as
            // enabled; otherwise the builder is built with its defaults.
            builder.withPreserveFailedOps();
        }
        return builder.build();
    }

    /**
     * JAX-RS annotations on this default method are inherited by an implementing resource class
     * that overrides nothing, so implementers get the endpoint without redeclaring it.
     */
    @GET
    @Path("/messages")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(
            value = "Get a list of audit log messages.",
            nickname = "get-AuditLogMessages",
            notes = "The audit log uses zero-based indexing. <br><br> " +
                    "beginTime and endTime can be the following formats(UTC):<br>" +
                    "'yyyy-mm-ddThh:mm:ssZ',<br>" +
                    "'yyyy-mm-ddThh:mm:ss.sssZ',<br>" +
                    "'yyyy-mm-ddThh:mm:ss+|-hh:mm <br><br>" +
                    "EXAMPLES:<br>" +
                    "'2018-01-15T05:06:08Z',<br>" +
                    "'2018-07-12T17:57:14.922Z',<br>" +
                    "'2018-07-13T14:59:52+00:00'",
            response = AuditLogGetResponse.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "successful operation", response = AuditLogGetResponse.class),
            @ApiResponse(code = 404, message = "An error occurred when attempting to retrieve audit log messages"),
            @ApiResponse(code = 422, message = "Invalid Parameter")
    })
    default Response getAuditLogMessages(
            @ApiParam("Starting record ordinal inclusive.")
            @Nullable @QueryParam("startRecordOrdinal") Integer startRecord,
            @ApiParam("Ending record ordinal inclusive.")
            @Nullable @QueryParam("endingRecordOrdinal") Integer endingRecord,
            @ApiParam("Beginning time in the form of 'yyyy-mm-ddThh:mm:ssZ'")
            @Nullable @QueryParam("beginTime") String beginTime,
            @ApiParam("Ending time in the form of 'yyyy-mm-ddThh:mm:ssZ'")
            @Nullable @QueryParam("endTime") String endTime
    ) throws Exception {

        // Stay null when the query parameter is absent and are passed on as null, so an omitted
        // bound is left to AuditLogImplUtilities.
        Long beginEpochTime = null;
        Long endEpochTime = null;

        if (beginTime != null) {
            try {
                // A parse failure is rethrown as InvalidParameterException naming beginTime, so
                // the client learns which field failed; other exception types propagate unchanged.
                beginEpochTime = DateTimeConverter.getEpochTime(beginTime);
            } catch (IllegalArgumentException e) {
                throw new InvalidParameterException(e, Collections.singletonList("beginTime"));
            }

        }
        // Parsed independently of beginTime; nothing here checks that the end comes after the
        // beginning.
        if (endTime != null) {
            try {
                endEpochTime = DateTimeConverter.getEpochTime(endTime);
            } catch (IllegalArgumentException e) {
                throw new InvalidParameterException(e, Collections.singletonList("endTime"));
            }

        }

        // The ordinals are passed through unchanged and may be null; JAX-RS calls the returned
        // StreamingOutput's write method while sending the 200 body, so the query runs as the
        // response is written.
        StreamingOutput response = AuditLogImplUtilities.buildGetResponseStream(startRecord, endingRecord, beginEpochTime, endEpochTime, getQueryAttributes());
        return Response.ok(response).build();
    }

    @POST
    @Path("/messages")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(
            value = "Retrieves the requested list of audit log messages as a private file.",
            nickname = "get-AuditLogMessagesFile",
            notes = "This API will return a URL path to the file to be retrieved in the response. " +
                    "This API will also returna fileID to be used with URI files/private/{id}. " +
                    "The audit log uses zero-based indexing. <br><br> " +
                    "beginTime and endTime can be the following formats(UTC):<br>" +
                    "'yyyy-mm-ddThh:mm:ssZ',<br>" +
                    "'yyyy-mm-ddThh:mm:ss.sssZ',<br>" +
                    "'yyyy-mm-ddThh:mm:ss+|-hhmm <br><br>" +
                    "EXAMPLES:<br>" +
                    "'2018-01-15T05:06:08Z',<br>" +
                    "'2018-07-12T17:57:14.922Z',<br>" +
                    "'2018-07-13T14:59:52+00:00'",
            response = PrivateFileInfo.class,
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "successful operation", response = PrivateFileInfo.class),
            @ApiResponse(code = 404, message = "An error occurred when attempting to retrieve audit log messages"),
            @ApiResponse(code = 422, message = "Invalid Parameter", response = CallResponse.class)
    })
    default PrivateFileInfo getAuditLogFile(@Context UriInfo uriInfo, AuditLogMessagesRequest req) throws Exception {
        // Same time parsing as the GET endpoint, but the values come from the request body instead
        // of query parameters.
        Long beginEpochTime = null;
        Long endEpochTime = null;

        if (req.getBeginTime() != null) {
            try {
                beginEpochTime = DateTimeConverter.getEpochTime(req.getBeginTime());
            } catch (IllegalArgumentException e) {
                throw new InvalidParameterException(e, Collections.singletonList("beginTime"));
            }

        }
        if (req.getEndTime() != null) {
            try {
                endEpochTime = DateTimeConverter.getEpochTime(req.getEndTime());
            } catch (IllegalArgumentException e) {
                throw new InvalidParameterException(e, Collections.singletonList("endTime"));
            }

        }

        // The audit-logs will be written to a CSV file and stored as a private file.
        java.nio.file.Path auditLogFilePath = PrivateFileImpl.createFile(EXPORT_FILENAME);

        HttpServletRequest request = getRequest();
        // Without a current request, English is used as the locale for the export.
        Locale locale = request == null ? Locale.forLanguageTag("en") : request.getLocale();

        // The export finishes before this method continues, so the file length read below is the
        // length of the completed CSV.
        AuditLogImplUtilities.exportLogsToCsvFile(auditLogFilePath.toFile(), locale, req.getStartRecordOrdinal(), req.getEndingRecordOrdinal(), beginEpochTime, endEpochTime, getQueryAttributes());
        String nameOfFile = auditLogFilePath.toFile().getName();
        // Takes everything before the first underscore as the id, for example a file named
        // 3f2a_audit-log-events.csv yields 3f2a.
        final String guid = nameOfFile.substring(0, nameOfFile.indexOf('_'));

        // UriBuilder.path(Class) appends PrivateFileImpl's @Path value to the base URI, then the
        // guid is appended, giving the private-file URI for this export.
        final URI uri = uriInfo.getBaseUriBuilder()
                .path(PrivateFileImpl.class)
                .path(guid)
                .build();
        // Reports the byte size of the finished file along with the guid and URI the client uses
        // to download it.
        return new PrivateFileInfo(auditLogFilePath.toFile().length(), guid, uri);

    }

}
