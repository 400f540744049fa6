package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.DriveChannelSpecifier;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#redundancyFail lossOfExternalRedundancy} messages originating
 * from the E-Series device.
 */
public class LossOfExternalRedundancyHandler extends BaseFailureHandler {

  /**
   * Returns the one controller shared by every drive channel in the entry. If the channels name
   * different controllers, returns all controllers. Returns null when the list is empty, nothing
   * matches, or an exception occurs.
   */
  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      ObjectBundle graph = device.getGraph();
      // We want to return a controller if we can determine it
      // from the data we have. If we can't determine a single controller,
      // then we just grab all controllers and call it done.
      String controllerRef = null;
      // For channels on A then A, the result is A. For A then B, every controller is returned at
      // the second channel.
      for (DriveChannelSpecifier channel : entry.getRedundancyFail().getDriveChannelList()) {
        if (controllerRef != null) {
          if (!controllerRef.equals(channel.getController())) {
            // The channels refer to more than one controller; return all of them.
            return graph.getController();
          }
        }
        controllerRef = channel.getController();
      }
      // At this point if controllerRef is null, we didn't find one anywhere.
      // If controllerRef is not null, then there is at least one channel in
      // that list that refers to it. Try to grab it as the return value.
      for (Controller c : graph.getController()) {
        // With an empty channel list, controllerRef is null and never equals a graph ref, so the
        // result is null.
        if (c.getControllerRef().equals(controllerRef)) {
          return c;
        }
      }
      return null;
    } catch (Exception ex) {
      // Any error yields no data.
      return null;
    }
  }

  @Override
  public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
    return entry.getRedundancyFail().getDriveChannelList();
  }

  @Override
  public ObjectType getObjectType() {
    return ObjectType.controller;
  }

}
