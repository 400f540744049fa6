/*
 * Holds a certificate chain together with a CertificateStatus, and exposes the chain's first
 * element as the certificate itself.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import com.ni.eseries.aa.restapi.beans.CertificateStatus;

import java.security.cert.X509Certificate;

public class DeviceCertificate {

    private final X509Certificate certificate;
    private final X509Certificate[] certificateChain;
    private final CertificateStatus certificateStatus;


    public DeviceCertificate(X509Certificate[] certificateChain, CertificateStatus certificateStatus) {
        this.certificateChain = certificateChain;
        // The first element is taken as the leaf. An empty array throws
        // ArrayIndexOutOfBoundsException here, and a null array throws NullPointerException.
        this.certificate = certificateChain[0];
        this.certificateStatus = certificateStatus;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public X509Certificate[] getCertificateChain() {
        // Returns the very array given to the constructor, so later changes to it are visible
        // through this getter.
        return certificateChain;
    }

    public CertificateStatus getCertificateStatus() {
        return certificateStatus;
    }

}
