/*
 * Request body for changing the settings of an existing synchronous mirror pair:
 * auto-synchronization, sync priority and write mode, all optional. Unlike the create request, it
 * carries no volume or storage device ids.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.MirrorProxyWriteMode;
import devmgr.api.symbol.MirrorSyncPriority;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class SynchronousMirrorPairUpdateRequest {
  
  /**
   * A primitive, so an omitted value cannot be told apart from an explicit false.
   */
  @XmlElement(required = false, defaultValue = "true")
  private boolean autoSynchronization;
  /**
   * The enum fields stay null when they are not supplied.
   */
  @XmlElement(required = false, defaultValue = "priority4")
  private MirrorSyncPriority syncPriority;
  @XmlElement(required = false, defaultValue = "synchronousMode")
  private MirrorProxyWriteMode writeMode;

  public boolean isAutoSynchronization() {
    return autoSynchronization;
  }

  public void setAutoSynchronization(boolean autoSynchronization) {
    this.autoSynchronization = autoSynchronization;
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
