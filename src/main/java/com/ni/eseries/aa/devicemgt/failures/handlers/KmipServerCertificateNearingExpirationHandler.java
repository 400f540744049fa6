/*
 * Passes the entry's expiring KMS certificate details through as extra data and tags the failure
 * with the certificate-expiration object type. Nothing is looked up in the device graph.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles {@link FailureTypeEntry#kmsExpiringCertificate kmipServerCertificateNearingExpiration}
 * messages originating from the E-Series device.
 */
public class KmipServerCertificateNearingExpirationHandler extends BaseFailureHandler {

  @Override
  public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
    return entry.getKmsExpiringCertificate();
  }

  /**
   * The expired-certificate handler returns the same type, so both certificate failures map to one
   * object type.
   */
  @Override
  public ObjectType getObjectType() {
    return ObjectType.kmsCertificateExpirationDetails;
  }

}
