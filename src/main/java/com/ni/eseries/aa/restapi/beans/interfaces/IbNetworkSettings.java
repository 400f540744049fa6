package com.ni.eseries.aa.restapi.beans.interfaces;

import io.swagger.annotations.ApiModelProperty;

/**
 * Holds the address as a plain string, and no IPv4 format is checked here.
 */
public class IbNetworkSettings {

  @ApiModelProperty(value = "The IPv4 address.")
  private String ipv4Address;

  /**
   * @return The IPv4 address.
   */
  public String getIpv4Address() {
    return ipv4Address;
  }

  /**
   * @param newIpv4Address The IPv4 address.
   */
  public void setIpv4Address(String newIpv4Address) {
    ipv4Address = newIpv4Address;
  }
}
