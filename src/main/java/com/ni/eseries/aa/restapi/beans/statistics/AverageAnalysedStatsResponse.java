/*
 * Groups averaged statistics by component type into one response, with one list per type from the
 * storage system down to workloads and applications. The fields are public with no accessors. The
 * writer fills them directly, and any field it does not fill stays null.
 */
package com.ni.eseries.aa.restapi.beans.statistics;

import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedApplicationStats;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedDriveStats;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedInterfaceStats;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedPoolStats;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedSystemStats;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedVolumeStats;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedWorkloadStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * The averaged statistics of each requested type. The public fields are what the statistics
 * streamer writes, one field per statistics type named as StatsType.getValue() gives it.
 */
@ApiModel(description = "Averaged (analysed) performance statistics")
public class AverageAnalysedStatsResponse {
    /**
     * Each field name is the key under which its list is written, so renaming a field changes the
     * output and breaks the match with the statistics type names.
     */
    @ApiModelProperty(value = "The averaged storage system statistics")
    public List<AverageAnalysedSystemStats> systemStats;

    @ApiModelProperty(value = "The averaged controller statistics")
    public List<AverageAnalysedControllerStats> controllerStats;

    @ApiModelProperty(value = "The averaged interface statistics")
    public List<AverageAnalysedInterfaceStats> interfaceStats;

    /**
     * Named diskStats although its elements are drive statistics; the name must stay as it is to
     * match the statistics type value.
     */
    @ApiModelProperty(value = "The averaged drive statistics")
    public List<AverageAnalysedDriveStats> diskStats;

    @ApiModelProperty(value = "The averaged volume statistics")
    public List<AverageAnalysedVolumeStats> volumeStats;

    @ApiModelProperty(value = "The averaged storage pool statistics")
    public List<AverageAnalysedPoolStats> poolStats;

    @ApiModelProperty(value = "The averaged workload statistics")
    public List<AverageAnalysedWorkloadStats> workloadStats;

    @ApiModelProperty(value = "The averaged application statistics")
    public List<AverageAnalysedApplicationStats> applicationStats;
}
