/*
 * Groups analysed statistics by component type, with one public list per type and no accessors.
 * The writer fills the lists directly, and any list it skips stays null.
 */
package com.ni.eseries.aa.restapi.beans.statistics;

import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedControllerStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedDiskStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedStorageSystemStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedApplicationStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedInterfaceStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedPoolStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedWorkloadStatistics;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * The analysed statistics of each requested type. The public fields are what the statistics
 * streamer writes, one field per statistics type named as StatsType.getValue() gives it.
 */
@ApiModel(description = "Historical (analysed) performance statistics")
public class HistoricalStatsResponse {
    /**
     * Field names double as output keys and must stay in step with the statistics type values;
     * renaming one breaks that correspondence.
     */
    @ApiModelProperty(value = "The analysed storage system statistics")
    public List<AnalysedStorageSystemStatistics> systemStats;

    @ApiModelProperty(value = "The analysed controller statistics")
    public List<AnalysedControllerStatistics> controllerStats;

    @ApiModelProperty(value = "The analysed interface statistics")
    public List<AnalyzedInterfaceStatistics> interfaceStats;

    /**
     * diskStats holds AnalysedDiskStatistics. Its field name, not the element type, is what pairs
     * it with a statistics type.
     */
    @ApiModelProperty(value = "The analysed drive statistics")
    public List<AnalysedDiskStatistics> diskStats;

    @ApiModelProperty(value = "The analysed volume statistics")
    public List<AnalysedVolumeStatistics> volumeStats;

    @ApiModelProperty(value = "The analysed storage pool statistics")
    public List<AnalyzedPoolStatistics> poolStats;

    @ApiModelProperty(value = "The analysed workload statistics")
    public List<AnalyzedWorkloadStatistics> workloadStats;

    @ApiModelProperty(value = "The analysed application statistics")
    public List<AnalyzedApplicationStatistics> applicationStats;
}
