/*
 * Tags aggregated volume statistics with the workload they cover; workloadId is the only added
 * field and stays null until set. Its property name differs in case from workLoadId in
 * AnalysedVolumeStatistics, so matching the two needs an explicit mapping.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Aggregation of volume statistics for a workload.")
@SuppressWarnings("serial")
public class AnalyzedWorkloadStatistics extends AnalyzedAggregateStatistics {

    @ApiModelProperty(required = true, value = "The workload id of the collection")
    String workloadId;

    public String getWorkloadId() {
        return workloadId;
    }

    public void setWorkloadId(String workloadId) {
        this.workloadId = workloadId;
    }
}
