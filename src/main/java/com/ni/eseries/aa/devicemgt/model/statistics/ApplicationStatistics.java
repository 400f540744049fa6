/*
 * Adds an application id to the aggregate fields it inherits from AggregatedStatistics. The
 * XmlRootElement and ApiModel annotations let it be marshalled and documented as a response on its
 * own.
 */
package com.ni.eseries.aa.devicemgt.model.statistics;

import com.ni.eseries.aa.devicemgt.model.statistics.model.AggregatedStatistics;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Aggregated statistics of the volumes of the workloads of one application.
 */
@XmlRootElement
@ApiModel(description = "Aggregation of volume statistics for application.")
@SuppressWarnings("serial")
public class ApplicationStatistics extends AggregatedStatistics {
    /**
     * Not filled by this class; it stays null until a caller sets it.
     */
    @ApiModelProperty(required = true, value = "The application id of the collection")
    private String applicationId;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
