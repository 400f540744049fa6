/*
 * Carries one ASUP configuration update as public fields bound straight from the request body,
 * with no accessors and no checks of its own. The schedule lists describe the schedule type they
 * are documented for, and the mail and proxy fields describe the delivery type they belong to.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Enable, schedule type, auth-required and both delivery types always replace the stored values;
 * the other fields replace them only when not null.
 */
@ApiModel(description = "Update the ASUP configuration")
@XmlRootElement
public class AsupUpdateRequest {

    /**
     * This is a primitive, so an omitted value arrives as false, not as "no change".
     */
    @ApiModelProperty(required = true, value = "True to enable ASUP")
    public boolean enable;

    /**
     * An omitted code arrives as 0, which is the daily value in the listed codes.
     */
    @ApiModelProperty(required = true, value = "The schedule type: 0 daily, 1 weekly, 2 monthly, 3 none")
    public int scheduleTypeReq;

    /**
     * Day numbers start at 0 for Sunday, so a Monday and Friday schedule is [1, 5].
     */
    @ApiModelProperty(value = "The days of the week (0 is Sunday) for a weekly schedule")
    public List<Integer> weekDaysReq;

    @ApiModelProperty(value = "The months (1 to 12) for a monthly schedule")
    public List<Integer> monthsReq;

    /**
     * 32 means the last day, so one value fits months of 28, 30 and 31 days.
     */
    @ApiModelProperty(value = "The days of the month for a monthly schedule (32 is the last day)")
    public List<Integer> scheduledDaysReq;

    @ApiModelProperty(required = true, value = "True if delivery needs authentication")
    public boolean authRequired;

    @ApiModelProperty(value = "The authentication password; the masked value keeps the stored password")
    public String authPassword;

    @ApiModelProperty(value = "The authentication user name")
    public String authUserName;

    /**
     * An omitted value arrives as 0, which the listed codes read as no delivery.
     */
    @ApiModelProperty(required = true, value = "The delivery type: 0 none, 1 https, 2 http, 3 smtp")
    public int deliveryType;

    @ApiModelProperty(value = "The SMTP mail server")
    public String mailServer;

    @ApiModelProperty(value = "The SMTP sender address")
    public String mailSenderAddr;

    @ApiModelProperty(value = "The SMTP reply address")
    public String mailReplyAddr;

    /**
     * This is a primitive like deliveryType, so it arrives as 0 when omitted.
     */
    @ApiModelProperty(required = true, value = "The HTTP delivery type code")
    public int httpDeliveryType;

    @ApiModelProperty(value = "The proxy host address")
    public String proxyHostAddr;

    /**
     * The port is held as text, so this type enforces no numeric range on it.
     */
    @ApiModelProperty(value = "The proxy host port")
    public String proxyHostPort;

    @ApiModelProperty(value = "The proxy auto-config script")
    public String proxyScript;
}
