/*
 * A serializable health check result: which check ran, its severity, its outcome and diagnostic
 * text. Severity is always taken from the type's getValue, in both typed constructors and in
 * setType, so the two stay matched; there is no separate severity setter.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class StorageDeviceHealthCheck
implements Serializable {

  /**
   * Leaves type and severity null, so getSeverityLevel returns null until setType is called.
   */
  public StorageDeviceHealthCheck() {
  }

  public HealthCheckResult getResult() {
    return result;
  }

  public void setResult(HealthCheckResult result) {
    this.result = result;
  }

  @ApiModelProperty(required = true, value = "")
  private HealthCheckResult result = HealthCheckResult.notCompleted;

  @ApiModelProperty(required = true, value = "")
  private HealthCheckType type;

  @ApiModelProperty(required = true, value = "")
  private HealthCheckSeverity severityLevel;

  @ApiModelProperty(required = true, value = "Results data to diagnose failures")
  private String resultsData;

  /**
   * A null type throws NullPointerException here, because getValue is called on it.
   */
  public StorageDeviceHealthCheck(HealthCheckType type) {
    this.type = type;
    this.severityLevel = type.getValue();
  }

  public StorageDeviceHealthCheck(HealthCheckType type, HealthCheckResult result) {
    this.result = result;
    this.type = type;
    this.severityLevel = type.getValue();
  }


  public HealthCheckSeverity getSeverityLevel() {
    return this.severityLevel;
  }

  public HealthCheckType getType() {
    return this.type;
  }

  /**
   * True only when result equals ok; notCompleted, any other result, or a null result all give
   * false.
   */
  public Boolean isSuccessful() {
    return HealthCheckResult.ok.equals(this.result);
  }

  /**
   * Resets severity from the new type on each call; a null type throws before either field
   * changes.
   */
  public void setType(HealthCheckType type) {
    this.type = type;
    this.severityLevel = type.getValue();
  }

  public String getResultsData() {
    return resultsData;
  }

  public void setResultsData(String resultsData) {
    this.resultsData = resultsData;
  }
}
