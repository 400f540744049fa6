/*
 * Holds one audit log entry for an HTTP request, a CLI command or an SSH session event, and
 * converts it to a JSON string, from a JSON string, and to a single CSV row. Records are assembled
 * with the nested builder, which takes client IP, user and logging agent up front and never sets
 * timestamp, dateTime or recordOrdinal; those arrive through setters or JSON. toCSV and
 * getLocalizableHeader list the same sixteen columns in the same order, so a header line and data
 * rows line up. Serialization and header lookup failures are logged and reported as a null return
 * instead of an exception.
 */
package com.ni.eseries.aa.devicemgt.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService;
import com.ni.eseries.aa.devicemgt.distlogger.resources.AuditLogMessageType;
import com.ni.eseries.aa.devicemgt.model.events.AuditLogLoginEvent;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
@XmlRootElement
@ApiModel(description = "Audit log record.")
public class AuditLogRecord implements Serializable {
    private static final Logger LOG = LoggerFactory.getLogger(AuditLogRecord.class);
    /**
     * One shared mapper serves both toJSON and loadJSON, so a record written by one is read back
     * with the same settings by the other.
     */
    private static final ObjectMapper jsonMapper = ObjectMapperFactory.getObjectMapper();
    /**
     * Minimal quoting quotes a field only when it needs it, for example when it contains a comma
     * or quote, and any null value prints as an empty field, so unset optional columns come out
     * blank.
     */
    private static final CSVFormat csvFormat = CSVFormat.DEFAULT.withQuoteMode(QuoteMode.MINIMAL).withNullString("");

    /**
     * Fixed labels usable as the loggingAgent value for entries that do not come from a REST call.
     */
    public static final String LOGGING_AGENT_SSH = "Support";
    public static final String LOGGING_AGENT_NTP = "NTP Server";
    public static final String LOGGING_AGENT_DL_MANAGER = "Download Manager";
    public static final String LOGGING_AGENT_SECURITY_MESSAGES = "Security Messages";

    @ApiModelProperty(required = true, value = "HTTP method, for example GET and POST.")
    private String method;

    @ApiModelProperty(required = true, value = "Accessed URL.")
    private String accessedUrl;

    @ApiModelProperty(required = true, value = "IP address of client.")
    private String clientIp;

    @ApiModelProperty(required = true, value = "Username of the user accessing the URL.")
    private String userId;

    @ApiModelProperty(required = true, value = "HTTP status code of the operation.")
    private Integer httpStatus;

    @ApiModelProperty(required = true, value = "HTTP reason phrase.")
    private String httpReasonPhrase;

    @ApiModelProperty(required = true, value = "Indicates if the user was authenticated by WSP in a federated security environment.")
    private Boolean isFederated;

    @ApiModelProperty(required = true, value = "Logging agent.")
    private String loggingAgent;

    @ApiModelProperty(required = true, value = "The user agent.")
    private String userAgent;

    @ApiModelProperty("CLI command executed.")
    private String cliCommandExecuted;

    @ApiModelProperty("CLI status code or request for input files.")
    private String cliReturnStatus;

    @ApiModelProperty("Symbol procedure.")
    private String symbolProcedure;

    /**
     * Written to CSV through the enum constant's toString, so the column shows the constant name.
     */
    @ApiModelProperty("SSH login event type.")
    private AuditLogLoginEvent.LoginEventType sshEventType;

    @ApiModelProperty("SSH session process ID.")
    private Integer sshSessionPid;

    @ApiModelProperty("SSH session duration (in seconds).")
    private Integer sshSessionDuration;

    /**
     * Not filled by the builder; it stays null until setTimestamp or JSON loading supplies it, and
     * a null prints as an empty CSV field.
     */
    @ApiModelProperty(required = true, value = "Date and time of accessed URL in seconds since midnight GMT on January 1, 1970.")
    private Long timestamp;

    @ApiModelProperty(required = true, value = "Date and time of accessed URL in the form of 'yyyy-mm-ddThh:mm:ssZ'")
    private String dateTime;

    /**
     * Carried only in JSON; neither toCSV nor the header includes it.
     */
    @ApiModelProperty(required = true, value = "Record ordinal.")
    private Integer recordOrdinal;

    @ApiModelProperty("Optional Text.")
    private String optionalText;

    /**
     * Chained builder: the constructor takes the three identifying values, each other setter
     * stores one optional field and returns this, and build copies everything into a new record.
     */
    public static class AuditLogRecordBuilder {
        private String method;
        private String accessedUrl;
        private String clientIp;
        private String userId;
        private Integer httpStatus;
        private String httpReasonPhrase;
        private Boolean isFederated;
        private String loggingAgent;
        private String userAgent;
        private String cliCommandExecuted;
        private String cliReturnStatus;
        private String symbolProcedure;
        private AuditLogLoginEvent.LoginEventType sshEventType;
        private Integer sshSessionPid;
        private Integer sshSessionDuration;
        private String optionalText;

        public AuditLogRecordBuilder(String clientIp, String userId, String loggingAgent) {
            this.clientIp = clientIp;
            this.userId = userId;
            this.loggingAgent = loggingAgent;
        }

        public AuditLogRecordBuilder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public AuditLogRecordBuilder method(String method) {
            this.method = method;
            return this;
        }

        public AuditLogRecordBuilder accessedUrl(String accessedUrl) {
            this.accessedUrl = accessedUrl;
            return this;
        }

        public AuditLogRecordBuilder httpStatus(Integer httpStatus) {
            this.httpStatus = httpStatus;
            return this;
        }

        public AuditLogRecordBuilder httpReasonPhrase(String httpReasonPhrase) {
            this.httpReasonPhrase = httpReasonPhrase;
            return this;
        }

        public AuditLogRecordBuilder isFederated(Boolean isFederated) {
            this.isFederated = isFederated;
            return this;
        }

        public AuditLogRecordBuilder cliCommandExecuted(String cliCommandExecuted) {
            this.cliCommandExecuted = cliCommandExecuted;
            return this;
        }

        public AuditLogRecordBuilder cliReturnStatus(String cliReturnStatus) {
            this.cliReturnStatus = cliReturnStatus;
            return this;
        }

        public AuditLogRecordBuilder symbolProcedure(String symbolProcedure) {
            this.symbolProcedure = symbolProcedure;
            return this;
        }

        public AuditLogRecordBuilder sshEventType(AuditLogLoginEvent.LoginEventType sshEventType) {
            this.sshEventType = sshEventType;
            return this;
        }

        public AuditLogRecordBuilder sshSessionPid(Integer sshSessionPid) {
            this.sshSessionPid = sshSessionPid;
            return this;
        }

        public AuditLogRecordBuilder sshSessionDuration(Integer sshSessionDuration) {
            this.sshSessionDuration = sshSessionDuration;
            return this;
        }

        public AuditLogRecordBuilder optionalText(String optionalText) {
            this.optionalText = optionalText;
            return this;
        }

        /**
         * Each call makes a fresh record from the builder's current state, so one builder can
         * produce several records, and changing it afterwards does not touch records already
         * built.
         */
        public AuditLogRecord build() {
            return new AuditLogRecord(this);
        }

    }
    /**
     * Public no-arg constructor lets the JSON mapper in loadJSON create an empty instance and fill
     * it through the setters.
     */
    public AuditLogRecord() {}

    /**
     * Copies all sixteen builder fields; timestamp, dateTime and recordOrdinal are left null here.
     */
    private AuditLogRecord(AuditLogRecordBuilder builder) {
        this.accessedUrl = builder.accessedUrl;
        this.method = builder.method;
        this.clientIp = builder.clientIp;
        this.userId = builder.userId;
        this.httpStatus = builder.httpStatus;
        this.isFederated = builder.isFederated;
        this.loggingAgent = builder.loggingAgent;
        this.userAgent = builder.userAgent;
        this.httpReasonPhrase = builder.httpReasonPhrase;
        this.cliReturnStatus = builder.cliReturnStatus;
        this.cliCommandExecuted = builder.cliCommandExecuted;
        this.symbolProcedure = builder.symbolProcedure;
        this.sshEventType = builder.sshEventType;
        this.sshSessionPid = builder.sshSessionPid;
        this.sshSessionDuration = builder.sshSessionDuration;
        this.optionalText = builder.optionalText;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getAccessedUrl() {
        return accessedUrl;
    }

    public void setAccessedUrl(String accessedUrl) {
        this.accessedUrl = accessedUrl;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getHttpReasonPhrase() {
        return httpReasonPhrase;
    }

    public void setHttpReasonPhrase(String httpReasonPhrase) {
        this.httpReasonPhrase = httpReasonPhrase;
    }

    public Boolean getIsFederated() {
        return isFederated;
    }

    public void setIsFederated(Boolean isFederated) {
        this.isFederated = isFederated;
    }

    public String getLoggingAgent() {
        return loggingAgent;
    }

    public void setLoggingAgent(String loggingAgent) {
        this.loggingAgent = loggingAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getCliCommandExecuted() {
        return cliCommandExecuted;
    }

    public void setCliCommandExecuted(String cliCommandExecuted) {
        this.cliCommandExecuted = cliCommandExecuted;
    }

    public String getCliReturnStatus() {
        return cliReturnStatus;
    }

    public void setCliReturnStatus(String cliReturnStatus) {
        this.cliReturnStatus = cliReturnStatus;
    }

    public String getSymbolProcedure() {
        return symbolProcedure;
    }

    public void setSymbolProcedure(String symbolProcedure) {
        this.symbolProcedure = symbolProcedure;
    }

    public AuditLogLoginEvent.LoginEventType getSshEventType() {
        return sshEventType;
    }

    public void setSshEventType(AuditLogLoginEvent.LoginEventType sshEventType) {
        this.sshEventType = sshEventType;
    }

    public Integer getSshSessionPid() {
        return sshSessionPid;
    }

    public void setSshSessionPid(Integer sshSessionPid) {
        this.sshSessionPid = sshSessionPid;
    }

    public Integer getSshSessionDuration() {
        return sshSessionDuration;
    }

    public void setSshSessionDuration(Integer sshSessionDuration) {
        this.sshSessionDuration = sshSessionDuration;
    }

    public Integer getRecordOrdinal() {
        return recordOrdinal;
    }

    public void setRecordOrdinal(Integer recordOrdinal) {
        this.recordOrdinal = recordOrdinal;
    }

    public String getOptionalText() {
        return optionalText;
    }

    public void setOptionalText(String text) {
        optionalText = text;
    }

    /**
     * Any exception from the mapper is caught and logged as a warning, and null is returned in its
     * place, so callers must check the result.
     */
    @Nullable
    public String toJSON() {
        String jsonStr = null;
        try {
            jsonStr = jsonMapper.writeValueAsString(this);
        }
        catch (Exception e) {
            LOG.warn("Error serializing audit log record", e);
        }
        return jsonStr;
    }

    @Nullable
    public static AuditLogRecord loadJSON(String jsonStr) {
        AuditLogRecord record = null;
        try {
            record = jsonMapper.readValue(jsonStr, AuditLogRecord.class);
        }
        catch (Exception e) {
            LOG.warn("Error de-serializing audit log record", e);
        }
        return record;
    }

    /**
     * Produces one CSV row in the column order that getLocalizableHeader uses; the CSV printer
     * ends the row with its record separator, so the returned text includes the line break.
     */
    public String toCSV() {
        StringWriter writer = new StringWriter();
        try (CSVPrinter printer = new CSVPrinter(writer, csvFormat)) {
            List<Object> attributes = new ArrayList<>();
            attributes.add(timestamp);
            attributes.add(dateTime);
            attributes.add(userId);
            // Status and reason share one column, for example 404 and "Not Found" give "404 - Not
            // Found"; because this is string concatenation, a null part appears as the text null
            // and this column is never empty.
            attributes.add(httpStatus + " - " + httpReasonPhrase);
            attributes.add(method);
            attributes.add(accessedUrl);
            attributes.add(clientIp);
            attributes.add(loggingAgent);
            // userAgent has no column, so it appears only in the JSON form.
            attributes.add(isFederated);
            attributes.add(cliCommandExecuted);
            attributes.add(cliReturnStatus);
            attributes.add(symbolProcedure);
            attributes.add(sshEventType);
            attributes.add(sshSessionPid);
            attributes.add(sshSessionDuration);
            attributes.add(optionalText);
            // Writes each value with its toString form and applies the null string and quoting
            // rules from csvFormat.
            printer.printRecord(attributes);
        }
        catch (IOException e) {
            // On failure the returned text holds whatever had been written before the error,
            // possibly nothing.
            LOG.error("Error generating csv record", e);
        }
        return writer.toString();
    }

    /**
     * Builds the CSV header line for a locale from a resource bundle, returning null when the
     * bundle or any column key cannot be found.
     */
    @Nullable
    public static String getLocalizableHeader(Locale locale) {
        String header = null;
        // The bundle name is the package of NetworkLoggerService joined with the audit logger's
        // resource name, so the bundle files must sit in that package.
        String resourceName = LoggerType.auditLogLogger.getResourceName();
        resourceName = NetworkLoggerService.class.getPackage().getName() + "." + resourceName;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(resourceName, locale);
            // This order must stay the same as the attributes list in toCSV, or headers will label
            // the wrong columns.
            List<AuditLogMessageType> columns = Arrays.asList(
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_TIMESTAMP,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_DATE_TIME,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_USERNAME,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_STATUS_CODE,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_METHOD,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_URL_ACCESSED,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_CLIENT_IP,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_LOGGING_AGENT,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_FEDERATED,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_CLI_CMD_EXECUTED,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_CLI_RETURN_STATUS,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_SYMBOL_PROCEDURE,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_SSH_EVENT_TYPE,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_SSH_PID,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_SSH_DURATION,
                    AuditLogMessageType.AUDIT_LOG_TABLE_COLUMN_OPTIONAL_TEXT
            );
            List<String> headers = new ArrayList<>();
            // Each key is the enum constant's name; a missing key makes getString throw
            // MissingResourceException, which the catch below turns into a null header.
            columns.forEach(column -> headers.add(bundle.getString(column.name())));
            // Joined with bare commas and no CSV quoting, unlike toCSV, so a translated title that
            // contains a comma would split into two header fields.
            header = String.join(",", headers);
        }
        catch (MissingResourceException e) {
            LOG.warn("Unable to find bundle: " + resourceName, e);
        }
        return header;
    }
}
