package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.RelativeDistinguishedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Basic information for X509 Certs stored in the system.")
public class X509CertInfo implements Serializable {

    @ApiModelProperty(value = "The alias for the certificate.  This value will only be present if the certificate is in the proxy server truststore.")
    private String alias;
    @ApiModelProperty(value = "The SHA fingerprint for the certificate")
    private String shaFingerprint;
    @ApiModelProperty(value = "The SHA256 fingerprint for the certificate")
    private String sha256Fingerprint;
    @ApiModelProperty(value = "The subject distinguished name for the certificate")
    private String subjectDN;
    @ApiModelProperty(value = "The list of values that make up the subjectDN for the certificate")
    private List<RelativeDistinguishedName> subjectRdns;
    @ApiModelProperty(value = "The issuer distinguished name for the certificate")
    private String issuerDN;
    @ApiModelProperty(value = "The list of values that make up the issuerDN for the certificate")
    private List<RelativeDistinguishedName> issuerRdns;
    @ApiModelProperty(value = "The date that the certificate was issued")
    private Date start;
    @ApiModelProperty(value = "The date that the certificate expires")
    private Date expire;
    @ApiModelProperty(value = "The certificate status")
    private CertificateStatus status;
    @ApiModelProperty(value = "Indicates if the certificate is in the truststore")
    private boolean truststore;
    @ApiModelProperty(value = "Indicates if the certificate was installed by the user")
    private boolean isUserInstalled;
    @ApiModelProperty(value = "Returns true if the entry identified by the given alias was created by a call to setKeyEntry, or created by a call to setEntry with a PrivateKeyEntry or a SecretKeyEntry.")
    private boolean isKeyEntry;
    
    /**
     * Constant names are the values sent in the API, so renaming a constant changes the wire
     * format.
     */
    public enum TypeEnum {
        selfSigned,
        caSigned,
        certificateAuthority
    }
    /**
     * Stays null until setType is called, so getType may return null.
     */
    private TypeEnum type = null;
    
    
    /**
     * No-argument constructor required by JAXB to build instances during unmarshalling.
     */
    public X509CertInfo() {
    }
    
    /**
     * Returns the alias for the cert used in the proxy server truststore.
     * 
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }
    
    /**
     * Sets the alias
     *
     * @param alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    /**
     * Returns the SHA fingerprint
     *
     * @return the shaFingerprint
     */
    public String getShaFingerprint() {
        return shaFingerprint;
    }
    
    /**
     * Sets the SHA fingerprint
     *
     * @param shaFingerprint
     */
    public void setShaFingerprint(String shaFingerprint) {
        this.shaFingerprint = shaFingerprint;
    }
    
    /**
     * @return the sha256Fingerprint
     */
    public String getSha256Fingerprint() {
        return sha256Fingerprint;
    }

    /**
     * @param sha256Fingerprint the sha256Fingerprint to set
     */
    public void setSha256Fingerprint(String sha256Fingerprint) {
        this.sha256Fingerprint = sha256Fingerprint;
    }

    /**
     * Returns the subject DN value
     *
     * @return the subjectDN
     */
    public String getSubjectDN() {
        return subjectDN;
    }
    
    /**
     * Sets the subject DN
     *
     * @param subjectDN
     */
    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }
    
    /**
     * Returns a list of the RDNs for the subjectDN
     *
     * @return the subjectRdns
     */
    public List<RelativeDistinguishedName> getSubjectRdns() {
        return subjectRdns;
    }
    
    /**
     * Sets the subject RDNs
     *
     * @param subjectRdns
     */
    public void setSubjectRdns(List<RelativeDistinguishedName> subjectRdns) {
        // Keeps the caller's list itself, so later changes to that list show through
        // getSubjectRdns.
        this.subjectRdns = subjectRdns;
    }
    
    /**
     * Returns the issuer DN value
     *
     * @return the issuerDN
     */
    public String getIssuerDN() {
        return issuerDN;
    }
    
    /**
     * Sets the issuer DN
     *
     * @param issuerDN
     */
    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }
    
    /**
     * Returns a list of the RDNs for the issuerDN
     *
     * @return the issuerRdns
     */
    public List<RelativeDistinguishedName> getIssuerRdns() {
        return issuerRdns;
    }
    
    /**
     * Sets the issuer RDNs
     *
     * @param issuerRdns
     */
    public void setIssuerRdns(List<RelativeDistinguishedName> issuerRdns) {
        // Keeps the caller's list itself, so later changes to that list show through
        // getIssuerRdns.
        this.issuerRdns = issuerRdns;
    }
    
    /**
     * Returns the issue date/time
     *
     * @return the start
     */
    public Date getStart() {
        return start;
    }
    
    /**
     * Sets the issue date/time
     *
     * @param start
     */
    public void setStart(Date start) {
        // Date is mutable and is kept by reference, so changing the passed Date afterwards changes
        // this bean.
        this.start = start;
    }
    
    /**
     * Returns the expiration date/time
     *
     * @return the expire
     */
    public Date getExpire() {
        return expire;
    }
    
    /**
     * Sets the expiration date/time
     *
     * @param expire
     */
    public void setExpire(Date expire) {
        this.expire = expire;
    }
    
    /**
     * Returns true if the certificate has been loaded into the truststore, false otherwise
     *
     * @return the truststore
     */
    public boolean getTruststore() {
        return truststore;
    }
    
    /**
     * Sets the truststore flag
     *
     * @param truststore
     */
    public void setTruststore(boolean truststore) {
        this.truststore = truststore;
    }
    
    /**
     * The accessor names, not the field name, decide the property name that bean-based serializers
     * derive. Renaming either method can change the exposed name.
     */
    public boolean getIsUserInstalled() {
        return isUserInstalled;
    }

    /**
     * The setter drops the "Is" that the getter keeps. Keep this in mind when pairing or renaming
     * accessors.
     */
    public void setUserInstalled(boolean isUserInstalled) {
        this.isUserInstalled = isUserInstalled;
    }

    public boolean getIsKeyEntry() {
        return isKeyEntry;
    }

    /**
     * Named like setUserInstalled, without the "Is" used by getIsKeyEntry.
     */
    public void setKeyEntry(boolean isKeyEntry) {
        this.isKeyEntry = isKeyEntry;
    }
    
    /**
     * Returns the certificate status
     * 
     * @return the status
     */
    public CertificateStatus getStatus() {
        return status;
    }
    
    /**
     * Sets the certificate status
     * 
     * @param status
     */
    public void setStatus(CertificateStatus status) {
        this.status = status;
    }
    
    
    /**
     * Returns the type of certificate: selfSigned, caSigned or certificateAuthority.
     *
     * @return the type
     */
    @ApiModelProperty(value = "Indicates if the certificate is self-signed, CA-signed or a root or intermediate certificate." +
            "  Root or intermediate certificates that were created without the basic constraints extension may show a value of 'selfSigned' instead of 'certificateAuthority'")
    public TypeEnum getType() {
        return type;
    }

    /**
     * Sets the certificate type: selfSigned, caSigned or certificateAuthority.
     *
     * @param type
     */
    public void setType(TypeEnum type) {
        this.type = type;
    }
}
