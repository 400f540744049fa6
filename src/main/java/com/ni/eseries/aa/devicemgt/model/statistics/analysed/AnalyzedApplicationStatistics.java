/*
 * Tags aggregated volume statistics with the application they were collected for. applicationId is
 * the only added field, and it stays null until setApplicationId is called.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Aggregation of volume statistics for application.")
@SuppressWarnings("serial")

public class AnalyzedApplicationStatistics extends AnalyzedAggregateStatistics {
    /**
     * Package-private, so JAXB binds it through the public getter and setter rather than through
     * the field.
     */
    @ApiModelProperty(required = true, value = "The application id of the collection")
    String applicationId;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
