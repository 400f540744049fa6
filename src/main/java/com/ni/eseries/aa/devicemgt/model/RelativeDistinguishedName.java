/*
 * Wraps the list of attributes that make up one relative distinguished name.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class RelativeDistinguishedName {
  @ApiModelProperty(required = false, value = "The attributes for the relative distinguished name.")
  private List<RelativeDistinguishedNameAttribute> attributes;

  /**
   * Package-private, so code outside this package must use the list constructor. This constructor
   * leaves the attributes null.
   */
  RelativeDistinguishedName() { }

  /**
   * Keeps the given list itself, not a copy.
   */
  public RelativeDistinguishedName(List<RelativeDistinguishedNameAttribute> attributes) {
    this.attributes = attributes;
  }

  public List<RelativeDistinguishedNameAttribute> getAttributes() {
    return attributes;
  }

  public void setAttributes(List<RelativeDistinguishedNameAttribute> attributes) {
    this.attributes = attributes;
  }
}
