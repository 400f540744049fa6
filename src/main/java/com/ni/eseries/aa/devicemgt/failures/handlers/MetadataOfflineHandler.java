/*
 * Resolves a metadata-offline entry to the MetadataVolume it names by searching the graph's
 * high-level volume bundle. The volume ref inside the entry's metadata-offline payload is returned
 * as the object ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.MetadataVolume;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#metadataOffline metadataOffline} failure messages originating
 * from the E-Series device.
 */
public class MetadataOfflineHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      MetadataVolume selection = null;
      for (MetadataVolume v : device.getGraph().getHighLevelVolBundle().getMetadataVol()) {
        // The entry's volume ref is read again on each pass, and the first equal volume ref wins.
        // No match returns null. A null payload or volume ref throws a NullPointerException, which
        // the catch rethrows.
        if (v.getMetadataVolRef().equals(entry.getMetadataOffline().getMetadataVolume())) {
          selection = v;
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
    return ObjectType.metadataVolume;
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return (entry.getMetadataOffline().getMetadataVolume());
  }

}
