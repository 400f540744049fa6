/*
 * Finds the PowerSupply whose ref matches the entry's invalid power supply ref among the graph's
 * component bundle, and reports it as a power supply object. No match, or any error, returns null.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PowerSupply;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#powerSupplyInvalid powerSupplyInvalid} messages originating from
 * the E-Series device.
 */
public class InvalidPowerSupplyHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      ObjectBundle graph = device.getGraph();
      PowerSupply selection = null;
      for (PowerSupply p : graph.getComponentBundle().getPowerSupply()) {
        // The comparison starts from the entry's ref, so a null entry ref throws; the exception is
        // caught below and becomes null data. A power supply with a null ref simply does not
        // match.
        if (entry.getPowerSupplyInvalid().equals(p.getPowerSupplyRef())) {
          selection = p;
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
    return ObjectType.powerSupply;
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return entry.getPowerSupplyInvalid();
  }

}
