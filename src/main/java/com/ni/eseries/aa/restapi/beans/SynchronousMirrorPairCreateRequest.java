/*
 * Request body for creating a synchronous mirror pair. The local volume id and remote storage
 * device id are marked required, while the remote volume, auto-synchronization, sync priority and
 * write mode are optional. Each field is read and written only through its getter and setter, and
 * nothing in the bean checks the values.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.MirrorProxyWriteMode;
import devmgr.api.symbol.MirrorSyncPriority;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class SynchronousMirrorPairCreateRequest {
  
  @XmlElement(required = true)
  private String volumeId;
  /**
   * A null value asks for a new target volume to be defined, as the API description states.
   */
  @XmlElement(required = false)
  @ApiModelProperty("The target of the mirroring relationship. If not provided, "
          + "an attempt will be made to define a new target volume for the mirror.")
  private String removeVolumeId;
  @XmlElement(required = true)
  private String removeStorageDeviceId;
  
  /**
   * The true default is declared only in the annotation; the Java field has no initializer, so it
   * starts as false.
   */
  @XmlElement(required = false, defaultValue = "true")
  private boolean autoSynchronization;
  /**
   * Left null unless supplied; the priority4 default is declared only in the annotation.
   */
  @XmlElement(required = false, defaultValue = "priority4")
  private MirrorSyncPriority syncPriority;
  /**
   * Also null unless supplied, with synchronousMode named only in the annotation.
   */
  @XmlElement(required = false, defaultValue = "synchronousMode")
  private MirrorProxyWriteMode writeMode;

  public boolean isAutoSynchronization() {
    return autoSynchronization;
  }

  public void setAutoSynchronization(boolean autoSynchronization) {
    this.autoSynchronization = autoSynchronization;
  }

  public String getRemoveStorageDeviceId() {
    return removeStorageDeviceId;
  }

  public void setRemoveStorageDeviceId(String removeStorageDeviceId) {
    this.removeStorageDeviceId = removeStorageDeviceId;
  }

  public String getRemoveVolumeId() {
    return removeVolumeId;
  }

  public void setRemoveVolumeId(String removeVolumeId) {
    this.removeVolumeId = removeVolumeId;
  }

  public String getVolumeId() {
    return volumeId;
  }

  public void setVolumeId(String volumeId) {
    this.volumeId = volumeId;
  }

  public MirrorProxyWriteMode getWriteMode() {
    return writeMode;
  }

  public void setWriteMode(MirrorProxyWriteMode writeMode) {
    this.writeMode = writeMode;
  }

  public MirrorSyncPriority getSyncPriority() {
    return syncPriority;
  }

  public void setSyncPriority(MirrorSyncPriority syncPriority) {
    this.syncPriority = syncPriority;
  }
}
