/*
 * Enumerates the possible outcomes of checking a certificate.
 */
package com.ni.eseries.aa.restapi.beans;

public enum CertificateStatus {
  trusted, selfSigned, expired, incompleteTrustChain, commonNameMismatch, unknown
}
