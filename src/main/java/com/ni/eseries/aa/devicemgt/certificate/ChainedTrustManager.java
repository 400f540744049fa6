/*
 * Combines two trust managers so that each client or server check is tried against the preferred
 * one first; on a CertificateException the same check is repeated against the fallback, and the
 * fallback's outcome, pass or throw, becomes the final answer. Before each preferred check,
 * checkEmpty treats a preferred manager with no accepted issuers as a failure, so an empty
 * preferred store always defers to the fallback without being consulted. getAcceptedIssuers
 * reports the union of both managers' issuers.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * The chained trust manager provides two trust managers, with one being preferred for
 * verifying a given certificate. When checking their peers, the ChainedTrustManager
 * first attempts to a get a pass with its preferred TrustManager and uses its secondary
 * TrustManager to verify the peer if the preferred call throws a CertificateException.
 */
class ChainedTrustManager extends X509ExtendedTrustManager
{
    /**
     * Consulted first on every check; its emptiness is re-tested on each call rather than recorded
     * once at construction.
     */
    private final X509ExtendedTrustManager preferredTrustManager;
    /**
     * Its result is final: if it also throws, that exception reaches the caller and the preferred
     * manager's exception is dropped.
     */
    private final X509ExtendedTrustManager fallbackTrustManager;

    ChainedTrustManager(X509ExtendedTrustManager preferredTrustManager, X509ExtendedTrustManager fallbackTrustManager)
    {
        this.preferredTrustManager = preferredTrustManager;
        this.fallbackTrustManager = fallbackTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException
    {
        try
        {
            // An empty preferred manager throws here, so control jumps straight to the fallback in
            // the catch below.
            checkEmpty(preferredTrustManager);
            preferredTrustManager.checkClientTrusted(x509Certificates, authType);
        }
        catch (CertificateException e)
        {
            // The preferred manager's exception is discarded; only this call's outcome propagates
            // to the caller.
            fallbackTrustManager.checkClientTrusted(x509Certificates, authType);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, Socket socket) throws CertificateException
    {
        // Only a CertificateException triggers the fallback, so a runtime exception from the
        // preferred manager propagates without the fallback being consulted.
        try
        {
            checkEmpty(preferredTrustManager);
            // Both delegates receive the same socket, unchanged.
            preferredTrustManager.checkClientTrusted(x509Certificates, authType, socket);
        }
        catch (CertificateException e)
        {
            fallbackTrustManager.checkClientTrusted(x509Certificates, authType, socket);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine) throws CertificateException
    {
        try
        {
            checkEmpty(preferredTrustManager);
            // Both delegates receive the same engine, unchanged.
            preferredTrustManager.checkClientTrusted(x509Certificates, authType, sslEngine);
        }
        catch (CertificateException e)
        {
            fallbackTrustManager.checkClientTrusted(x509Certificates, authType, sslEngine);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException
    {
        try
        {
            checkEmpty(preferredTrustManager);
            // Server checks follow the same order; ControllerClientCertificateManager relies on
            // this overload when it re-checks recorded chains.
            preferredTrustManager.checkServerTrusted(x509Certificates, authType);
        }
        catch (CertificateException e)
        {
            fallbackTrustManager.checkServerTrusted(x509Certificates, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType, Socket socket) throws CertificateException
    {
        try
        {
            checkEmpty(preferredTrustManager);
            preferredTrustManager.checkServerTrusted(x509Certificates, authType, socket);
        }
        catch (CertificateException e)
        {
            fallbackTrustManager.checkServerTrusted(x509Certificates, authType, socket);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine) throws CertificateException
    {
        try
        {
            checkEmpty(preferredTrustManager);
            preferredTrustManager.checkServerTrusted(x509Certificates, authType, sslEngine);
        }
        catch (CertificateException e)
        {
            fallbackTrustManager.checkServerTrusted(x509Certificates, authType, sslEngine);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // The set drops certificates listed by both managers, using X509Certificate equality; for
        // example, preferred A,B and fallback B,C give three entries, in no fixed order.
        Set<X509Certificate> issuers = new HashSet<>();
        issuers.addAll(Arrays.asList(preferredTrustManager.getAcceptedIssuers()));
        issuers.addAll(Arrays.asList(fallbackTrustManager.getAcceptedIssuers()));
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }

    /**
     * Zero accepted issuers means the manager cannot vouch for any chain. This exception is thrown
     * inside each check method's try block, so it only routes control to the fallback and never
     * reaches a caller of those methods.
     */
    private void checkEmpty(X509ExtendedTrustManager trustManager) throws CertificateException
    {
        if (trustManager.getAcceptedIssuers().length == 0)
        {
            throw new CertificateException("Trust manager is empty");
        }
    }
}
