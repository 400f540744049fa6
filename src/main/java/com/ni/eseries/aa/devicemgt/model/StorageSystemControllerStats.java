/*
 * A serializable bean pairing a controller id with its array of CPU utilization statistics.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.CpuUtilizationStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Controller statistics.")
public class StorageSystemControllerStats implements Serializable {

  /**
   * Controller id.
   */
  @ApiModelProperty(required = true, value = "Controller id.")
  String controllerId;

  /**
   * CPU utilization.
   */
  @ApiModelProperty(required = true, value = "CPU utilization statistics.")
  CpuUtilizationStats[] cpuUtilizationStats;

  public String getControllerId() {
    return controllerId;
  }

  public void setControllerId(String controllerId) {
    this.controllerId = controllerId;
  }

  public CpuUtilizationStats[] getCpuUtilizationStats() {
    return cpuUtilizationStats;
  }

  /**
   * Keeps the caller's array itself; null is accepted and returned unchanged by the getter.
   */
  public void setCpuUtilizationStats(CpuUtilizationStats[] cpuUtilizationStats) {
    this.cpuUtilizationStats = cpuUtilizationStats;
  }
}
