/*
 * Reports the state of one controller firmware upgrade. It carries the request id, whether the
 * upgrade is running, the health check result, the start times and completion times of the upload
 * and activation steps, and the upload percentage. Because it implements AsyncResponse through the
 * request id accessors, it can be handled like other asynchronous results keyed by that id. Every
 * other member is a plain getter and setter pair with no logic.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The times stay null until the matching step has happened.
 */
@XmlRootElement
@ApiModel(description = "Status of a controller firmware upgrade operation.")
public class CfwUpgradeResponse implements AsyncResponse {

  /**
   * This is a primitive, so an id that was never set reads as 0.
   */
  @ApiModelProperty(required = true, value = "The id of the upgrade request.")
  private long requestId;

  /**
   * This starts as false, so a freshly built response reads as not running until it is set.
   */
  @ApiModelProperty(required = true, value = "True while the upgrade is running.")
  private boolean running;

  @ApiModelProperty(value = "The time the upgrade started.")
  private Date startTime;

  /**
   * This stays null until a health check result is set.
   */
  @ApiModelProperty(value = "The result of the health check.")
  private FirmwareUpgradeHealthCheckResult healthCheck;

  /**
   * Each step has a start time and a completion time, and completion minus start gives its length.
   * For example, an upload started at 0 s and completed at 270 s took 4.5 minutes.
   */
  @ApiModelProperty(value = "The time the file upload started.")
  private Date uploadStartTime;

  @ApiModelProperty(value = "The time the file upload completed.")
  private Date uploadCompletionTime;

  @ApiModelProperty(value = "The time the activation started.")
  private Date activationStartTime;

  @ApiModelProperty(value = "The time the activation completed.")
  private Date activationCompletionTime;

  /**
   * This counts from 0 to 100. As a primitive it reads 0 rather than null before any upload
   * progress is set.
   */
  @ApiModelProperty(required = true, value = "The percentage of the file upload that is complete.")
  private int uploadCompletionPercentage;

  @Override
  public long getRequestId() {
    return requestId;
  }

  @Override
  public void setRequestId(long requestId) {
    this.requestId = requestId;
  }

  public boolean isRunning() {
    return running;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public Date getStartTime() {
    return startTime;
  }

  /**
   * The Date setters store the caller's object, not a copy, so changing that Date afterwards also
   * changes this response.
   */
  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public FirmwareUpgradeHealthCheckResult getHealthCheck() {
    return healthCheck;
  }

  public void setHealthCheck(FirmwareUpgradeHealthCheckResult healthCheck) {
    this.healthCheck = healthCheck;
  }

  public Date getUploadStartTime() {
    return uploadStartTime;
  }

  public void setUploadStartTime(Date uploadStartTime) {
    this.uploadStartTime = uploadStartTime;
  }

  public Date getUploadCompletionTime() {
    return uploadCompletionTime;
  }

  public void setUploadCompletionTime(Date uploadCompletionTime) {
    this.uploadCompletionTime = uploadCompletionTime;
  }

  public Date getActivationStartTime() {
    return activationStartTime;
  }

  public void setActivationStartTime(Date activationStartTime) {
    this.activationStartTime = activationStartTime;
  }

  public Date getActivationCompletionTime() {
    return activationCompletionTime;
  }

  public void setActivationCompletionTime(Date activationCompletionTime) {
    this.activationCompletionTime = activationCompletionTime;
  }

  public int getUploadCompletionPercentage() {
    return uploadCompletionPercentage;
  }

  public void setUploadCompletionPercentage(int uploadCompletionPercentage) {
    this.uploadCompletionPercentage = uploadCompletionPercentage;
  }
}
