/*
 * A health check for database verification that gathers failure messages in a set. Its constructor
 * fixes the check type, so severity is set from that type by the parent class.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

@ApiModel
public class SpmDatabaseHealthCheck extends StorageDeviceHealthCheck implements Serializable{

  public SpmDatabaseHealthCheck() {
    super(HealthCheckType.spmDatabaseVerification);
  }

  /**
   * Returns the live set, so changes by the caller show in this check.
   */
  public Set<String> getFailureMessages() {
    return failureMessages;
  }

  public void addFailureMessage(String failureMessage) {
    this.failureMessages.add(failureMessage);
  }


  @ApiModelProperty(
    required = false,
    value = "A description of the failure")
  private Set<String> failureMessages = new HashSet<>(3);
}
