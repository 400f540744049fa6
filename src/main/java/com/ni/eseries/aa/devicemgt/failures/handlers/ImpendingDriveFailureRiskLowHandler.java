/*
 * Resolves a low-risk impending drive failure entry to the matching Drive in the device's object
 * graph. The result is reported as a drive-type object whose reference is the entry's
 * impending-low drive ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#driveFailImpendingLow impendingDriveFailureRiskLow} failure
 * messages originating from the E-Series device.
 */
public class ImpendingDriveFailureRiskLowHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      Drive selection =null;
      for (Drive d : device.getGraph().getDrive()) {
        // Calls equals on each drive's ref, so a drive with a null ref throws a
        // NullPointerException, which the catch passes on unchanged. An entry ref that matches no
        // drive leaves selection null.
        if (d.getDriveRef().equals(entry.getDriveFailImpendingLow())) {
          selection = d;
          break;
        }
      }
      return selection;
    } catch (NullPointerException npe) {
      throw (npe);
    }
  }

  @Override
  public ObjectType getObjectType() {
    return ObjectType.drive;
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return (entry.getDriveFailImpendingLow());
  }

}
