/*
 * Describes how ASUP is delivered: a delivery method, proxy host and port for HTTP and HTTPS, and
 * relay server and sender address for SMTP. It is a Serializable bean read and written through
 * plain accessors. Only the fields that match the chosen method carry meaning.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDeliveryType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "ASUP delivery configuration.")
public class DeviceAsupDelivery implements Serializable {

    @ApiModelProperty(required = true, value = "The delivery method")
    private AutoSupportDeliveryType method;

    @ApiModelProperty(value = "Proxy host for HTTP and HTTPS delivery")
    private String proxyHost;

    /**
     * This is a boxed Integer, so null can stand for no port given. Unboxing it into an int while
     * it is null throws a NullPointerException.
     */
    @ApiModelProperty(value = "Proxy port for HTTP and HTTPS delivery")
    private Integer proxyPort;

    @ApiModelProperty(value = "Mail relay server for SMTP delivery")
    private String mailRelayServer;

    @ApiModelProperty(value = "E-Mail sender address for SMTP delivery")
    private String mailSenderAddress;

    public AutoSupportDeliveryType getMethod() {
        return method;
    }

    /**
     * Changing the method does not clear the fields of another method, so earlier proxy or mail
     * values stay until they are set to null.
     */
    public void setMethod(AutoSupportDeliveryType method) {
        this.method = method;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getMailRelayServer() {
        return mailRelayServer;
    }

    public void setMailRelayServer(String mailRelayServer) {
        this.mailRelayServer = mailRelayServer;
    }

    public String getMailSenderAddress() {
        return mailSenderAddress;
    }

    public void setMailSenderAddress(String mailSenderAddress) {
        this.mailSenderAddress = mailSenderAddress;
    }
}
