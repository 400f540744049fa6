/*
 * Carries one audit log entry for a login or system event and turns it into a localized message.
 * Plain setters fill the fields. getOptionalText then picks a resource bundle key from the event
 * type, fills that key's placeholders from the fields and returns the text. The bundle comes from
 * the service that AuditLogServiceFactory returns on each call, so that service must be reachable
 * whenever the text is read.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;

import java.io.Serializable;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;

public class AuditLogLoginEvent implements Serializable {
    /**
     * Selects the message key in getOptionalText; login, logout and login_fail have no key of
     * their own and fall to the default branch.
     */
    public static enum LoginEventType {
        login, logout, login_fail, signature_validation_failure, ntp_time_change, cfw_integrity_check,
        firmware_download_start, activation_complete, audit_log_shutdown, audit_log_start, session_timeout;
    }

    private LoginEventType type;
    /**
     * Epoch seconds: getOptionalText multiplies it by 1000 before building an Instant, so 90
     * becomes 90000 ms.
     */
    private long time;
    private Integer pid;
    /**
     * Starts empty so that a session_timeout message whose user was never set formats an empty
     * user slot rather than the word null.
     */
    private String user = "";
    private String ip;
    private Integer duration; 
    private String image_name;
    /**
     * Unlike time, old_time and new_time go to Instant.ofEpochMilli unchanged, so they are epoch
     * milliseconds.
     */
    private long old_time;
    private long new_time;
    /**
     * Both an input and an output: some event types overwrite it with the built message, while
     * others read it as placeholder {0}.
     */
    private String optionalText;
    private String status;

    public AuditLogLoginEvent() {
        super();
    }
    public LoginEventType getType() {
        return type;
    }

    public void setType(LoginEventType type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public long getOld_time() {
        return old_time;
    }

    public void setOld_time(long oldTime) {
        this.old_time = oldTime;
    }

    public long getNew_time() {
        return new_time;
    }

    public void setNew_time(long newTime) {
        this.new_time = newTime;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String name) {
        this.image_name = name;
    }
    
    /**
     * Builds the localized audit log message for this event's LoginEventType.
     * @return the audit log message
     */
    public String getOptionalText(){
        AuditLogService auditLogService = AuditLogServiceFactory.getService();
        ResourceBundle resourceBundle = auditLogService.getResourceBundle();
        // Formatted in the JVM's default zone with an ISO offset pattern; it is computed up front
        // even for branches that never use it.
        ZonedDateTime timeZdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time*1000L),ZoneId.systemDefault());
        String formattedTime = timeZdt.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        // type must be set first, because switching on a null enum throws NullPointerException.
        switch (this.type) {
        case signature_validation_failure:
            // Assigning here overwrites any text given to setOptionalText, so each later call
            // rebuilds the message from the bundle rather than reusing it.
            optionalText = MessageFormat.format(resourceBundle.getString("AUDIT_LOG_LOGIN_EVENT_INVALID_SIGNATURE"), image_name);
            break;
        case ntp_time_change:
            ZonedDateTime zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(old_time),ZoneId.systemDefault());
            String formattedOldTime = zdt.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(new_time),ZoneId.systemDefault());
            String formattedNewTime = zdt.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            optionalText = MessageFormat.format(resourceBundle.getString("AUDIT_LOG_LOGIN_EVENT_NTP_TIME_CHANGE"), formattedOldTime,formattedNewTime);
            break;
        case cfw_integrity_check:
            optionalText = MessageFormat.format(resourceBundle.getString("AUDIT_LOG_INTEGRITY_CHECK"),status,formattedTime);
            break;
        case firmware_download_start:
            optionalText = MessageFormat.format(resourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_START"),formattedTime);
            break;
        case activation_complete:
            optionalText = MessageFormat.format(resourceBundle.getString("AUDIT_LOG_CFW_ACTIVATION"),status,formattedTime);
            break;
        case audit_log_shutdown:
            // For shutdown, start and timeout, the text set through setOptionalText is argument
            // {0}, and the formatted result is returned without changing optionalText.
            return MessageFormat.format(resourceBundle.getString("AUDIT_LOG_SHUTDOWN"),optionalText,formattedTime);
        case audit_log_start:
            return MessageFormat.format(resourceBundle.getString("AUDIT_LOG_START"),optionalText,formattedTime);
        case session_timeout:
            return MessageFormat.format(resourceBundle.getString("AUDIT_LOG_TIMEOUT"),optionalText,user,formattedTime);
        // For login, logout and login_fail the stored text is returned as it was set, which is
        // null if setOptionalText was never called.
        default:
            break;
        }
       return optionalText;
    }
    public void setOptionalText(String text){
        this.optionalText = text;
    }
    
    public void setStatus(String status){
        this.status = status;
    }
    
    public String getStatus(){
        return status;
    }
}
