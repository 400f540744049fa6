/*
 * Request body naming an NVMe over Fabrics host interface and the IPv4 addresses for it; both
 * fields are required in XML binding.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class NVMeoFEntityUpdateRequest implements Serializable
{
  /**
   * JAXB needs this no-argument constructor.
   */
  public NVMeoFEntityUpdateRequest(){}

  @ApiModelProperty(value="Reference for the interface.", required=true)
  @XmlElement(required=true)
  public String nvmeInterface;

  /**
   * A plain array, so it can hold several addresses.
   */
  @ApiModelProperty(value="List of IPv4 addresses associated with the NVMe over Fabrics host interface.", required=true)
  @XmlElement(required=true)
  public String[] ipv4Address;
}
