/*
 * Groups a source volume with a list of target volumes and the name and identifier of a target
 * array, exposed through getters and setters.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.model.VolumeEx;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class RemoteMirrorCandidate {
  /**
   * The fields have no access modifier, so other classes in this package can read and write them
   * without the accessors.
   */
  @ApiModelProperty(required = true, value = "")
  VolumeEx sourceVolume;
  /**
   * The list is stored and returned by reference, and it is null until set.
   */
  @ApiModelProperty(required = true, value = "")
  List<VolumeEx> targetVolumes;
  @ApiModelProperty(required = true, value = "")
  String targetArrayName;

  @ApiModelProperty(required = true, value = "")
  String targetArrayId;

  public VolumeEx getSourceVolume() {
    return sourceVolume;
  }

  public void setSourceVolume(VolumeEx sourceVolume) {
    this.sourceVolume = sourceVolume;
  }

  public List<VolumeEx> getTargetVolumes() {
    return targetVolumes;
  }

  public void setTargetVolumes(List<VolumeEx> targetVolumes) {
    this.targetVolumes = targetVolumes;
  }

  public String getTargetArrayName() {
    return targetArrayName;
  }

  public void setTargetArrayName(String targetArrayName) {
    this.targetArrayName = targetArrayName;
  }

  public String getTargetArrayId() {
    return targetArrayId;
  }

  public void setTargetArrayId(String targetArrayId) {
    this.targetArrayId = targetArrayId;
  }
}
