/*
 * Top-level model of an array configuration: volume groups, pools, volumes, hot spare drive
 * locations and system-wide settings. Each part is marked optional, so a request can carry only
 * the sections it needs. JobInfo stores the model a job was asked to apply.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "System configuration data")
public class SystemConfig {

    @ApiModelProperty(required = false, value = "List of volume groups")
    private List<VolumeGroupConfig> volumeGroups;

    @ApiModelProperty(required = false, value = "List of pools")
    private List<PoolConfig> pools;

    @ApiModelProperty(required = false, value = "List of volumes")
    private List<VolumeConfig> volumes;

    /**
     * Hot spares are given only by drive location. Pools, by contrast, wrap their drives in a
     * labelled DriveGroup.
     */
    @ApiModelProperty(required = false, value = "List of hot spare drives")
    private List<DriveLocation> hotSpareDrives;

    /**
     * May be null when no system-level settings are supplied.
     */
    @ApiModelProperty(required = false, value = "System settings")
    private SystemSettings systemSettings;

    public List<VolumeGroupConfig> getVolumeGroups() {
        return volumeGroups;
    }

    public void setVolumeGroups(List<VolumeGroupConfig> volumeGroups) {
        this.volumeGroups = volumeGroups;
    }

    public List<PoolConfig> getPools() {
        return pools;
    }

    public void setPools(List<PoolConfig> pools) {
        this.pools = pools;
    }

    public List<VolumeConfig> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<VolumeConfig> volumes) {
        this.volumes = volumes;
    }

    public List<DriveLocation> getHotSpareDrives() {
        return hotSpareDrives;
    }

    public void setHotSpareDrives(List<DriveLocation> hotSpareDrives) {
        this.hotSpareDrives = hotSpareDrives;
    }

    public SystemSettings getSystemSettings() {
        return systemSettings;
    }

    public void setSystemSettings(SystemSettings systemSettings) {
        this.systemSettings = systemSettings;
    }
}
