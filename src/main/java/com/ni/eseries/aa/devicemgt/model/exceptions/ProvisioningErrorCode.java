package com.ni.eseries.aa.devicemgt.model.exceptions;

/**
 * Constants used when operations cannot be performed due to policy settings (as opposed to something wrong with the
 * devices themselves).
 *
 */
public enum ProvisioningErrorCode implements ErrorCode {
    maxVolumeCountExceeded,
    maxVolumesPerGroupExceeded;


    /**
     * Every code returns 422, unlike the 500 or 503 of DatabaseErrorCode.
     */
    @Override
    public int getStatusCode() {
        return 422;
    }
}
