/*
 * Carries the result of one mirror communication test: the sample array, a numeric status and a
 * timeout, all set through setters and read back unchanged.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.RemoteCommunicationCheckSample;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The outcome of a communication test between the two sides of a remote volume mirror.
 */
@XmlRootElement
@ApiModel(description = "The result of a remote mirror communication test.")
public class RemoteCommunicationData implements Serializable {
  private static final long serialVersionUID = 1L;

  @ApiModelProperty(required = true, value = "The round trip samples of the test.")
  private RemoteCommunicationCheckSample[] samples;

  /**
   * Starts at 0, as does timeout, until the setters run.
   */
  @ApiModelProperty(required = true, value = "The numeric status of the test.")
  private int status;

  @ApiModelProperty(required = true, value = "The timeout of the test.")
  private int timeout;

  /**
   * Returns the stored array itself, not a copy, so changes made by the caller show in this
   * object.
   */
  public RemoteCommunicationCheckSample[] getSamples() {
    return samples;
  }

  /**
   * Keeps the caller's array; it may be null.
   */
  public void setSamples(RemoteCommunicationCheckSample[] samples) {
    this.samples = samples;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
}
