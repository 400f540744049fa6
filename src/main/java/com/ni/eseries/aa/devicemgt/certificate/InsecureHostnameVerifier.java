/*
 * Accepts any host name for any session without looking at either argument.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class InsecureHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return true;
    }

}
