/*
 * Adds a storage pool id to the aggregate fields inherited from AnalyzedAggregateStatistics,
 * marked as an XML root element and an API model.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Aggregate of the analysed statistics of the volumes of one storage pool.
 */
@XmlRootElement
@ApiModel(description = "Aggregation of volume statistics for a storage pool.")
@SuppressWarnings("serial")
public class AnalyzedPoolStatistics extends AnalyzedAggregateStatistics {
    /**
     * Not set by this class; it stays null until setPoolId is called.
     */
    @ApiModelProperty(required = true, value = "The storage pool id of the collection")
    String poolId;

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }
}
