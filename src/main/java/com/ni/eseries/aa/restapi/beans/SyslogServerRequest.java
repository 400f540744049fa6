/*
 * Request body for adding a syslog server. It holds a required address and a required, non-empty
 * list of components, plus a port and a transport protocol that default to 514 and UDP. The field
 * initializers supply those defaults when the no-argument constructor is used. The four-argument
 * constructor overwrites every field with whatever it is given, null included. toString prints all
 * four fields.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.restapi.annotations.validation.NotEmpty;

import devmgr.api.model.syslog.SyslogClientProtocol;
import devmgr.api.model.syslog.SyslogComponent;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Create server configuration.")
public class SyslogServerRequest {
  // ----------------------------------------------------------------------------------------------
  // Properties
  // ----------------------------------------------------------------------------------------------

  @XmlElement(required = true)
  @ApiModelProperty(required = true, value = "Fully qualified name or IP address")
  private String serverAddress;

  // defaulted to syslog server port
  @XmlElement(required = false, defaultValue = "514")
  @ApiModelProperty(required = false, value = "Port number.", example = "514")
  private Integer port = 514;

  /**
   * The initializer keeps UDP when the protocol is absent from the input, because the unmarshaller
   * sets only the fields present in the body.
   */
  @XmlElement(required = false, defaultValue = "udp")
  @ApiModelProperty(required = false, value = "Transmission protocol.", example = "udp")
  private SyslogClientProtocol protocol = SyslogClientProtocol.udp;

  /**
   * The NotEmpty marker and the required flag both declare that at least one component must be
   * sent.
   */
  @XmlElement(required = true)
  @NotEmpty
  @ApiModelProperty(required = true, value = "Associated components")
  private List<SyslogComponent> components;

  // ----------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------

  public SyslogServerRequest() {
  }

  /**
   * Passing null for port or protocol here replaces the 514 and UDP defaults with null.
   */
  public SyslogServerRequest(String serverAddress, Integer port, SyslogClientProtocol protocol,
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
    // Builds the text by plain concatenation, so null fields appear as the word null and the
    // component list uses its own toString.
    return "SyslogServerRequest{" + "serverAddress='" + serverAddress + '\'' + ", port=" + port + ", protocol=" + protocol
        + ", components=" + components + '}';
  }
}
