/*
 * Serializable bean describing one SYMbol procedure by name, number and default timeout. Its
 * fields are public and can be set directly or through the three-argument constructor.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object(JSON) representation of a SYMbol procedure.
 */
@XmlRootElement
@ApiModel(description = "SYMbol procedure object to represent the SYMbol call to the Storage System.")
public class SymbolProc implements Serializable {

  @ApiModelProperty(required = true, value = "")
  public String procName;

  @ApiModelProperty(required = true, value = "")
  public int procNumber;

  @ApiModelProperty(required = true, value = "")
  public int defaultTimeout;

  /**
   * No-argument constructor for serializers; the name stays null and both numbers stay zero until
   * they are set.
   */
  public SymbolProc() {
  }

  /**
   * The name argument is stored in procName.
   */
  public SymbolProc(String name, int procNumber, int defaultTimeout) {
    this.procName = name;
    this.procNumber = procNumber;
    this.defaultTimeout = defaultTimeout;
  }
}
