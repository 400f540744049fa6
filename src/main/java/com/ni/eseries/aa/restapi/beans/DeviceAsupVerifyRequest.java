/*
 * Request body for checking AutoSupport settings: a required DeviceAsupDelivery configuration and
 * an optional SMTP reply address, each read and set through a getter and setter pair for JAXB and
 * Swagger.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Used to verify ASUP settings
 *
 */
@XmlRootElement
@ApiModel(description = "Used to verify ASUP settings.")
public class DeviceAsupVerifyRequest {

    @ApiModelProperty(required = true, value = "ASUP delivery configuration")
    private DeviceAsupDelivery delivery;

    /**
     * Marked as not required, so a request may leave this null.
     */
    @ApiModelProperty(required = false, value = "E-Mail reply address for SMTP")
    private String mailReplyAddress;

    public DeviceAsupDelivery getDelivery() {
        return delivery;
    }

    public void setDelivery(DeviceAsupDelivery delivery) {
        this.delivery = delivery;
    }

    public String getMailReplyAddress() {
        return mailReplyAddress;
    }

    public void setMailReplyAddress(String mailReplyAddress) {
        this.mailReplyAddress = mailReplyAddress;
    }
}
