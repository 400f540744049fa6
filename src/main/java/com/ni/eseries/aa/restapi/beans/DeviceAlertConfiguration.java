/*
 * Bean describing a storage system's e-mail alert setup: whether alerting is on, the mail server
 * and sender addresses, the recipients, and optional contact text appended to alerts. Each private
 * field has a plain getter and setter pair. The booleans use the is prefix, so bean tools and
 * serializers see alertingEnabled and sendAdditionalContactInformation as properties.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "API object that shows the e-mail alert configuration for the storage system.")
public class DeviceAlertConfiguration {
    @ApiModelProperty(required = true, value = "If set to true and a recipient e-mail address has been specified, then e-mails will be sent to the recipient any time an 'alertable' event occurs on the storage system.")
    private boolean alertingEnabled;

    @ApiModelProperty(required = true, value = "The address for the server that will send the alert e-mails.  The address can be specified as a DNS name, an IPv4 address or an IPv6 address.  If a DNS name is provided, then the DNS confirmation must be properly configured on both controllers in the storage system.")
    private String emailServerAddress;

    @ApiModelProperty(required = true, value = "The e-mail address that the alert e-mails will come from.  This doesn't need to be a real e-mail address but it does have to be formatted as a valid e-mail address.")
    private String emailSenderAddress;

    @ApiModelProperty(required = true, value = "If set to true, the additional contact information provided will be included in all alert e-mails that get sent out.")
    private boolean sendAdditionalContactInformation;

    @ApiModelProperty(value = "Any additional contact information that should be included in all alert e-mails that get sent out. If sendAdditionalContactInformation is set to false, this value is ignored.")
    private String additionalContactInformation;

    @ApiModelProperty(required = true, value = "An array of e-mail addresses that the alert e-mails should be sent to.")
    private String[] recipientEmailAddresses;

    public boolean isAlertingEnabled() {
        return alertingEnabled;
    }

    public void setAlertingEnabled(boolean alertingEnabled) {
        this.alertingEnabled = alertingEnabled;
    }

    public String getEmailServerAddress() {
        return emailServerAddress;
    }

    public void setEmailServerAddress(String emailServerAddress) {
        this.emailServerAddress = emailServerAddress;
    }

    public String getEmailSenderAddress() {
        return emailSenderAddress;
    }

    public void setEmailSenderAddress(String emailSenderAddress) {
        this.emailSenderAddress = emailSenderAddress;
    }

    public boolean isSendAdditionalContactInformation() {
        return sendAdditionalContactInformation;
    }

    public void setSendAdditionalContactInformation(boolean sendAdditionalContactInformation) {
        this.sendAdditionalContactInformation = sendAdditionalContactInformation;
    }

    public String getAdditionalContactInformation() {
        return additionalContactInformation;
    }

    public void setAdditionalContactInformation(String additionalContactInformation) {
        this.additionalContactInformation = additionalContactInformation;
    }

    /**
     * Returns the stored array itself, so writes into the returned array change this object.
     */
    public String[] getRecipientEmailAddresses() {
        return recipientEmailAddresses;
    }

    /**
     * Keeps the caller's array rather than a copy, so later edits by the caller show up here.
     */
    public void setRecipientEmailAddresses(String[] recipientEmailAddresses) {
        this.recipientEmailAddresses = recipientEmailAddresses;
    }
}
