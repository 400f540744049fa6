/*
 * Health check result for the exclusiveOperations check type, carrying a VolumeAction for each
 * volume reference string.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.VolumeAction;

import io.swagger.annotations.ApiModel;

import java.util.HashMap;
import java.util.Map;

@ApiModel
public class ExclusiveOperationCheck extends StorageDeviceHealthCheck {

    /**
     * Fixes the check type to exclusiveOperations, whose severity in HealthCheckType is medium.
     */
    public ExclusiveOperationCheck() {
        super(HealthCheckType.exclusiveOperations);
    }

    /**
     * Starts as an empty map, not null; the setter stores the given map reference without copying
     * it.
     */
    private Map<String, VolumeAction> volumeRefToAction = new HashMap<>();

    public Map<String, VolumeAction> getVolumeRefToAction() {
        return volumeRefToAction;
    }

    public void setVolumeRefToAction(Map<String, VolumeAction> volumeRefToAction) {
        this.volumeRefToAction = volumeRefToAction;
    }
}
