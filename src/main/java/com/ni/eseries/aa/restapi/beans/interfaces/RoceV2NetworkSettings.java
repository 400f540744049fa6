package com.ni.eseries.aa.restapi.beans.interfaces;

import devmgr.api.symbol.InterfaceSpeed;

import io.swagger.annotations.ApiModelProperty;

/**
 * Fields use boxed types so each can be left null when not supplied. The MTU and IPv4-flag setters
 * take primitives, so they can never store null.
 */
public class RoceV2NetworkSettings {

  @ApiModelProperty(value = "The interface speed.")
  private InterfaceSpeed interfaceSpeed;

  /**
   * Stored as given; no MTU range is checked.
   */
  @ApiModelProperty(value = "The interface Media Transport Unit (MTU).")
  private Integer interfaceMtu;

  @ApiModelProperty(value = "Determines whether IPv4 is enabled.")
  private Boolean ipv4Enabled;

  @ApiModelProperty(value = "The IPv4 network settings")
  private RoceV2Ipv4Settings ipv4Settings;

  @ApiModelProperty(value = "Determines whether IPv6 is enabled.")
  private Boolean ipv6Enabled;

  @ApiModelProperty(value = "The IPv6 network settings")
  private RoceV2Ipv6Settings ipv6Settings;

  /**
   * @return the interface speed.
   */
  public InterfaceSpeed getInterfaceSpeed() {
    return interfaceSpeed;
  }

  /**
   * @param newInterfaceSpeed the interface speed.
   */
  public void setInterfaceSpeed(InterfaceSpeed newInterfaceSpeed) {
    interfaceSpeed = newInterfaceSpeed;
  }

  /**
   * @return the interface Media Transport Unit (MTU).
   */
  public Integer getInterfaceMtu() {
    return interfaceMtu;
  }

  /**
   * @param newInterfaceMtu the interface Media Transport Unit (MTU).
   */
  public void setInterfaceMtu(int newInterfaceMtu) {
    // Autoboxes the int. Passing a null Integer to this setter throws NullPointerException on
    // unboxing.
    interfaceMtu = newInterfaceMtu;
  }

  /**
   * @return Whether IPv4 is enabled.
   */
  public Boolean isIpv4Enabled() {
    // Returns a Boolean that is null when unset; unboxing it into a boolean then throws
    // NullPointerException.
    return ipv4Enabled;
  }

  /**
   * @param newIpv4Enabled Whether IPv4 is enabled.
   */
  public void setIpv4Enabled(boolean newIpv4Enabled) {
    ipv4Enabled = newIpv4Enabled;
  }

  /**
   * @return IPv4 network settings
   */
  public RoceV2Ipv4Settings getIpv4Settings() {
    return ipv4Settings;
  }

  /**
   * @param newIpv4Settings IPv4 network settings
   */
  public void setIpv4Settings(RoceV2Ipv4Settings newIpv4Settings) {
    this.ipv4Settings = newIpv4Settings;
  }

  /**
   * @return Whether IPv6 is enabled.
   */
  public Boolean isIpv6Enabled() {
    // Returns a Boolean that is null when unset, so unboxing it into a boolean throws
    // NullPointerException.
    return ipv6Enabled;
  }

  /**
   * @return IPv6 network settings
   */
  public RoceV2Ipv6Settings getIpv6Settings() {
    return ipv6Settings;
  }

  /**
   * @param newIpv6Settings IPv6 network settings
   */
  public void setIpv6Settings(RoceV2Ipv6Settings newIpv6Settings) {
    this.ipv6Settings = newIpv6Settings;
  }
}
