package com.ni.eseries.aa.restapi.beans.interfaces;

import io.swagger.annotations.ApiModelProperty;

public class IbSettings {

  /**
   * Package-private field, so same-package code can bypass the accessors. It is null until
   * settings are given.
   */
  @ApiModelProperty(value = "The Infinband interface network settings")
  IbNetworkSettings networkSettings;

  /**
   * @return the Infinband interface network settings
   */
  public IbNetworkSettings getNetworkSettings() {
    return networkSettings;
  }

  /**
   * @param newNetworkSettings the new Infinband network settings
   */
  public void setNetworkSettings(IbNetworkSettings newNetworkSettings) {
    networkSettings = newNetworkSettings;
  }
}
