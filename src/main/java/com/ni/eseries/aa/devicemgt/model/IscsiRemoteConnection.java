/*
 * Extends the SCSI remote connection with the remote IP address and iSCSI port, held as plain
 * fields with getters and setters.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class IscsiRemoteConnection
    extends ScsiRemoteConnection {

  @ApiModelProperty(required = true, value = "")
  private String remoteIp;
  /**
   * Stored as given with no range check; it is 0 until set.
   */
  @ApiModelProperty(required = true, value = "")
  private int remoteIscsiPort;

  public String getRemoteIp() {
    return remoteIp;
  }

  public void setRemoteIp(String remoteIp) {
    this.remoteIp = remoteIp;
  }

  public int getRemoteIscsiPort() {
    return remoteIscsiPort;
  }

  public void setRemoteIscsiPort(int remoteIscsiPort) {
    this.remoteIscsiPort = remoteIscsiPort;
  }
}
