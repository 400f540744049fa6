/*
 * A serializable model of one remote volume mirror pair: the two volumes, the arrays holding them,
 * timing, state, priority, write mode, resync and feature flags, and three proxy statuses. Each
 * field is reached only through its own getter and setter, so nothing here keeps two fields in
 * step. The identifier satisfies Identifiable through getId, and toString builds a one-line
 * summary from a subset of the fields.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.model.Identifiable;
import devmgr.api.model.VolumeEx;
import devmgr.api.symbol.MirrorProxyStatus;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel
public class RemoteMirrorPair
implements Identifiable {

  /**
   * Base-side volume of the pair; toString reads only its label, and a null base prints as the
   * word null.
   */
  @ApiModelProperty(required = true, value = "")
  private VolumeEx base;

  /**
   * Target-side volume of the pair; toString treats it like base, so a null target also prints as
   * null.
   */
  @ApiModelProperty(required = true, value = "")
  private VolumeEx target;

  /**
   * Name string of the array holding the base volume, set through setBaseArray and kept apart from
   * the base volume object.
   */
  @ApiModelProperty(required = true, value = "")
  private String baseArray;

  @ApiModelProperty(required = true, value = "")
  private String targetArray;

  @ApiModelProperty(required = true, value = "")
  private String id;

  @ApiModelProperty(required = true, value = "")
  private Date lastStartTime;

  @ApiModelProperty(required = true, value = "")
  private Date lastCompleteTime;

  @ApiModelProperty(required = true, value = "")
  private int state;

  @ApiModelProperty(required = true, value = "")
  private int priority;

  @ApiModelProperty(required = true, value = "")
  int writeMode;

  @ApiModelProperty(required = true, value = "")
  boolean autoResync;

  @ApiModelProperty(required = true, value = "")
  boolean featureActive;

  /**
   * Overall mirror proxy status; base and target statuses below are separate fields and never
   * derived from this one.
   */
  @ApiModelProperty(required = true, value = "")
  private MirrorProxyStatus status;

  @ApiModelProperty(required = true, value = "")
  private MirrorProxyStatus baseStatus;

  @ApiModelProperty(required = true, value = "")
  private MirrorProxyStatus targetStatus;


  /**
   * Supplies the Identifiable key straight from the id field, so it returns null until setId is
   * called.
   */
  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Date getLastCompleteTime() {
    return lastCompleteTime;
  }

  public void setLastCompleteTime(Date lastCompleteTime) {
    this.lastCompleteTime = lastCompleteTime;
  }

  public Date getLastStartTime() {
    return lastStartTime;
  }

  public void setLastStartTime(Date lastStartTime) {
    this.lastStartTime = lastStartTime;
  }

  public VolumeEx getBase() {
    return base;
  }

  public void setBase(VolumeEx base) {
    this.base = base;
  }

  public VolumeEx getTarget() {
    return target;
  }

  public void setTarget(VolumeEx target) {
    this.target = target;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getState() {
    return state;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public int getPriority() {
    return priority;
  }

  public void setBaseArray(String baseArrayName) {
    this.baseArray = baseArrayName;
  }

  public String getBaseArray() {
    return baseArray;
  }

  public void setTargetArray(String targetArrayName) {
    this.targetArray = targetArrayName;
  }

  public String getTargetArray() {
    return targetArray;
  }

  public MirrorProxyStatus getStatus() {
    return this.status;
  }

  public void setStatus(MirrorProxyStatus status) {
    this.status = status;
  }

  public MirrorProxyStatus getBaseStatus() {
    return this.baseStatus;
  }

  public void setBaseStatus(MirrorProxyStatus status) {
    this.baseStatus = status;
  }

  public MirrorProxyStatus getTargetStatus() {
    return this.targetStatus;
  }

  public void setTargetStatus(MirrorProxyStatus status) {
    this.targetStatus = status;
  }

  public int getWriteMode() {
    return writeMode;
  }

  public void setWriteMode(int writeMode) {
    this.writeMode = writeMode;
  }

  public boolean isAutoResync() {
    return autoResync;
  }

  public void setAutoResync(boolean autoResync) {
    this.autoResync = autoResync;
  }

  public boolean isFeatureActive() {
    return featureActive;
  }

  public void setFeatureActive(boolean featureActive) {
    this.featureActive = featureActive;
  }

  /**
   * Joins labels, priority, write mode, auto resync and status with two-space separators, e.g.
   * labels A and B, priority 2, mode 1, resync true give Base:A  Target:B  Priority:2  WriteMode:1
   * AutoResync:true  Status: followed by the status text; state, arrays, times, id and side
   * statuses are left out.
   */
  @Override
  public String toString() {
    return "Base:" + (this.base != null ? this.base.getLabel() : null) + "  " +
      "Target:" + (this.target != null ? this.target.getLabel() : null) + "  " +
        "Priority:" + this.priority + "  " + "WriteMode:" + this.writeMode + "  " +
        "AutoResync:" + this.autoResync + "  " + "Status:" + this.getStatus();
  }
}
