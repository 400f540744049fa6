/*
 * Shared contract for firmware package descriptors, so the version, file name, package type and
 * upload date can be read and filled through one type.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;

public interface FirmwarePackageMetadata {
    String getVersion();
    void setVersion(String version);

    String getFilename();
    void setFilename(String filename);

    FirmwarePackageType getFirmwarePackageType();
    void setFirmwarePackageType(FirmwarePackageType firmwarePackageType);

    /**
     * The upload date is a plain String, and no date format is enforced by this contract.
     */
    String getUploadedDate();
    void setUploadedDate(String uploadedDate);
}
