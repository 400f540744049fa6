/*
 * Health check result tagged melEventCheck by its constructor. It holds a set of warning messages
 * and a too-much-activity flag.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.Set;

@ApiModel(description = "")
public class MelEventHealthCheck
    extends StorageDeviceHealthCheck {
  public MelEventHealthCheck() {
    super(HealthCheckType.melEventCheck);
  }

  public Set<java.lang.String> getWarningMessages() {
    return warningMessages;
  }

  public void setWarningMessages(Set<java.lang.String> warningMessages) {
    this.warningMessages = warningMessages;
  }

  /**
   * A set, so adding the same message twice keeps one copy. It starts empty, and the setter
   * replaces it with whatever set it is given.
   */
  @ApiModelProperty(required = true, value = "")
  private Set<java.lang.String> warningMessages = new HashSet<>();
  @ApiModelProperty(required = true, value = "")
  private boolean tooMuchActivity;
}
