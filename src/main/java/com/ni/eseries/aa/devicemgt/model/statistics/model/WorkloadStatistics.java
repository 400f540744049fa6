/*
 * Adds a single workload id to AggregatedStatistics, marking which workload the aggregated volume
 * statistics belong to. @XmlRootElement lets JAXB marshal it as a standalone element.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel( description = "Aggregation of volume statistics for a workload." )
public class WorkloadStatistics extends AggregatedStatistics
{
   @ApiModelProperty( required = true, value = "he workload id of the collection" )
   private String workloadId;

   public String getWorkloadId()
   {
      return workloadId;
   }

   public void setWorkloadId( String workloadId )
   {
      this.workloadId = workloadId;
   }
}
