/*
 * Resolves an NTP query failure to the Controller whose ref equals the error controller ref inside
 * the entry's NTP payload. It also hands back the whole NTP payload as extra data and uses that
 * controller ref as the object ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#ntpQueryFailure netNtpQueryFail} failure messages originating
 * from the E-Series device.
 */
public class NetNtpQueryFailHandler extends BaseFailureHandler {

  @Override
  public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
    try {
      for (Controller c : device.getGraph().getController()) {
        // The first matching controller is returned, and no match gives null. A null payload or
        // controller ref raises a NullPointerException, which the catch rethrows.
        if (c.getControllerRef().equals(entry.getNtpQueryFailure().getNtpErrorController())) {
          return c;
        }
      }
      return null;
    } catch (NullPointerException npe) {
      throw (npe);
    }
  }

  @Override
  public ObjectType getObjectType() {
    return ObjectType.controller;
  }

  @Override
  public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
    return entry.getNtpQueryFailure();
  }

  @Override
  public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
    return (entry.getNtpQueryFailure().getNtpErrorController());
  }

}
