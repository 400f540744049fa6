/*
 * Response bean carrying, in a public list field, the drive refs currently assigned as hot spares.
 */
package com.ni.eseries.aa.restapi.beans.hotspares;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class HotSpareResponse implements Serializable {

  @XmlElement(required = true)
  @ApiModelProperty(
      required = true,
      value = "The list of drive refs currently assigned as hot spares.")
  public List<String> driveRefs;

  public HotSpareResponse() {}

  /**
   * Keeps the caller's list and not a copy, so later changes to that list show through driveRefs.
   */
  public HotSpareResponse(List<String> driveRefs) {
    this.driveRefs = driveRefs;
  }
}
