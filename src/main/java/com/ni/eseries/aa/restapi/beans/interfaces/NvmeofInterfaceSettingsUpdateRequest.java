package com.ni.eseries.aa.restapi.beans.interfaces;

import io.swagger.annotations.ApiModelProperty;

/**
 * Wrapper whose only field is marked required in the API model. The setter still accepts null.
 */
public class NvmeofInterfaceSettingsUpdateRequest {

  @ApiModelProperty(required = true, value = "The NVMeoF interface settings.")
  private NvmeofInterfaceSettings settings;

  /**
   * @return the NVMeoF interface settings.
   */
  public NvmeofInterfaceSettings getSettings() {
    return settings;
  }

  /**
   * @param newSettings the NVMeoF interface settings.
   */
  public void setSettings(NvmeofInterfaceSettings newSettings) {
    settings = newSettings;
  }
}
