/*
 * Syslog alert settings: a list of receiver servers plus a default facility and tag. JAXB binds it
 * and Swagger annotations describe it. Each field has a plain getter and setter with no checks.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "API object that includes data related to syslog configuration.")
public class AlertSyslogConfiguration {

    /**
     * Has no initializer, so the list stays null until it is set.
     */
    @ApiModelProperty(required = true, value = "The list of syslog receivers")
    private List<AlertSyslogServer> syslogReceivers;
    /**
     * Boxed Integer, so an unset facility reads as null rather than 0.
     */
    @ApiModelProperty(required = true, value = "The syslog default facility")
    private Integer defaultFacility;
    @ApiModelProperty(required = true, value = "The syslog default tag")
    private String defaultTag;

    /**
     * Returns the stored list itself, so changes to it change this object.
     */
    public List<AlertSyslogServer> getSyslogReceivers() {
        return syslogReceivers;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setSyslogReceivers(List<AlertSyslogServer> syslogReceivers) {
        this.syslogReceivers = syslogReceivers;
    }

    public Integer getDefaultFacility() {
        return defaultFacility;
    }

    public void setDefaultFacility(Integer defaultFacility) {
        this.defaultFacility = defaultFacility;
    }

    public String getDefaultTag() {
        return defaultTag;
    }

    public void setDefaultTag(String defaultTag) {
        this.defaultTag = defaultTag;
    }
}
