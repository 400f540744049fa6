/*
 * Returns the KMS endpoint carried by a server-error entry as extra data and marks the failure as
 * concerning an external KMS endpoint. The value comes straight from the entry.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#kmsServerErrorEndpoint kmipServerError} messages originating
 * from the E-Series device.
 */
public class KmipServerErrorHandler extends BaseFailureHandler {

  @Override
  public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
    return entry.getKmsServerErrorEndpoint();
  }

  /**
   * The connection-failure and key-requirement handlers return this same endpoint type.
   */
  @Override
  public ObjectType getObjectType() {
    return ObjectType.externalKMSEndpoint;
  }

}
