/*
 * Records one test from an integrated health check: its name, whether it passed, and its result
 * data as text, each exposed through plain getters and setters.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class IntegratedHealthCheckTest
    implements Serializable {
  /**
   * False until setTestPassed(true) is called, so a test whose outcome was never recorded reads as
   * failed.
   */
  @ApiModelProperty(required = true, value = "Test passed indicator.")
  private boolean testPassed;
  @ApiModelProperty(required = true, value = "Health check test name that was executed.")
  private String testName;
  @ApiModelProperty(required = true, value = "Results data from the test.")
  private String resultsData;

  public boolean isTestPassed() {
    return testPassed;
  }

  public void setTestPassed(boolean testPassed) {
    this.testPassed = testPassed;
  }

  public String getTestName() {
    return testName;
  }

  public void setTestName(String testName) {
    this.testName = testName;
  }

  public String getResultsData() {
    return resultsData;
  }

  public void setResultsData(String resultsData) {
    this.resultsData = resultsData;
  }
}
