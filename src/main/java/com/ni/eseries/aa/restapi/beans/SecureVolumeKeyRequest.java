/*
 * Carries the input for creating a secure volume key: a required passphrase, an optional id for
 * the generated lock key, and whether to apply that key once it is generated.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class contains a request for creation of a secure volume (FDE) key.
 */
@XmlRootElement
@ApiModel(
    description = "Creates a secure volume (FDE) key.")
public class SecureVolumeKeyRequest {

    @ApiModelProperty(
        required = false,
        value = "An id used to identify the generated lock key.")
    private String lockKeyId;

    @ApiModelProperty(
        required = true,
        value = "Passphrase for the key.")
    private String passPhrase;

    /**
     * The initializer makes true the value whenever the field is absent from the request, matching
     * the XML default; only an explicit false leaves the generated key unapplied.
     */
    @XmlElement(
        required = false,
        defaultValue = "true")
    @ApiModelProperty(
        required = false,
        value = "Apply the generated lock key.")
    private boolean setLockKey = true;

    public String getLockKeyId() {
        return lockKeyId;
    }

    public void setLockKeyId(String lockKeyId) {
        this.lockKeyId = lockKeyId;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }

    public boolean isSetLockKey() {
        return setLockKey;
    }

    /**
     * The doubled name follows bean naming, so binding pairs it with isSetLockKey as the
     * setLockKey property.
     */
    public void setSetLockKey(boolean setLockKey) {
        this.setLockKey = setLockKey;
    }
}
