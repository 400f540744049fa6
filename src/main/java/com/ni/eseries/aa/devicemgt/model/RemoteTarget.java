/*
 * A serializable bean describing one remote target: its WWN, name, reference string and IO
 * interface type, each set and read independently with no checks or derived values.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class RemoteTarget
implements Serializable {

  /**
   * Remote Target-WWN
   *
   */
  @ApiModelProperty(required = true, value = "")
  String remoteTargetWWN;

  /**
   * Remote Name
   */
  @ApiModelProperty(required = true, value = "")
  String remoteName;

  /**
   * Remote-Ref -  remote target reference
   */
  @ApiModelProperty(required = true, value = "")
  String remoteRef;

  /**
   * IO interface type
   */
  @ApiModelProperty(required = true, value = "")
  int ioInterfaceType;

  /**
   * No-argument constructor leaves every string null and the interface type 0, so each value must
   * be set before use.
   */
  public RemoteTarget() {
  }

  public String getRemoteTargetWWN() {
    return remoteTargetWWN;
  }

  public void setRemoteTargetWWN(String remoteTargetWWN) {
    this.remoteTargetWWN = remoteTargetWWN;
  }

  public String getRemoteName() {
    return remoteName;
  }

  public void setRemoteName(String remoteName) {
    this.remoteName = remoteName;
  }

  public String getRemoteRef() {
    return remoteRef;
  }

  public void setRemoteRef(String remoteRef) {
    this.remoteRef = remoteRef;
  }

  public int getIoInterfaceType() {
    return ioInterfaceType;
  }

  /**
   * Stores the interface type code as given; no range check is made here.
   */
  public void setIoInterfaceType(int ioInterfaceType) {
    this.ioInterfaceType = ioInterfaceType;
  }
}
