/*
 * Resolves a medium-risk impending drive failure entry to a VolumeGroup rather than a drive. The
 * entry's impending-med ref is matched against volume group refs, and the object is reported as a
 * pool.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#driveFailImpendingMed impendingDriveFailureRiskMed} failure
 * messages originating from the E-Series device.
 */
public class ImpendingDriveFailureRiskMedHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      VolumeGroup selection = null;
      for (VolumeGroup g : device.getGraph().getVolumeGroup()) {
        // The first group whose ref equals the entry's ref wins, and if none match, null is
        // returned. A group with a null ref throws a NullPointerException, which the catch
        // rethrows as is.
        if (g.getVolumeGroupRef().equals(entry.getDriveFailImpendingMed())) {
          selection = g;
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
    return ObjectType.pool;
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return (entry.getDriveFailImpendingMed());
  }

}
