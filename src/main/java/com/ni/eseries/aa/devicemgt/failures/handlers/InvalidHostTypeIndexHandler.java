/*
 * Looks up the Host named by the entry's host ref and reports it as a host object. Any error
 * during the lookup yields null data rather than an exception.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Host;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#misconfigHostType invalidHostTypeIndex} messages originating from
 * the E-Series device.
 */
public class InvalidHostTypeIndexHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      ObjectBundle graph = device.getGraph();
      Host selection = null;
      for (Host h : graph.getStoragePoolBundle().getHost()) {
        // Hosts are searched under the graph's storage pool bundle, not at its top level, and only
        // the first host with an equal ref is kept.
        if (h.getHostRef().equals(entry.getHostRef())) {
          selection = h;
          break;
        }
      }
      return selection;
    } catch (Exception ex) {
      return null;
    }
  }

  @Override
  public ObjectType getObjectType() {
    return ObjectType.host;
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return entry.getHostRef();
  }

}
