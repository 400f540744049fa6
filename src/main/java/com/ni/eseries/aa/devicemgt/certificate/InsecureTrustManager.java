/*
 * Wraps a delegate X509ExtendedTrustManager and runs each of its client and server checks. Any
 * CertificateException is caught, logged at trace level, and the method returns normally, so a
 * chain the delegate rejects is still accepted. getAcceptedIssuers is passed straight through.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InsecureTrustManager extends X509ExtendedTrustManager {

    private static final Logger LOG = LoggerFactory.getLogger(InsecureTrustManager.class);

    /**
     * Performs the actual validation; any CertificateException it throws ends up only in the trace
     * log.
     */
    private X509ExtendedTrustManager delegateTrustManager;

    InsecureTrustManager(X509ExtendedTrustManager delegateTrustManager) {
        this.delegateTrustManager = delegateTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        try {
            delegateTrustManager.checkClientTrusted(x509Certificates, s);
        }
        catch (CertificateException ce) {
            // The cause is kept with the log entry, so enabling trace logging shows which check
            // the delegate would have failed.
            LOG.trace("Ignoring exception validating client", ce);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s, Socket socket) {
        try {
            delegateTrustManager.checkClientTrusted(x509Certificates, s, socket);
        }
        catch (CertificateException ce) {
            LOG.trace("Ignoring exception validating client", ce);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine) {
        try {
            delegateTrustManager.checkClientTrusted(x509Certificates, s, sslEngine);
        }
        catch (CertificateException ce) {
            LOG.trace("Ignoring exception validating client", ce);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
        try {
            delegateTrustManager.checkServerTrusted(x509Certificates, s);
        }
        catch (CertificateException ce) {
            LOG.trace("Ignoring exception validating server", ce);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s, Socket socket) {
        try {
            delegateTrustManager.checkServerTrusted(x509Certificates, s, socket);
        }
        catch (CertificateException ce) {
            LOG.trace("Ignoring exception validating server", ce);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine)  {
        try {
            delegateTrustManager.checkServerTrusted(x509Certificates, s, sslEngine);
        }
        catch (CertificateException ce) {
            LOG.trace("Ignoring exception validating server", ce);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Not wrapped in a try, since getAcceptedIssuers declares no checked exception.
        return delegateTrustManager.getAcceptedIssuers();
    }

}
