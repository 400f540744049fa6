/*
 * Copies a drive's reference, serial number and current volume group reference into final fields
 * at construction, so the snapshot keeps the drive's pool membership as it was then.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.raw;

import devmgr.api.symbol.Drive;

import java.io.Serializable;

/**
 * A drive as it was configured when statistics were collected for it.
 */
public class HxStatsDisk implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String driveRef;
    private final String serialNumber;
    private final String volumeGroupRef;

    public HxStatsDisk(Drive drive) {
        this.driveRef = drive.getDriveRef();
        this.serialNumber = drive.getSerialNumber();
        this.volumeGroupRef = drive.getCurrentVolumeGroupRef();
    }
}
