/*
 * Health check result tagged objectGraphSyncCheck that records whether controller firmware and
 * NVSRAM match.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class ObjectGraphSyncCheck
    extends StorageDeviceHealthCheck
    implements Serializable {
  public ObjectGraphSyncCheck() {
    super(HealthCheckType.objectGraphSyncCheck);
  }

  /**
   * Both flags start true, so a new check reports a match until a setter turns one to false.
   */
  @ApiModelProperty(required = true, value = "")
  private boolean cfwMatch = true; // Controller firmware match
  @ApiModelProperty(required = true, value = "")
  private boolean nvsramMatch = true; // NVSRAM Match


  public boolean isCfwMatch() {
    return cfwMatch;
  }

  public void setCfwMatch(boolean cfwMatch) {
    this.cfwMatch = cfwMatch;
  }

  public boolean isNvsramMatch() {
    return nvsramMatch;
  }

  public void setNvsramMatch(boolean nvsramMatch) {
    this.nvsramMatch = nvsramMatch;
  }
}
