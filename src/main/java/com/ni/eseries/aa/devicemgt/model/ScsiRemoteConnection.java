/*
 * A serializable bean for one local end of a SCSI remote connection: controller id, controller
 * slot, initiator port id, the full local port object and the interface type. Values are held
 * exactly as set, with no cross-checks between the port id string and the port object.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.model.HostInterfacePort;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class ScsiRemoteConnection
  implements Serializable {

  /**
   * Initiator - Controller id
   */
  @ApiModelProperty(required = true, value = "")
  String localControllerId;

  /**
   * Controller Slot
   */
  @ApiModelProperty(required = true, value = "")
  int controllerSlot;

  /**
   * Initiator port id
   */
  @ApiModelProperty(required = true, value = "")
  String localIntiatorPortId;

  /**
   * Local Port Data
   */
  @ApiModelProperty(required = true, value = "")
  HostInterfacePort localPort;

  /**
   * Host Interface Type
   */
  @ApiModelProperty(required = true, value = "")
  private int interfaceType;

  /**
   * No-argument constructor leaves strings and the port null and both int fields 0.
   */
  public ScsiRemoteConnection() {
  }

  public String getLocalControllerId() {
    return localControllerId;
  }

  public void setLocalControllerId(String localControllerId) {
    this.localControllerId = localControllerId;
  }

  public String getLocalIntiatorPortId() {
    return localIntiatorPortId;
  }

  /**
   * Stores the given string as the initiator port id without comparing it to localPort.
   */
  public void setLocalIntiatorPortId(String localIntiatorPort) {
    this.localIntiatorPortId = localIntiatorPort;
  }

  public int getInterfaceType() {
    return interfaceType;
  }

  public void setInterfaceType(int interfaceType) {
    this.interfaceType = interfaceType;
  }

  public int getControllerSlot() {
    return controllerSlot;
  }

  public void setControllerSlot(int controllerSlot) {
    this.controllerSlot = controllerSlot;
  }

  public HostInterfacePort getLocalPort() {
    return localPort;
  }

  public void setLocalPort(HostInterfacePort localPort) {
    this.localPort = localPort;
  }
}
