/*
 * Response bean carrying a single flag for whether the symbol port is enabled.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Object(Json) telling whether the symbol port is enabled.
 */
@ApiModel
public class SymbolPortResponse {

  /**
   * A primitive boolean, so a response that never sets it reports false.
   */
  @ApiModelProperty(value = "If the symbol port is enabled", required = true)
  private boolean symbolPortEnabled;

  public boolean getSymbolPortEnabled() {
    return symbolPortEnabled;
  }

  public void setSymbolPortEnabled(boolean symbolPortEnabled) {
    this.symbolPortEnabled = symbolPortEnabled;
  }
}
