/*
 * Wraps a base X509ExtendedTrustManager so that client chains are checked exactly as the base
 * checks them, while every server check is also reported to a ControllerClientCertificateManager
 * together with the peer's IP address. A server check first works out the peer address from the
 * Socket or SSLEngine. It then runs the base check and calls processTrustChange with true on
 * success, or with false on a CertificateException. That exception is rethrown, so the handshake
 * still fails. The two-argument server check has no connection to take an address from, so it
 * always rejects.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

class ControllerClientTrustManager extends X509ExtendedTrustManager {

    /**
     * Makes every trust decision that reaches it, and its verdict is passed through unchanged.
     */
    private final X509ExtendedTrustManager baseTrustManager;
    /**
     * Told of each server verdict through processTrustChange; it is never consulted for client
     * checks.
     */
    private final ControllerClientCertificateManager certificateManager;

    ControllerClientTrustManager(X509ExtendedTrustManager baseTrustManager, ControllerClientCertificateManager certificateManager) {
        this.baseTrustManager = baseTrustManager;
        this.certificateManager = certificateManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        baseTrustManager.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s, Socket socket) throws CertificateException {
        baseTrustManager.checkClientTrusted(x509Certificates, s, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine) throws CertificateException {
        baseTrustManager.checkClientTrusted(x509Certificates, s, sslEngine);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return baseTrustManager.getAcceptedIssuers();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // With neither a Socket nor an SSLEngine there is no peer address to report, so the chain
        // is rejected without consulting the base manager.
        throw new CertificateException("Unable to determine IP address of remote connection");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s, Socket socket) throws CertificateException {
        if (socket == null) {
            throw new CertificateException("Unable to determine IP address of remote connection");
        }

        // Read before the base check so the success and the failure reports carry the same
        // address.
        String remoteAddress = socket.getInetAddress().getHostAddress();
        try {
            baseTrustManager.checkServerTrusted(x509Certificates, s, socket);
            certificateManager.processTrustChange(true, remoteAddress, x509Certificates, s);
        }
        catch (CertificateException ce) {
            // Record the rejection first, then rethrow so the caller still sees the original
            // failure.
            certificateManager.processTrustChange(false, remoteAddress, x509Certificates, s);
            throw ce;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine) throws CertificateException {
        // With no peer host there is nothing to resolve or report, so the chain is rejected before
        // the base manager sees it.
        if (sslEngine == null || sslEngine.getPeerHost() == null) {
            throw new CertificateException("Unable to determine IP address of remote connection");
        }
        
        //  Resolve the peer host to its IP address; fall back to the peer host as given if it cannot be resolved

        String peerHost = sslEngine.getPeerHost();
        String peerHostIp;
        try {
            peerHostIp = InetAddress.getByName(peerHost).getHostAddress();
        }
        catch (Exception e) {
            peerHostIp = peerHost;
        }

        try {
            baseTrustManager.checkServerTrusted(x509Certificates, s, sslEngine);
            certificateManager.processTrustChange(true, peerHostIp, x509Certificates , s);
        }
        catch (CertificateException ce) {
            // Same pattern as the Socket variant: the failure is reported with the resolved or
            // fallback address, then rethrown.
            certificateManager.processTrustChange(false, peerHostIp, x509Certificates , s);
            throw ce;
        }
    }
}
