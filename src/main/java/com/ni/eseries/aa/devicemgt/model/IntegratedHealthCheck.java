/*
 * Health check result whose type is fixed at integratedHealthCheck by its constructor. It carries
 * the list of individual test outcomes.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

public class IntegratedHealthCheck
    extends StorageDeviceHealthCheck {

  public IntegratedHealthCheck() {
    super(HealthCheckType.integratedHealthCheck);
  }

  @ApiModelProperty(required = true, value = "List of tests from the integrated health check.")
  private List<IntegratedHealthCheckTest> healthCheckTests = new ArrayList<>();

  public List<IntegratedHealthCheckTest> getHealthCheckTests() {
    return healthCheckTests;
  }

  public void setHealthCheckTests(List<IntegratedHealthCheckTest> healthCheckTests) {
    this.healthCheckTests = healthCheckTests;
  }

}
