package com.ni.eseries.aa.devicemgt.certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/** Accepts a host name only when the controller's certificate names it. */
class ControllerClientHostnameVerifier implements HostnameVerifier
{
    private final HostnameVerifier verifier = new DefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        return verifier.verify(hostname, session);
    }
}
