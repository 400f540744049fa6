/*
 * Lazily creates and caches one CertificateChangeService, choosing the embedded implementation if
 * CommonFunctions.isEmbedded() is true on first call and the proxy one otherwise.
 */
package com.ni.eseries.aa.devicemgt;

public class CertificateConfigFactory {

    private static CertificateChangeService instance;

    public static synchronized CertificateChangeService getService() {
        if (instance != null) {
            return instance;
        }

        if (CommonFunctions.isEmbedded()) {
            instance = new EmbeddedCertificateChangeService();
        } else {
            instance = new ProxyCertificateChangeService();
        }
        return instance;

    }
}
