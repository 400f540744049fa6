/*
 * Lists the kinds of operation a replication job step can report, covering creation of volume
 * groups, pools and volumes, volume and system setting changes, and hot spare assignment.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "Types of job steps")
public enum JobStepType {
    createVolumeGroup,
    createPool,
    createVolume,
    configureVolumeSettings,
    configureVolumeCacheSettings,
    configureVolumeMediaScanSettings,
    assignHotSpare,
    configureSystemCacheSettings,
    configureSystemCacheMirroringProtectionSettings,
    configureSystemMediaScanSettings,
    configureSystemAutoLoadBalancingSettings,
    undefinedStep // Used as a placeholder for serious job related errors
}
