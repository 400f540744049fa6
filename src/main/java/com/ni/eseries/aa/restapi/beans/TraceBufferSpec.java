/*
 * JSON bean with one flag per controller, A and B, each read and written through its accessor.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Object(Json) with which we are able to share the Symbol TraceBufferSpec.
 */
@ApiModel
public class TraceBufferSpec {

  /**
   * Primitive flags, so an unset controller flag reads false.
   */
  @ApiModelProperty(value = "", required = true)
  private boolean controllerA;

  @ApiModelProperty(value = "", required = true)
  private boolean controllerB;

  public boolean isControllerA() {
    return controllerA;
  }

  public void setControllerA(boolean controllerA) {
    this.controllerA = controllerA;
  }

  public boolean isControllerB() {
    return controllerB;
  }

  public void setControllerB(boolean controllerB) {
    this.controllerB = controllerB;
  }
}
