/*
 * Every trust check is forwarded to a JSSE trust manager built from the truststore file, and
 * reload swaps in a newly built one. The constructor loads once, so an instance is usable as soon
 * as it exists. reload may be called again at any time, and checks running meanwhile use whichever
 * delegate they read. A reload that throws leaves the previous delegate in place.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trusts the certificates of a truststore file and reads the file again on reload, so a changed
 * truststore takes effect without a restart. A missing file trusts nothing.
 */
class ReloadableTrustManager extends X509ExtendedTrustManager {
    private static final Logger LOG = LoggerFactory.getLogger(ReloadableTrustManager.class);

    private final File truststore;
    /**
     * Converted once from the string and reused by every reload, so the file must keep the same
     * password across changes.
     */
    private final char[] password;
    private volatile X509ExtendedTrustManager delegate;

    ReloadableTrustManager(File truststore, String password) throws GeneralSecurityException {
        this.truststore = truststore;
        this.password = password.toCharArray();
        reload();
    }

    /**
     * Builds a new delegate from the current content of the truststore file.
     */
    void reload() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // A missing file is not an error: an empty key store is loaded, so the resulting
            // delegate has no trusted certificates and every chain check fails until the file
            // exists and reload runs again.
            if (truststore.exists()) {
                try (InputStream in = Files.newInputStream(truststore.toPath())) {
                    keyStore.load(in, password);
                }
            } else {
                LOG.debug("Truststore {} does not exist, trusting no certificates from it.", truststore);
                keyStore.load(null, password);
            }
        } catch (IOException e) {
            // Read failures, including a wrong password, become GeneralSecurityException; delegate
            // is assigned only further down, so the old trust set survives a failed reload.
            throw new GeneralSecurityException("Unable to read truststore " + truststore, e);
        }

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509ExtendedTrustManager) {
                // The volatile write publishes a fully built manager, and threads checking
                // concurrently switch over at their next call.
                delegate = (X509ExtendedTrustManager) trustManager;
                return;
            }
        }
        throw new GeneralSecurityException("No X509 trust manager available for " + truststore);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each check reads delegate once, so a single call uses one trust set even if a reload
        // lands during it.
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        delegate.checkClientTrusted(chain, authType, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        delegate.checkClientTrusted(chain, authType, engine);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        delegate.checkServerTrusted(chain, authType, socket);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        delegate.checkServerTrusted(chain, authType, engine);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
