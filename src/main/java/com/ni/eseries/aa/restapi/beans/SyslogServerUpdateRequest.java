/*
 * Request body for changing a syslog server entry. It has the same four fields as the create
 * request, but none is required and none has a default. Every field starts null, so a null field
 * marks a value the client did not send.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.syslog.SyslogClientProtocol;
import devmgr.api.model.syslog.SyslogComponent;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Update syslog server configuration.")
public class SyslogServerUpdateRequest {
  // ----------------------------------------------------------------------------------------------
  // Properties
  // ----------------------------------------------------------------------------------------------

  @ApiModelProperty(required = false, value = "Fully qualified name or IP address")
  private String serverAddress;

  /**
   * There is no 514 default here, unlike the create request, so an omitted port stays null.
   */
  @ApiModelProperty(required = false, value = "Port number")
  private Integer port;

  /**
   * An omitted protocol stays null rather than falling back to UDP.
   */
  @ApiModelProperty(required = false, value = "Transmission protocol")
  private SyslogClientProtocol protocol;

  /**
   * There is no NotEmpty marker, so this bean places no limit on the list. A null list and an
   * empty list are distinct values.
   */
  @ApiModelProperty(required = false, value = "Associated components")
  private List<SyslogComponent> components;

  // ----------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------

  public SyslogServerUpdateRequest() {
  }

  /**
   * Stores each argument as given, nulls included.
   */
  public SyslogServerUpdateRequest(String serverAddress, Integer port, SyslogClientProtocol protocol,
      List<SyslogComponent> components) {
    this.serverAddress = serverAddress;
    this.port = port;
    this.protocol = protocol;
    this.components = components;
  }

  // ----------------------------------------------------------------------------------------------
  // Accessors
  // ----------------------------------------------------------------------------------------------

  public String getServerAddress() {
    return serverAddress;
  }

  public void setServerAddress(String serverAddress) {
    this.serverAddress = serverAddress;
  }

  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public SyslogClientProtocol getProtocol() {
    return protocol;
  }

  public void setProtocol(SyslogClientProtocol protocol) {
    this.protocol = protocol;
  }

  public List<SyslogComponent> getComponents() {
    return components;
  }

  public void setComponents(List<SyslogComponent> components) {
    this.components = components;
  }

  @Override
  public String toString() {
    // Concatenates every field, printing null for each one that was not sent.
    return "SyslogServerUpdateRequest{" + "serverAddress='" + serverAddress + '\'' + ", port=" + port + ", protocol="
        + protocol + ", components=" + components + '}';
  }
}
