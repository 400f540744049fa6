/*
 * Holds one attribute of a distinguished name as two strings that are neither checked nor
 * normalized.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One type and value pair of a relative distinguished name, such as CN=server.example.com.
 */
@ApiModel
@XmlRootElement
public class RelativeDistinguishedNameAttribute {
  @ApiModelProperty(required = true, value = "The attribute type, such as CN, OU, O, L, ST or C.")
  private String type;

  @ApiModelProperty(required = true, value = "The attribute value.")
  private String value;

  /**
   * Needed for binding, which builds the object empty and then fills the fields.
   */
  public RelativeDistinguishedNameAttribute() { }

  /**
   * There is no equals, so two attributes with the same type and value are still different objects
   * to collections.
   */
  public RelativeDistinguishedNameAttribute(String type, String value) {
    this.type = type;
    this.value = value;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
