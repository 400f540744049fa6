/*
 * Describes one storage system offered as a mirror target: its name, world wide name and id, plus
 * the port types it can mirror over and its Fibre Channel mirroring state. The constructor sets
 * only the identity; type and fcMirroringState stay null until their setters run, so readers must
 * handle a candidate without them.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.FibreChannelRemoteMirroringState;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A managed storage system that can be the remote side of a mirror, with the protocol it can
 * mirror over.
 */
@XmlRootElement
@ApiModel(description = "A storage system that can be the remote side of a mirror.")
public class RemoteCandidate implements Serializable {
  /**
   * Changing this value makes candidates serialized earlier unreadable by Java serialization.
   */
  private static final long serialVersionUID = 1L;

  @ApiModelProperty(required = true, value = "The name of the storage system.")
  private String name;

  @ApiModelProperty(required = true, value = "The world wide name of the storage system.")
  private String wwn;

  @ApiModelProperty(required = true, value = "The id of the storage system.")
  private String id;

  @ApiModelProperty(required = true, value = "The protocols the storage system can mirror over.")
  private ArvmPortType type;

  @ApiModelProperty(required = true, value = "The state of Fibre Channel mirroring on the storage system.")
  private FibreChannelRemoteMirroringState fcMirroringState;

  /**
   * Used for binding; every field starts null.
   */
  public RemoteCandidate() {
  }

  /**
   * The argument order is id, wwn, name, which differs from the order of the fields.
   */
  public RemoteCandidate(String id, String wwn, String name) {
    this.id = id;
    this.wwn = wwn;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getWwn() {
    return wwn;
  }

  public void setWwn(String wwn) {
    this.wwn = wwn;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public ArvmPortType getType() {
    return type;
  }

  public void setType(ArvmPortType type) {
    this.type = type;
  }

  public FibreChannelRemoteMirroringState getFcMirroringState() {
    return fcMirroringState;
  }

  public void setFcMirroringState(FibreChannelRemoteMirroringState fcMirroringState) {
    this.fcMirroringState = fcMirroringState;
  }
}
