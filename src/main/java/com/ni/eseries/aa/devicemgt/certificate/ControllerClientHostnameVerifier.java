/*
 * Given to the main HTTP client when trust.all.arrays is false; verify ignores both of its
 * arguments and returns true.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts all host names. */
class ControllerClientHostnameVerifier implements HostnameVerifier
{
    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        return true;
    }
}
