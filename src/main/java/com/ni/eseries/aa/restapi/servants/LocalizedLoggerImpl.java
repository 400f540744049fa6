/*
 * Serves the service-log records of one storage system over REST for the GET request on this path.
 * The constructor resolves the target device from the path id when the resource is created, so
 * getEvents only has to choose the logger type and hand the record range, device id and request to
 * ServiceLogsApiServiceImpl.retrieveRecords. The result is written out through the inherited
 * mkResponseAsStream helper as a 200 response.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.internal.DeprecatedSince;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.LoggerRecordResponse;
import com.ni.eseries.aa.restapi.servantsgen.impl.ServiceLogsApiServiceImpl;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Provides the service log records of a storage system.
 */
@V2
@V3
@io.swagger.annotations.Api(value = "Monitoring")
@Path("storage-systems/{system-id}/service-logs/")
public class LocalizedLoggerImpl extends ArrayDataHandlers {

    private static final int START_RECORD_DEFAULT = 0;

    private static final int END_RECORD_DEFAULT = 50;

    /**
     * Set once in the constructor and only read by getEvents, which takes its id for the record
     * lookup.
     */
    private StorageDevice device;

    public LocalizedLoggerImpl(@Context HttpServletRequest request,
            @io.swagger.annotations.ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam(value = "system-id") String arrayIdOrWwn) {
        this.request = request;
        // The request is stored into the inherited field first, then the path value is resolved as
        // either an array id or a WWN, so a bad id fails while the resource is being built and no
        // handler runs.
        this.device = getDeviceOrThrowException(arrayIdOrWwn, false);
    }

    @GET
    @io.swagger.annotations.ApiOperation(value = "Get a list of log messages for a component.",
            response = LoggerRecordResponse.class, nickname = "get-LogMessages", notes = "",
            extensions = @io.swagger.annotations.Extension(
                    properties = @io.swagger.annotations.ExtensionProperty(name = "x-mode",
                            value = "embedded")))
    @io.swagger.annotations.ApiResponses(value = {
            @io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found") })
    public Response getEvents(
            @io.swagger.annotations.ApiParam(defaultValue = "cfwUpgradeLogger",
                    value = "LoggerType to retrieve records for",
                    allowableValues = "cfwUpgradeLogger, driveUpgradeLogger, iomServiceLogger, nvsramUpgradeLogger, cfwUpgradeTimestamp, driveUpgradeTimestamp, iomServiceTimestamp, nvsramUpgradeTimestamp") final @Nullable @QueryParam("loggerType") LoggerType requestedLoggerType,
            final @DeprecatedSince("2.0") @Deprecated @io.swagger.annotations.ApiParam(
                    value = "LoggerType to retrieve records for", required = false,
                    hidden = true) @QueryParam("LoggerType") @Nullable LoggerType deprecatedLoggerType,
            @io.swagger.annotations.ApiParam(value = "Starting record number", defaultValue = "0",
                    required = false) @QueryParam("startRecord") Integer startRecord,
            @io.swagger.annotations.ApiParam(value = "Ending record number", defaultValue = "50",
                    required = false) @QueryParam("endingRecord") Integer endRecord,
            @Context HttpServletRequest req) throws Exception {

        // The deprecated "LoggerType" query parameter takes precedence whenever it is present. For
        // example, ?loggerType=cfwUpgradeLogger&LoggerType=iomServiceLogger resolves to
        // iomServiceLogger, and if neither parameter is given a null type is passed on.
        final LoggerType loggerType =
                deprecatedLoggerType != null ? deprecatedLoggerType : requestedLoggerType;
        // startRecord and endRecord are passed through unchanged and may be null when they are
        // omitted; the 0 and 50 defaults appear only in the API documentation, not in this call.
        return mkResponseAsStream(
                ServiceLogsApiServiceImpl.retrieveRecords(loggerType, startRecord, endRecord,
                        device.getId(), req), Response.ok()).build();

    }

}
