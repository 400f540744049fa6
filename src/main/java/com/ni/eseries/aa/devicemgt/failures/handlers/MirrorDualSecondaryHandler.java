/*
 * Handles a dual-secondary mirror entry. getData finds the MirrorProxyVolume whose ref equals the
 * entry's mirror volume ref. getExtraData finds that proxy again and follows its base volume ref
 * into the graph's volume list. Any exception in either method is swallowed and turned into null.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.MirrorProxyVolume;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.Volume;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#dualMirrorSecondary volumeMirrorDualSecondary} messages
 * originating from the E-Series device.
 */
public class MirrorDualSecondaryHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      ObjectBundle graph = device.getGraph();
      // The first proxy with an equal ref is returned directly.
      for (MirrorProxyVolume mConn : graph.getHighLevelVolBundle().getMirrorVol()) {
        if (mConn.getMirrorProxyRef().equals(entry.getDualMirrorSecondary().getMirrorVolume())) {
          return mConn;
        }
      }
      return null;
    } catch (Exception ex) {
      return null;
    }
  }

  @Override
  public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
    try {
      ObjectBundle graph = device.getGraph();
      MirrorProxyVolume mirrorConnection = null;
      // This scan runs over the whole list, so among duplicate refs the last matching proxy is the
      // one whose base volume is followed.
      for (MirrorProxyVolume mConn : graph.getHighLevelVolBundle().getMirrorVol()) {
        if (mConn.getMirrorProxyRef().equals(entry.getDualMirrorSecondary().getMirrorVolume())) {
          mirrorConnection = mConn;
        }
      }
      // A null proxy means no base volume ref is known, so the volume list is skipped and null is
      // returned.
      if (mirrorConnection != null) {
        for (Volume v : graph.getVolume()) {
          if (v.getVolumeRef().equals(mirrorConnection.getBaseVolume())) {
            return v;
          }
        }
      }
      return null;
    } catch (Exception ex) {
      return null;
    }
  }

  @Override
  public ObjectType getObjectType() {
    return ObjectType.mirrorVolume;
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return entry.getDualMirrorSecondary().getMirrorVolume();
  }

}
