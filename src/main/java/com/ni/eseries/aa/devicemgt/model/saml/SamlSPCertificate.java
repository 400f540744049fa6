/*
 * Holds one service provider key pair as two strings and a usage type. This class does no
 * encoding, decoding or key handling. Equality and hashing cover all three fields, including the
 * key string.
 */
package com.ni.eseries.aa.devicemgt.model.saml;

import java.util.Objects;

/**
 * A service provider key and certificate: the private key encrypted, the X.509 certificate
 * encoded, and what they are used for.
 */
public class SamlSPCertificate {
    /**
     * Renaming a constant changes its name(), which is the text that name-based serialisation
     * writes.
     */
    public enum UsageType {
        signing, encryption, both
    }

    private UsageType usageType;
    /**
     * Kept as an opaque string; whatever form it has is set by the code that fills it.
     */
    private String privateKey;
    private String x509Certificate;

    public UsageType getUsageType() {
        return usageType;
    }

    public void setUsageType(UsageType usageType) {
        this.usageType = usageType;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getX509Certificate() {
        return x509Certificate;
    }

    public void setX509Certificate(String x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two entries with the same certificate but different key text are unequal.
        SamlSPCertificate that = (SamlSPCertificate) o;
        return usageType == that.usageType && Objects.equals(privateKey, that.privateKey)
                && Objects.equals(x509Certificate, that.x509Certificate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(usageType, privateKey, x509Certificate);
    }
}
