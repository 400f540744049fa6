/*
 * Flat record of a KMS endpoint (address and port) plus subject, issuer and validity dates for one
 * client and one server certificate. Every field is public and written directly, and the empty
 * constructor lets a serializer create it before filling fields.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.KMSCertificateFileType;
import devmgr.api.symbol.NetworkAddress;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Basic information for X509 External certificates stored in the system.")
public class X509ExternalCertInfo implements Serializable {
    
    public NetworkAddress kmsAddress;
    public int kmsPort;
    
    /**
     * Preset here and in the server block below, so each group carries its certificate file type
     * without the caller setting it.
     */
    public KMSCertificateFileType clientKmsType = KMSCertificateFileType.clientCertificate;
    public String clientSubjectDN;
    public String clientIssuerDN;
    public Date clientStart;
    public Date clientExpire;
    
    public KMSCertificateFileType serverKmsType = KMSCertificateFileType.serverCertificate;
    public String serverSubjectDN;
    public String serverIssuerDN;
    public Date serverStart;
    public Date serverExpire;
    
    public X509ExternalCertInfo() {
    }
}
