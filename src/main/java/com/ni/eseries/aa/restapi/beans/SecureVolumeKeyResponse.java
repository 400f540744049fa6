/*
 * Reports a security key file that was imported or uploaded: the size and name held by FileInfo,
 * plus the id of its lock key.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.FileInfo;

import io.swagger.annotations.ApiModelProperty;

/**
 * File being imported or uploaded.
 */
public class SecureVolumeKeyResponse extends FileInfo {
    @ApiModelProperty(
        required = true,
        value = "The id of the lock key.")
    private String lockKeyId;

    public SecureVolumeKeyResponse() {
        super();
    }

    public SecureVolumeKeyResponse(final long fileSize, final String fileName, final String lockKeyId) {
        // Size and name are handed to FileInfo; unlike the external key response, no URL is kept.
        super(fileSize, fileName);
        this.lockKeyId = lockKeyId;
    }

    public String getLockKeyId() {
        return lockKeyId;
    }

    public void setLockKeyId(final String lockKeyId) {
        this.lockKeyId = lockKeyId;
    }
}
