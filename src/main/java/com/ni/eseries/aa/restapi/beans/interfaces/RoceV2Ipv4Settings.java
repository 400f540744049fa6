package com.ni.eseries.aa.restapi.beans.interfaces;

import devmgr.api.symbol.IpV4ConfigMethod;

import io.swagger.annotations.ApiModelProperty;

/**
 * All fields are optional in the API model and stay null until set.
 */
public class RoceV2Ipv4Settings {

  /**
   * The address fields are stored whatever configuration method is chosen, and nothing here ties
   * them together.
   */
  @ApiModelProperty(value = "The IPv4 configuration method.")
  private IpV4ConfigMethod configurationMethod;

  /**
   * address, subnetMask and gatewayAddress are plain strings with no format check.
   */
  @ApiModelProperty(value = "The IPv4 address.")
  private String address;

  @ApiModelProperty(value = "The subnet mask.")
  private String subnetMask;

  @ApiModelProperty(value = "The gateway address.")
  private String gatewayAddress;

  /**
   * @return the IPv4 configuration method.
   */
  public IpV4ConfigMethod getConfigurationMethod() {
    return configurationMethod;
  }

  /**
   * @param newConfigurationMethod The IPv4 configuration method.
   */
  public void setConfigurationMethod(IpV4ConfigMethod newConfigurationMethod) {
    configurationMethod = newConfigurationMethod;
  }

  /**
   * @return the IPv4 address.
   */
  public String getAddress() {
    return address;
  }

  /**
   * @param newAddress The IPv4 address.
   */
  public void setAddress(String newAddress) {
    address = newAddress;
  }

  /**
   * @return the subnet mask.
   */
  public String getSubnetMask() {
    return subnetMask;
  }

  /**
   * @param newSubnetMask The subnet mask.
   */
  public void setSubnetMask(String newSubnetMask) {
    subnetMask = newSubnetMask;
  }

  /**
   * @return the gateway address.
   */
  public String getGatewayAddress() {
    return gatewayAddress;
  }

  /**
   * @param newGatewayAddress The gateway address.
   */
  public void setGatewayAddress(String newGatewayAddress) {
    gatewayAddress = newGatewayAddress;
  }
}
