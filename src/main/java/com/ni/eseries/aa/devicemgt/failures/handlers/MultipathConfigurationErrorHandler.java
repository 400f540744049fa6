/*
 * Maps a misconfigured-host entry to the Host in the graph's storage pool bundle whose ref equals
 * the entry's misconfigured host ref, and reports it as a host object.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Host;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#misconfiguredHost volumeMappedToControllersWithDifferentId}
 * messages originating from the E-Series device.
 */
public class MultipathConfigurationErrorHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      for (Host h : device.getGraph().getStoragePoolBundle().getHost()) {
        // A null entry ref or missing graph throws a NullPointerException, which the catch passes
        // on rather than turning into null. No match returns null.
        if (entry.getMisconfiguredHost().equals(h.getHostRef())) {
          return h;
        }
      }
      return null;
    } catch (NullPointerException npe) {
      throw (npe);
    }
  }

  @Override
  public ObjectType getObjectType() {
    return ObjectType.host;
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return (entry.getMisconfiguredHost());
  }

}
