/*
 * Holds one timestamped message from a firmware upgrade log. It implements Serializable, and both
 * its Date and String fields are serializable types, so instances can be written with standard
 * Java serialization.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A firmware upgrade log record.")
public class UpgradeLogRecord implements Serializable {

    @ApiModelProperty(required = true, value = "The time of the log record")
    private Date timestamp;

    @ApiModelProperty(required = true, value = "The log message")
    private String message;

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
