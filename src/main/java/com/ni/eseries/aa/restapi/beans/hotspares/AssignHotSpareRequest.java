/*
 * Request body that names, by drive ref, the single drive to make a hot spare.
 */
package com.ni.eseries.aa.restapi.beans.hotspares;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Used to assign a drive as a hot spare.")
public class AssignHotSpareRequest implements Serializable {

  /**
   * A public field with no getter or setter, so callers and binding frameworks read and write it
   * directly; it is null until assigned.
   */
  @XmlElement(required = true)
  @ApiModelProperty(
      required = true,
      value = "A drive ref to the drive to assign as a hot spare.")
  public String driveRef;
}
