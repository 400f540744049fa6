/*
 * Hands back the KMS endpoint recorded in a connection-failure entry as extra data and tags the
 * failure as an external KMS endpoint object, without searching the device graph.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#kmsConnFailureEndpoint kmipServerConnectionFailure} messages
 * originating from the E-Series device.
 */
public class KmipServerConnectionFailureHandler extends BaseFailureHandler {

  @Override
  public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
    return entry.getKmsConnFailureEndpoint();
  }

  /**
   * Shared with the server-error and key-requirement handlers, so all three KMIP endpoint failures
   * report one object type.
   */
  @Override
  public ObjectType getObjectType() {
    return ObjectType.externalKMSEndpoint;
  }

}
