/*
 * Holds the three SMTP strings (mail server, sender address and reply address) for mail-based
 * AutoSupport setups; both the config request and the config response embed it. Each string is
 * optional, stored as given with no format check, and null until set.
 */
package com.ni.eseries.aa.restapi.beans.asup;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AutoSupportSmtpConfiguration {

    /**
     * No constructor is declared, so Java's implicit no-argument one lets deserializers create the
     * object empty before calling the setters.
     */
    @ApiModelProperty(required = false, value = "The smtp mail server for smtp-based configurations.")
    private String mailServer;
    
    @ApiModelProperty(required = false, value = "The mail sender address for smtp-based configurations.")
    private String mailSenderAddress;
    
    @ApiModelProperty(required = false, value = "The mail reply address for smtp-based configurations.")
    private String mailReplyAddress;

    public String getMailServer() {
        return mailServer;
    }

    public void setMailServer(final String mailServer) {
        this.mailServer = mailServer;
    }

    public String getMailSenderAddress() {
        return mailSenderAddress;
    }

    public void setMailSenderAddress(final String mailSenderAddress) {
        this.mailSenderAddress = mailSenderAddress;
    }

    public String getMailReplyAddress() {
        return mailReplyAddress;
    }

    public void setMailReplyAddress(final String mailReplyAddress) {
        this.mailReplyAddress = mailReplyAddress;
    }
}
