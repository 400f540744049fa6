/*
 * A log record whose message is already localized: the logger it came from, its sequence number,
 * time, text and context. It is Serializable, so it can also travel or be stored as a Java object.
 * Fields are set either all at once through the full constructor or one by one through setters
 * after the no-arg constructor.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A log record with its message localized.")
public class LocalizedLogMessage implements Serializable {

    @ApiModelProperty(required = true, value = "The logger the record comes from")
    private LoggerType loggerType;

    @ApiModelProperty(required = true, value = "The sequence number of the record")
    private long recordId;

    @ApiModelProperty(required = true, value = "The time of the record")
    private Date timestamp;

    @ApiModelProperty(required = true, value = "The message, localized")
    private String messageText;

    @ApiModelProperty(value = "The context the record was logged in")
    private String context;

    public LocalizedLogMessage() {
    }

    /**
     * recordId comes last here though it is second among the fields; messageText and context are
     * both String, so callers must keep their order.
     */
    public LocalizedLogMessage(LoggerType loggerType, Date timestamp, String messageText, String context, long recordId) {
        this.loggerType = loggerType;
        this.timestamp = timestamp;
        this.messageText = messageText;
        this.context = context;
        this.recordId = recordId;
    }

    public LoggerType getLoggerType() {
        return loggerType;
    }

    public void setLoggerType(LoggerType loggerType) {
        this.loggerType = loggerType;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * The given Date is stored as is, not copied, so later changes to that object show in this
     * record.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
