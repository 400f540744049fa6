package com.ni.eseries.aa.restapi.beans.interfaces;

import io.swagger.annotations.ApiModelProperty;

public class RoceV2Settings {

  /**
   * Package-private field, null until set. The setter stores the passed object without copying.
   */
  @ApiModelProperty(value = "The RoCEV2 interface network settings")
  RoceV2NetworkSettings networkSettings;

  /**
   * @return the RoCEv2 network settings.
   */
  public RoceV2NetworkSettings getNetworkSettings() {
    return networkSettings;
  }

  /**
   * @param newNetworkSettings the RoCEv2 network settings.
   */
  public void setNetworkSettings(RoceV2NetworkSettings newNetworkSettings) {
    this.networkSettings = newNetworkSettings;
  }
}
