package com.ni.eseries.aa.devicemgt.saml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.annotation.Nullable;

import org.opensaml.xmlsec.signature.support.SignatureException;

/**
 * Holds base-64 X.509 data. Parse and cast failures are kept in dataException instead of being
 * thrown, and isValidData reports the result.
 */
public class SamlCertificate {
  /**
   * Type of certificate
   */
  private static final String CERTIFICATE_TYPE = "X.509";

  private String encoded;
  private X509Certificate certificate = null;
  private Throwable dataException = null;

  /**
   * Default constructor.
   */
  public SamlCertificate() {
  }

  /**
   * Constructor.
   * @param encodedCertificate Base-64 encoded X.509 format certificate data.
   */
  public SamlCertificate(String encodedCertificate) {
    encoded = encodedCertificate;
    try {
      CertificateFactory cf = CertificateFactory.getInstance(CERTIFICATE_TYPE);
      // Malformed base-64 throws IllegalArgumentException out of the constructor; a null argument
      // throws NullPointerException. Neither is caught.
      InputStream istream = new ByteArrayInputStream(Base64.getDecoder().decode(encodedCertificate.getBytes(StandardCharsets.UTF_8)));
      Certificate generatedCertificate = cf.generateCertificate(istream);
      // A certificate that is not X.509 raises ClassCastException here and is stored like a parse
      // failure.
      certificate = (X509Certificate) generatedCertificate;

    } catch (CertificateException | ClassCastException exception) {
      dataException = exception;
    }
  }

  /**
   * @return True if no exceptions occurred while instantiating this certificate
   */
  public boolean isValidData() {
    return null != certificate;
  }

  /**
   * @return Exception that occurred during instantiation, or null if none
   */
  public Throwable getDataException() {
    return dataException;
  }

  /**
   * @return Raw, base-64 encoded certificate data
   */
  public String getEncoded() {
    return encoded;
  }

  /**
   * @return X509Certificate instance of certificate, or null if could not instantiate
   */
  public X509Certificate getX509Certificate() {
    return certificate;
  }

  /**
   * Check the signature on the certificate.
   * @return True if there are no signature related exceptions during verification.
   */
  boolean isValidSignature() {
    // Verifies against the certificate's own public key, so only a self-signed certificate can
    // pass.
    if (!isValidData()) {
      return false;
    }
    PublicKey publicKey = certificate.getPublicKey();
    if (null == publicKey) {
      return false;
    }
    boolean result = true;
    try {
      certificate.verify(publicKey);
    } catch (GeneralSecurityException e) {
      result = false;
    }
    return result;
  }

  /**
   * Check whether the certificate has expired.
   * @return True if the certificate is expired or not yet valid, or if it could not be decoded
   */
  public boolean isExpired() {
    // Undecodable data counts as expired, so callers need only one check.
    if (!isValidData()) {
      return true;
    }
    boolean result = false;
    try {
      // Compares against the current time, so the result can change between calls.
      certificate.checkValidity();
    } catch (CertificateExpiredException | CertificateNotYetValidException exception) {
      result = true;
    }
    return result;
  }

  /**
   * @return Public key of the certificate
   * @throws SignatureException if the certificate does not have valid data.
   */
  @Nullable
  public PublicKey getPublicKey() throws SignatureException {
    if (!isValidData()) {
      throw new SignatureException("Certificate does not have valid data");
    }
    return certificate.getPublicKey();
  }
}
