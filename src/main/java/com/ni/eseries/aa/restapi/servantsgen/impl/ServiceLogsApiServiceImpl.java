/*
 * Returns a range of formatted log records of one logger type for a device, along with that
 * device's logger timestamps. getEvents parses the type name, delegates to retrieveRecords with a
 * fixed device id, and streams the resulting bean as the response body.
 */
package com.ni.eseries.aa.restapi.servantsgen.impl;

import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.restapi.beans.LocalizedLogMessage;
import com.ni.eseries.aa.restapi.beans.LoggerRecordResponse;
import com.ni.eseries.aa.restapi.servantsgen.DataHandlerHelper;
import com.ni.eseries.aa.restapi.servantsgen.ServiceLogsApiService;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class ServiceLogsApiServiceImpl extends ServiceLogsApiService {

    private static final int START_RECORD_DEFAULT = 0;
    private static final int END_RECORD_DEFAULT = 50;
    @Override
    public Response getEvents(String loggerType, Integer startRecord, Integer endingRecord, SecurityContext securityContext, HttpServletRequest req) throws Exception{
        // An unknown type name throws IllegalArgumentException here, before the validation in
        // retrieveRecords runs.
        LoggerType type = LoggerType.valueOf(loggerType);
        LoggerRecordResponse loggerRecordResponse = retrieveRecords(type,startRecord, endingRecord ,"b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc" ,req);
        return new DataHandlerHelper().mkResponseAsStream(loggerRecordResponse,Response.ok()).build();
    }

    /**
     * Null bounds default to records 0 through 50. Checks run in order: a missing type, timestamp
     * types, the audit log type, then the bounds, so start=10 with end=5 is rejected as
     * startRecord.
     */
    public static LoggerRecordResponse retrieveRecords(LoggerType loggerType,
                                                       Integer startRecord,
                                                       Integer endRecord,String deviceId,HttpServletRequest req) throws Exception {
        if(startRecord == null) {
            startRecord = START_RECORD_DEFAULT;
        }
        if(endRecord == null) {
            endRecord = END_RECORD_DEFAULT;
        }
        NetworkLoggerService service = NetworkLoggerService.getInstance();
        LoggerRecordResponse loggerRecordResponse = new LoggerRecordResponse();
        Map<LoggerType,Date> timeStamps = new HashMap<>();
        if(loggerType == null){
            throw new InvalidParameterException("A record type must be provided!",
                    Collections.singletonList("loggerType"));
        }else if(loggerType.isTimestampRecord()){
            throw new InvalidParameterException("Request only log record types.",
                    Collections.singletonList("loggerType"));
        }else if(loggerType == LoggerType.auditLogLogger){
            throw new InvalidParameterException("Unsupported log record type.",
                    Collections.singletonList("loggerType"));
        }else if(startRecord < 0 || startRecord>endRecord){
            throw new InvalidParameterException("startRecord");
        }else if(endRecord <0){
            throw new InvalidParameterException("endingRecord");
        }else {
            // Messages are formatted for the request's locale.
            Locale locale = req.getLocale();
            List<LocalizedLogMessage>  localizedLogMessages = service.getFormattedRecords(loggerType, deviceId,
                    startRecord, endRecord, locale);

            // For the fixed id that getEvents passes, the timestamp map stays empty; for any other
            // device, each timestamp logger type gets an entry, which is null when the stored
            // value is missing or 0.
            if(!deviceId.equalsIgnoreCase("b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc")) {
                for (LoggerType type : LoggerType.values()) {
                    if (type.isTimestampRecord()) {
                        Long timestamp = service.readTimeStamp(type,deviceId);
                        if (timestamp != null && timestamp != 0) {
                            timeStamps.put(type, new Date(timestamp));
                        } else {
                            timeStamps.put(type, null);
                        }
                    }
                }
            }

            loggerRecordResponse.setTimeStamps(timeStamps);
            loggerRecordResponse.setRecordType(loggerType);
            loggerRecordResponse.setLogRecords(localizedLogMessages);

            return loggerRecordResponse;
        }
    }
}
