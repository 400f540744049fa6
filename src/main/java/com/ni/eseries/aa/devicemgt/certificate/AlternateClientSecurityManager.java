/*
 * On the first initialize, builds one process-wide asynchronous HTTP client over TLS, configured
 * with InsecureTrustManager built around the platform's default trust manager and with
 * InsecureHostnameVerifier. initialize must run before getInstance, which otherwise throws
 * IllegalStateException. Both methods synchronize on the class, so at most one instance is ever
 * created. The client is started in the constructor and is handed out already running.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.nio.client.HttpAsyncClient;

/**
 * Holds the HTTP client an embedded controller uses to relay requests to its alternate
 * controller. That traffic runs over the private inter-controller link, where the peer is known
 * by its link address (AuthFilter accepts it by address), so the alternate's self-signed
 * certificate and host name are not checked.
 */
public class AlternateClientSecurityManager {

    /**
     * Set only by initialize and never reset, so every caller of getInstance shares one client.
     */
    private static AlternateClientSecurityManager manager;

    private final CloseableHttpAsyncClient httpClient;

    /**
     * Builds the client once; later calls keep the first one.
     */
    public static synchronized void initialize() throws GeneralSecurityException {
        // If the constructor throws, manager stays null and a later initialize tries again.
        if (manager == null) {
            manager = new AlternateClientSecurityManager();
        }
    }

    public static synchronized AlternateClientSecurityManager getInstance() {
        if (manager == null) {
            throw new IllegalStateException("AlternateClientSecurityManager not initialized");
        }
        return manager;
    }

    private AlternateClientSecurityManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trusted certificates.
        factory.init((KeyStore) null);
        X509ExtendedTrustManager defaultTrustManager = null;
        // The first extended X509 manager is kept; if there is none, the constructor fails with
        // GeneralSecurityException and builds no client.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509ExtendedTrustManager) {
                defaultTrustManager = (X509ExtendedTrustManager) trustManager;
                break;
            }
        }
        if (defaultTrustManager == null) {
            throw new GeneralSecurityException("No X509 trust manager available");
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {new InsecureTrustManager(defaultTrustManager)}, new SecureRandom());

        httpClient = HttpAsyncClients.custom()
                .setSSLContext(sslContext)
                .setSSLHostnameVerifier(new InsecureHostnameVerifier())
                .build();
        // An async client executes requests only after start, so getHttpClient always returns a
        // running client.
        httpClient.start();
    }

    public HttpAsyncClient getHttpClient() {
        return httpClient;
    }
}
