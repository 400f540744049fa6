/*
 * Two independent switches for a volume's background media scan: whether the scan runs, and
 * whether it also validates parity.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Background media scan settings for a volume")
public class VolumeMediaScanSettings {

  /**
   * Package-private rather than private, so other classes in this package can read and write it
   * directly without going through the setters.
   */
  @ApiModelProperty(
      required = true,
      value =
          "Indicates whether the controller should perform a media scan for this volume as part of its background processing")
  boolean enabled;

  /**
   * Set separately from enabled; nothing here stops it from being true while enabled is false.
   */
  @ApiModelProperty(
      required = true,
      value =
          "Indicates whether the background media scan should include computation and validation of all parity blocks for the volume during the media scan")
  boolean parityValidationEnabled;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isParityValidationEnabled() {
    return parityValidationEnabled;
  }

  public void setParityValidationEnabled(boolean parityValidationEnabled) {
    this.parityValidationEnabled = parityValidationEnabled;
  }
}
