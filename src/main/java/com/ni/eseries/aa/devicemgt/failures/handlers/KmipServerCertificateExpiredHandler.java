/*
 * Passes the entry's expired KMS certificate details through as extra data and tags the failure
 * with the certificate-expiration object type. No graph lookup is done here.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#kmsExpiredCertificate kmipServerCertificateExpired} messages
 * originating from the E-Series device.
 */
public class KmipServerCertificateExpiredHandler extends BaseFailureHandler {

  @Override
  public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
    return entry.getKmsExpiredCertificate();
  }

  /**
   * The nearing-expiration handler returns the same type, so both certificate failures share one
   * object type.
   */
  @Override
  public ObjectType getObjectType() {
    return ObjectType.kmsCertificateExpirationDetails;
  }

}
