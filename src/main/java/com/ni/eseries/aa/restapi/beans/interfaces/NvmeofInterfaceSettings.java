package com.ni.eseries.aa.restapi.beans.interfaces;

import io.swagger.annotations.ApiModelProperty;

/**
 * Carries both transport variants. Either or both may be null, and nothing here ensures exactly
 * one is set.
 */
public class NvmeofInterfaceSettings {

  @ApiModelProperty(value = "The Infiniband settings")
  private IbSettings ibSettings;

  /**
   * Setters keep the passed objects by reference, so later edits to them change these settings.
   */
  @ApiModelProperty(value = "The RoCEV2 settings")
  private RoceV2Settings roceV2Settings;

  /**
   * @return the Infiniband settings.
   */
  public IbSettings getIbSettings() {
    return ibSettings;
  }

  /**
   * @param newIbSettings the Infiniband settings.
   */
  public void setIbSettings(IbSettings newIbSettings) {
    this.ibSettings = newIbSettings;
  }

  /**
   * @return the RoCEv2 settings.
   */
  public RoceV2Settings getRoceV2Settings() {
    return roceV2Settings;
  }

  /**
   * @param newRoceV2Settings the RoCEv2 settings.
   */
  public void setRoceV2Settings(RoceV2Settings newRoceV2Settings) {
    this.roceV2Settings = newRoceV2Settings;
  }
}
