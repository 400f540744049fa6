/*
 * Finds the Minihub named by the entry's minihub ref within the graph's component bundle and
 * reports it as a minihub object. No match, or any error, gives null data.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Minihub;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#minihubSpeedMismatch minihubSpeedMismatch} messages
 * originating from the E-Series device.
 */
public class MinihubSpeedMismatchHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      ObjectBundle graph = device.getGraph();
      Minihub selection = null;
      for (Minihub m : graph.getComponentBundle().getMinihub()) {
        // Comparing from the entry side means a null entry ref throws, and the exception is caught
        // as null. A minihub with a null ref just fails to match.
        if (entry.getMinihubRef().equals(m.getMinihubRef())) {
          selection = m;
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
    return ObjectType.minihub;
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return entry.getMinihubRef();
  }

}
