/*
 * Reply body describing the current AutoSupport settings: on/off state, schedule type and
 * weekdays, delivery type and HTTP delivery type, SMTP settings and a sequence number. Each field
 * is a boxed value, list or object that stays null until its setter runs, so readers must allow
 * for missing entries.
 */
package com.ni.eseries.aa.restapi.beans.asup;

import com.ni.eseries.aa.devicemgt.model.Weekday;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDeliveryType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportHttpDeliveryType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportScheduleType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AutoSupportConfigResponse implements Serializable {

    /**
     * Null means the value was never set, which is distinct from false.
     */
    @ApiModelProperty(required = false, value = "Determines whether AutoSupport is currently enabled.")
    private Boolean autoSupportEnabled;
    
    @ApiModelProperty(required = false, value = "The current AutoSupport schedule type.")
    private AutoSupportScheduleType scheduleType;
    
    /**
     * Stored and returned as the same list reference, so changes made to it after setScheduledDays
     * show through getScheduledDays.
     */
    @ApiModelProperty(required = false, value = "The current AutoSupport scheduled weekdays on which AutoSupport collections will occur.")
    private List<Weekday> scheduledDays;
    
    @ApiModelProperty(required = false, value = "The current AutoSupport delivery type.")
    private AutoSupportDeliveryType deliveryType;
    
    /**
     * Kept apart from deliveryType; nothing in this class ties the two together, so one can be set
     * while the other stays null.
     */
    @ApiModelProperty(required = false, value = "The http delivery type.")
    private AutoSupportHttpDeliveryType httpDeliveryType;
    
    @ApiModelProperty(required = false, value = "The smtp configuration.")
    private AutoSupportSmtpConfiguration smtpConfiguration;
    
    /**
     * Boxed Long, so it stays null until set.
     */
    @ApiModelProperty(required = false, value = "The AutoSupport sequence number.")
    private Long sequenceNumber;

    /**
     * Boxed return; unboxing it as a plain boolean throws NullPointerException when unset.
     */
    public Boolean isAutoSupportEnabled() {
        return autoSupportEnabled;
    }

    public void setAutoSupportEnabled(final Boolean autoSupportEnabled) {
        this.autoSupportEnabled = autoSupportEnabled;
    }

    public AutoSupportScheduleType getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(final AutoSupportScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public List<Weekday> getScheduledDays() {
        return scheduledDays;
    }

    public void setScheduledDays(List<Weekday> scheduledDays) {
        this.scheduledDays = scheduledDays;
    }

    public AutoSupportDeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(final AutoSupportDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public AutoSupportHttpDeliveryType getHttpDeliveryType() {
        return httpDeliveryType;
    }

    public void setHttpDeliveryType(AutoSupportHttpDeliveryType httpDeliveryType) {
        this.httpDeliveryType = httpDeliveryType;
    }

	public AutoSupportSmtpConfiguration getSmtpConfiguration() {
		return smtpConfiguration;
	}

	public void setSmtpConfiguration(AutoSupportSmtpConfiguration smtpConfiguration) {
		this.smtpConfiguration = smtpConfiguration;
	}

	public Long getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * Takes a primitive long that is autoboxed, so this setter cannot put the field back to null;
	 * e.g. setSequenceNumber(5) makes getSequenceNumber() return Long 5.
	 */
	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}    
}
