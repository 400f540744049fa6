/*
 * Names the uploaded controller firmware file, the NVSRAM file, or both, to apply. It also holds
 * the run options: stage without activating, allow a downgrade, and loosen the health check. The
 * fields are public and bound straight from the request.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * At least one of cfwFile and nvsramFile must be given; staging needs a cfwFile.
 */
@XmlRootElement
@ApiModel(description = "Start a controller firmware and/or NVSRAM upgrade")
public class CfwUpgradeRequest {

  @XmlElement(required = false)
  @ApiModelProperty(required = false, value = "The name of an uploaded controller firmware file")
  public String cfwFile;

  @XmlElement(required = false)
  @ApiModelProperty(required = false, value = "The name of an uploaded NVSRAM file")
  public String nvsramFile;

  /**
   * Omitted flags arrive false. By default the firmware is therefore activated, no downgrade is
   * allowed, and the full health check applies.
   */
  @XmlElement(required = false, defaultValue = "false")
  @ApiModelProperty(required = false, value = "Stage the firmware without activating it")
  public boolean stageFirmware;

  @XmlElement(required = false, defaultValue = "false")
  @ApiModelProperty(required = false, value = "Allow a downgrade to an older firmware version")
  public boolean allowDowngrade;

  @XmlElement(required = false, defaultValue = "false")
  @ApiModelProperty(required = false, value = "Go on even when the health check fails")
  public boolean ignoreHealthCheck;

  /**
   * This is narrower than ignoreHealthCheck: only the MEL event part of the check is skipped, and
   * the rest still runs.
   */
  @XmlElement(required = false, defaultValue = "false")
  @ApiModelProperty(required = false, value = "Skip the MEL event check of the health check")
  public boolean skipMelCheck;
}
