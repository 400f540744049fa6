/*
 * Groups raw, unanalysed statistics by component type, with one list per type. Unlike the averaged
 * and historical responses, it offers getters and setters besides the public fields. Both routes
 * reach the same field, so a list set one way is seen the other way, and unfilled lists stay null.
 */
package com.ni.eseries.aa.restapi.beans.statistics;

import com.ni.eseries.aa.devicemgt.model.statistics.ApplicationStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.PoolStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.StorageSystemStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.WorkloadStatistics;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * The raw statistics of each requested type. The public fields are what the statistics
 * streamer writes, one field per statistics type named as StatsType.getValue() gives it.
 */
@ApiModel(description = "Raw performance statistics")
public class RawStatsResponse {
    /**
     * Field names are the output keys matched to statistics type values, so they must not be
     * renamed even though accessors exist. The accessor names follow the field names one for one.
     */
    @ApiModelProperty(value = "The raw storage system statistics")
    public List<StorageSystemStats> systemStats;

    @ApiModelProperty(value = "The raw controller statistics")
    public List<ControllerStats> controllerStats;

    @ApiModelProperty(value = "The raw interface statistics")
    public List<InterfaceStats> interfaceStats;

    @ApiModelProperty(value = "The raw drive statistics")
    public List<DiskIOStats> diskStats;

    @ApiModelProperty(value = "The raw volume statistics")
    public List<VolumeIOStats> volumeStats;

    /**
     * poolStats takes PoolStatistics from the analysed package, the one element type here not from
     * the raw model package, while applicationStats uses the top-level statistics package.
     */
    @ApiModelProperty(value = "The raw storage pool statistics")
    public List<PoolStatistics> poolStats;

    @ApiModelProperty(value = "The raw workload statistics")
    public List<WorkloadStatistics> workloadStats;

    @ApiModelProperty(value = "The raw application statistics")
    public List<ApplicationStatistics> applicationStats;

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this response.
     */
    public List<StorageSystemStats> getSystemStats() {
        return systemStats;
    }

    /**
     * Stores the given list reference; passing null returns this type to the unfilled state.
     */
    public void setSystemStats(List<StorageSystemStats> systemStats) {
        this.systemStats = systemStats;
    }

    public List<ControllerStats> getControllerStats() {
        return controllerStats;
    }

    public void setControllerStats(List<ControllerStats> controllerStats) {
        this.controllerStats = controllerStats;
    }

    public List<InterfaceStats> getInterfaceStats() {
        return interfaceStats;
    }

    public void setInterfaceStats(List<InterfaceStats> interfaceStats) {
        this.interfaceStats = interfaceStats;
    }

    public List<DiskIOStats> getDiskStats() {
        return diskStats;
    }

    public void setDiskStats(List<DiskIOStats> diskStats) {
        this.diskStats = diskStats;
    }

    public List<VolumeIOStats> getVolumeStats() {
        return volumeStats;
    }

    public void setVolumeStats(List<VolumeIOStats> volumeStats) {
        this.volumeStats = volumeStats;
    }

    public List<PoolStatistics> getPoolStats() {
        return poolStats;
    }

    public void setPoolStats(List<PoolStatistics> poolStats) {
        this.poolStats = poolStats;
    }

    public List<WorkloadStatistics> getWorkloadStats() {
        return workloadStats;
    }

    public void setWorkloadStats(List<WorkloadStatistics> workloadStats) {
        this.workloadStats = workloadStats;
    }

    /**
     * Every accessor pair here has this same plain form, and none copies or validates its list.
     */
    public List<ApplicationStatistics> getApplicationStats() {
        return applicationStats;
    }

    public void setApplicationStats(List<ApplicationStatistics> applicationStats) {
        this.applicationStats = applicationStats;
    }
}
