/*
 * Exposes the KMS endpoint recorded in a key-requirement entry as extra data and marks the failure
 * as concerning an external KMS endpoint. The device graph is not consulted.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#kmsKeyReqEndpoint kmipServerKeyRequirementNotMet} messages
 * originating from the E-Series device.
 */
public class KmipServerKeyRequirementNotMetHandler extends BaseFailureHandler {

  @Override
  public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
    return entry.getKmsKeyReqEndpoint();
  }

  /**
   * The connection-failure and server-error handlers use this same endpoint type.
   */
  @Override
  public ObjectType getObjectType() {
    return ObjectType.externalKMSEndpoint;
  }

}
