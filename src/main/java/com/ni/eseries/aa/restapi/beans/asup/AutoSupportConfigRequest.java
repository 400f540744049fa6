/*
 * Request body for changing AutoSupport settings: on/off state, schedule type, delivery type and
 * SMTP settings. Every field is optional and is either boxed or an object, so null marks a setting
 * the caller left out.
 */
package com.ni.eseries.aa.restapi.beans.asup;

import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDeliveryType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportScheduleType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AutoSupportConfigRequest implements Serializable {

	/**
	 * Boxed Boolean, so it has three states: true, false, or null when absent.
	 */
	@ApiModelProperty(required = false, value = "Determines whether to enable or disable the AutoSupport feature.")
    private Boolean autoSupportEnabled;    
    
	@ApiModelProperty(required = false, value = "The desired AutoSupport schedule type.")
    private AutoSupportScheduleType scheduleType;
    
    @ApiModelProperty(required = false, value = "The desired AutoSupport delivery type.")
    private AutoSupportDeliveryType deliveryType;
    
    /**
     * Nested SMTP settings, the same type the config response returns.
     */
    @ApiModelProperty(required = false, value = "The desired smtp configuration.")
    private AutoSupportSmtpConfiguration smtpConfiguration;

    /**
     * Returns the boxed value; using it directly in an if or with ! unboxes it and throws
     * NullPointerException when the field was not sent.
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

    public AutoSupportDeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(final AutoSupportDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

	public AutoSupportSmtpConfiguration getSmtpConfiguration() {
		return smtpConfiguration;
	}

	public void setSmtpConfiguration(AutoSupportSmtpConfiguration smtpConfig) {
		this.smtpConfiguration = smtpConfig;
	}    
}
