/*
 * Adds a storage pool id to the raw aggregate fields inherited from AggregatedStatistics, marked
 * as an XML root element and an API model.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import com.ni.eseries.aa.devicemgt.model.statistics.model.AggregatedStatistics;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Aggregated raw statistics of the volumes of one storage pool.
 */
@XmlRootElement
@ApiModel(description = "Aggregation of volume statistics for a storage pool.")
@SuppressWarnings("serial")
public class PoolStatistics extends AggregatedStatistics {
    /**
     * Null until set; nothing here checks that it names an existing pool.
     */
    @ApiModelProperty(required = true, value = "The storage pool id of the collection")
    private String poolId;

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }
}
