package com.ni.eseries.aa.restapi.beans.interfaces;

import devmgr.api.symbol.IpV6ConfigMethod;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * All fields are optional in the API model and stay null until set.
 */
public class RoceV2Ipv6Settings {

  @ApiModelProperty(value = "The IPv6 configuration method.")
  private IpV6ConfigMethod configurationMethod;

  /**
   * Both address lists are kept by reference, not copied. A null list and an empty list remain
   * distinct values here.
   */
  @ApiModelProperty(value = "The list of IPv6 local addresses")
  private List<String> localAddresses;

  @ApiModelProperty(value = "The list of IPv6 routable addresses")
  private List<String> routableAddresses;

  /**
   * A single router address, unlike the two address lists.
   */
  @ApiModelProperty(value = "The IPv6 router address")
  private String routerAddress;

  /**
   * @return The IPv6 configuration method.
   */
  public IpV6ConfigMethod getConfigurationMethod() {
    return configurationMethod;
  }

  /**
   * @param newConfigurationMethod The IPv6 configuration method.
   */
  public void setConfigurationMethod(IpV6ConfigMethod newConfigurationMethod) {
    this.configurationMethod = newConfigurationMethod;
  }

  /**
   * @return the IPv6 local addresses
   */
  public List<String> getLocalAddresses() {
    return localAddresses;
  }

  /**
   * @param localAddresses the IPv6 local addresses
   */
  public void setLocalAddresses(List<String> localAddresses) {
    this.localAddresses = localAddresses;
  }

  /**
   * @return the list of IPv6 routable addresses
   */
  public List<String> getRoutableAddresses() {
    return routableAddresses;
  }

  /**
   * @param newRoutableAddresses the list of IPv6 routable addresses
   */
  public void setRoutableAddresses(List<String> newRoutableAddresses) {
    this.routableAddresses = newRoutableAddresses;
  }

  /**
   * @return the IPv6 router address
   */
  public String getRouterAddress() {
    return routerAddress;
  }

  /**
   * @param routerAddress the IPV6 router address
   */
  public void setRouterAddress(String routerAddress) {
    this.routerAddress = routerAddress;
  }
}
