/*
 * Holds the ASUP settings: whether ASUP is on, when it runs, how messages are delivered, the last
 * sequence number and recent log lines. Plain getters and setters move each field, and the
 * weekday, month and day lists also have add methods that append to whatever list is currently
 * held. isDefault tests only the delivery side, so a configuration can count as default by that
 * test while still enabled or scheduled. The Jackson and JAXB exclusions on isDefault keep it out
 * of the stored and returned form.
 */
package com.ni.eseries.aa.restapi.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The ASUP configuration as stored in the ASUP configuration file. A new instance is the default
 * configuration: disabled, daily schedule, no delivery.
 */
@ApiModel(description = "ASUP configuration info")
@XmlRootElement
public class AsupResponse {

    @ApiModelProperty(required = true, value = "True if ASUP is enabled")
    private boolean enabled;

    /**
     * Stored as a bare int with no range check; only 0 to 3 have a listed meaning, and a new
     * instance starts at 0.
     */
    @ApiModelProperty(required = true, value = "The schedule type: 0 daily, 1 weekly, 2 monthly, 3 none")
    private int scheduleType;

    /**
     * Starts as an empty list so addWeekday works at once; after setWeekdays(null), a later
     * addWeekday throws NullPointerException.
     */
    @ApiModelProperty(value = "The days of the week (0 is Sunday) of a weekly schedule")
    private List<Integer> weekdays = new ArrayList<>();

    @ApiModelProperty(value = "The months (1 to 12) of a monthly schedule")
    private List<Integer> months = new ArrayList<>();

    /**
     * Day 32 stands for the last day, so a monthly run on the 15th and at month end is [15, 32].
     */
    @ApiModelProperty(value = "The days of the month of a monthly schedule (32 is the last day)")
    private List<Integer> scheduledDays = new ArrayList<>();

    /**
     * Only 0 counts towards isDefault; any other code makes isDefault false regardless of the
     * other fields.
     */
    @ApiModelProperty(required = true, value = "The delivery type: 0 none, 1 https, 2 http, 3 smtp")
    private int deliveryType;

    @ApiModelProperty(value = "True if delivery needs authentication")
    private boolean authRequired;

    @ApiModelProperty(value = "The authentication user name")
    private String authUserName;

    /**
     * isDefault does not look at this field or at authRequired, so a stored password alone leaves
     * the configuration default by that test.
     */
    @ApiModelProperty(value = "The authentication password (masked)")
    private String authPassword;

    @ApiModelProperty(value = "The HTTP delivery type code")
    private int httpDeliveryType;

    @ApiModelProperty(value = "The proxy host address")
    private String proxyHostAddr;

    /**
     * Kept as a String, not a number, so isDefault tests it for emptiness rather than for 0.
     */
    @ApiModelProperty(value = "The proxy host port")
    private String proxyHostPort;

    @ApiModelProperty(value = "The proxy auto-config script")
    private String proxyScript;

    @ApiModelProperty(value = "The SMTP mail server")
    private String mailServer;

    @ApiModelProperty(value = "The SMTP sender address")
    private String mailSenderAddr;

    @ApiModelProperty(value = "The SMTP reply address")
    private String mailReplyAddr;

    /**
     * A long starting at 0; nothing in this class advances it.
     */
    @ApiModelProperty(value = "The sequence number of the last ASUP message")
    private long sequence;

    @ApiModelProperty(value = "The HTTP destination address")
    private String destinationHttpAddr;

    @ApiModelProperty(value = "The SMTP destination address")
    private String destinationSmtpAddr;

    /**
     * Unlike the schedule lists, this starts null and has no add method.
     */
    @ApiModelProperty(value = "The most recent ASUP log entries")
    private List<String> log;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public List<Integer> getWeekdays() {
        return weekdays;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it, or add
     * calls here, show on both sides.
     */
    public void setWeekdays(List<Integer> weekdays) {
        this.weekdays = weekdays;
    }

    public void addWeekday(int weekday) {
        weekdays.add(weekday);
    }

    public List<Integer> getMonths() {
        return months;
    }

    public void setMonths(List<Integer> months) {
        this.months = months;
    }

    public void addMonth(int month) {
        months.add(month);
    }

    public List<Integer> getScheduledDays() {
        return scheduledDays;
    }

    public void setScheduledDays(List<Integer> scheduledDays) {
        this.scheduledDays = scheduledDays;
    }

    public void addDayOfMonth(int day) {
        scheduledDays.add(day);
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public int getHttpDeliveryType() {
        return httpDeliveryType;
    }

    public void setHttpDeliveryType(int httpDeliveryType) {
        this.httpDeliveryType = httpDeliveryType;
    }

    public String getProxyHostAddr() {
        return proxyHostAddr;
    }

    public void setProxyHostAddr(String proxyHostAddr) {
        this.proxyHostAddr = proxyHostAddr;
    }

    public String getProxyHostPort() {
        return proxyHostPort;
    }

    public void setProxyHostPort(String proxyHostPort) {
        this.proxyHostPort = proxyHostPort;
    }

    public String getProxyScript() {
        return proxyScript;
    }

    public void setProxyScript(String proxyScript) {
        this.proxyScript = proxyScript;
    }

    public String getMailServer() {
        return mailServer;
    }

    public void setMailServer(String mailServer) {
        this.mailServer = mailServer;
    }

    public String getMailSenderAddr() {
        return mailSenderAddr;
    }

    public void setMailSenderAddr(String mailSenderAddr) {
        this.mailSenderAddr = mailSenderAddr;
    }

    public String getMailReplyAddr() {
        return mailReplyAddr;
    }

    public void setMailReplyAddr(String mailReplyAddr) {
        this.mailReplyAddr = mailReplyAddr;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public String getDestinationHttpAddr() {
        return destinationHttpAddr;
    }

    public void setDestinationHttpAddr(String destinationHttpAddr) {
        this.destinationHttpAddr = destinationHttpAddr;
    }

    public String getDestinationSmtpAddr() {
        return destinationSmtpAddr;
    }

    public void setDestinationSmtpAddr(String destinationSmtpAddr) {
        this.destinationSmtpAddr = destinationSmtpAddr;
    }

    public List<String> getLog() {
        return log;
    }

    public void setLog(List<String> log) {
        this.log = log;
    }

    /**
     * True for the empty default configuration: no delivery type and no delivery details.
     */
    @JsonIgnore
    @XmlTransient
    public boolean isDefault() {
        // A new instance gives true. Giving mailServer any non-empty text, or setting deliveryType
        // to 1, gives false. Enabling ASUP or adding weekdays leaves it true, because neither is
        // tested.
        return deliveryType == 0 && isEmpty(authUserName) && isEmpty(mailServer) && isEmpty(mailSenderAddr)
                && isEmpty(mailReplyAddr) && isEmpty(proxyHostAddr) && isEmpty(proxyHostPort)
                && isEmpty(proxyScript);
    }

    /**
     * Treats null and a zero-length string alike, so clearing a field either way makes it count as
     * unset for isDefault.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
