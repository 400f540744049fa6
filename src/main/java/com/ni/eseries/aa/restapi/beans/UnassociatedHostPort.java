/*
 * Serializable description of a port seen on the network but not tied to a host. It gives the
 * port's interface type, id, address and media transport protocol type. It can be built empty for
 * serializers, from three values, or from all four.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.IOInterfaceType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A Port seen on the Storage Area Network but not currently associated to a host")
public class UnassociatedHostPort implements Serializable {

  @ApiModelProperty(required = true, value = "The host port's IO interface type.")
  private IOInterfaceType type;

  @ApiModelProperty(required = true, value = "The host port's id.")
  private String id;

  @ApiModelProperty(required = true, value = "The host port's unique address identifier.")
  private String address;

  /**
   * Uses the same IOInterfaceType enum as type but holds a separate value.
   */
  @ApiModelProperty(required = true, value = "The host port's media transport protocol type.")
  private IOInterfaceType mediaTransportProtocolType;

  public UnassociatedHostPort(){}

  /**
   * The three-argument form leaves mediaTransportProtocolType null, so code reading it must allow
   * for a missing value.
   */
  public UnassociatedHostPort(IOInterfaceType type, String id, String address) {
    this.id = id;
    this.type = type;
    this.address = address;
  }

  /**
   * Fills all four fields; the argument order puts type before id, unlike the assignment order
   * below.
   */
  public UnassociatedHostPort(IOInterfaceType type, String id, String address,
      IOInterfaceType mediaTransportProtocolType) {
    this.id = id;
    this.type = type;
    this.address = address;
    this.mediaTransportProtocolType = mediaTransportProtocolType;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public IOInterfaceType getType() {
    return type;
  }

  public void setType(IOInterfaceType type) {
    this.type = type;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public IOInterfaceType getMediaTransportProtocolType() {
    return mediaTransportProtocolType;
  }

  public void setMediaTransportProtocolType(IOInterfaceType mediaTransportProtocolType) {
    this.mediaTransportProtocolType = mediaTransportProtocolType;
  }
}
