/*
 * One subject alternate name entry for a certificate, pairing a type with a value. toString turns
 * it into a type-prefixed string.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "A Subject Alternate entry for the x509 Certificate")
public class SubjectAlternateName {

  public SubjectAlternateName() {

  }

  public SubjectAlternateName(SubjectAlternateType sanType, String sanValue) {
    this.sanType = sanType;
    this.sanValue = sanValue;
  }

  @ApiModelProperty(
          required = true,
          value = "Type of Subject Alternate")
  public SubjectAlternateType sanType;

  @ApiModelProperty(
          required = true,
          value = "The value for the alternate")
  public String sanValue;

  /**
   * Gives ip:value or dns:value, e.g. type dns with value host1 gives dns:host1; a null type gives
   * an empty string, and a null value prints as null after the prefix.
   */
  @Override
  public String toString() {
    String ret = "";
    if(sanType != null) {
      switch(sanType) {
        case ip:
          ret = "ip:" + sanValue;
          break;
        case dns:
          ret = "dns:" + sanValue;
          break;
        // With only ip and dns declared, this branch is not reached; any added constant would fall
        // here and give an empty string.
        default:
          ret = "";
          break;
      }
    }
    return ret;
  }
}
