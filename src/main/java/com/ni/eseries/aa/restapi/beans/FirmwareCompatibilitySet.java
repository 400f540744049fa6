/*
 * Pairs one storage system, named by both its id and its world wide name, with the uploaded
 * controller firmware and NVSRAM packages found compatible with it. FirmwareCompatibilityResponse
 * holds a list of these.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Marked Serializable, so Java serialization of an instance succeeds only if the list elements are
 * serializable too.
 */
@XmlRootElement
@ApiModel(description = "The firmware files compatible with one storage system.")
public class FirmwareCompatibilitySet implements Serializable {

    @ApiModelProperty(required = true, value = "The storage system id")
    private String storageDeviceId;

    @ApiModelProperty(required = true, value = "The storage system world wide name")
    private String storageDeviceWwn;

    /**
     * The two file lists are independent. A system may have compatible controller firmware files
     * but an empty or null NVSRAM list, or the reverse.
     */
    @ApiModelProperty(required = true, value = "The uploaded controller firmware files compatible with the storage system")
    private List<CFWPackageMetadata> cfwFiles;

    @ApiModelProperty(required = true, value = "The uploaded NVSRAM files compatible with the storage system")
    private List<NvsramPackageMetadata> nvsramFiles;

    public String getStorageDeviceId() {
        return storageDeviceId;
    }

    public void setStorageDeviceId(String storageDeviceId) {
        this.storageDeviceId = storageDeviceId;
    }

    public String getStorageDeviceWwn() {
        return storageDeviceWwn;
    }

    public void setStorageDeviceWwn(String storageDeviceWwn) {
        this.storageDeviceWwn = storageDeviceWwn;
    }

    public List<CFWPackageMetadata> getCfwFiles() {
        return cfwFiles;
    }

    public void setCfwFiles(List<CFWPackageMetadata> cfwFiles) {
        this.cfwFiles = cfwFiles;
    }

    public List<NvsramPackageMetadata> getNvsramFiles() {
        return nvsramFiles;
    }

    public void setNvsramFiles(List<NvsramPackageMetadata> nvsramFiles) {
        this.nvsramFiles = nvsramFiles;
    }
}
