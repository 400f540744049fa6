/*
 * Describes an exported security key file: the size, name and URL kept by PrivateFileInfo, plus
 * the id of the lock key the file holds.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;

import io.swagger.annotations.ApiModelProperty;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * File being exported or uploaded.
 */
@XmlRootElement
public class SecureVolumeExternalKeyResponse extends PrivateFileInfo {

    @ApiModelProperty(
        required = true,
        value = "The id of the lock key.")
    private String lockKeyId;

    public SecureVolumeExternalKeyResponse() {
        super();
    }

    public SecureVolumeExternalKeyResponse(final long fileSize, final String fileName, final URI fileURL,
        final String lockKeyId) {
        // The file fields go to the PrivateFileInfo constructor; this class stores only lockKeyId.
        super(fileSize, fileName, fileURL);
        this.lockKeyId = lockKeyId;
    }

    public String getLockKeyId() {
        return lockKeyId;
    }

    public void setLockKeyId(final String lockKeyId) {
        this.lockKeyId = lockKeyId;
    }
}
