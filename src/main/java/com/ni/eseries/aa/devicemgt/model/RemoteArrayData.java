/*
 * Holds data about a remote storage array: its identifier, WWN, remote node WWN and a long cfgGen
 * value. Each is a plain field with a getter and setter.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class RemoteArrayData
    implements Serializable {

  /**
   * A long with no range check; it is 0 until setCfgGen runs.
   */
  @ApiModelProperty(required = true, value = "")
  private long cfgGen;
  @ApiModelProperty(required = true, value = "")
  private String wwn;
  @ApiModelProperty(required = true, value = "")
  private String id;
  @ApiModelProperty(required = true, value = "")
  private String remoteNodeWwn;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public long getCfgGen() {
    return cfgGen;
  }

  public void setCfgGen(long cfgGen) {
    this.cfgGen = cfgGen;
  }

  public String getWwn() {
    return wwn;
  }

  public void setWwn(String wwn) {
    this.wwn = wwn;
  }

  public String getRemoteNodeWwn() {
    return remoteNodeWwn;
  }

  public void setRemoteNodeWwn(String remoteNodeWwn) {
    this.remoteNodeWwn = remoteNodeWwn;
  }
}
