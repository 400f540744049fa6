/*
 * Collects every FDE-locked drive in the device graph into a list as the failure data and reports
 * the objects as drives. The list is built from the graph alone.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Handles {@link FailureTypeEntry#multipleMismatchedKeysFound  multipleMismatchedKeyIdsFound}
 * messages originating from the E-Series device.
 */
public class MultipleMismatchedKeyIdsFoundHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      // An ArrayList fits the Serializable return type. A graph with no locked drives yields an
      // empty list, not null.
      ArrayList<Drive> fdeLockedDrives =
          new ArrayList<>();
      for (Drive d : device.getGraph().getDrive()) {
        if (d.isFdeLocked()) {
          fdeLockedDrives.add(d);
        }
      }
      return fdeLockedDrives;
    } catch (NullPointerException npe) {
      throw (npe);
    }
  }

  @Override
  public ObjectType getObjectType() {
    return ObjectType.drive;
  }

}
