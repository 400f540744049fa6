/*
 * Reads the web server environment properties on every call and builds a KeytoolWrapper from one
 * file and password pair. Each wrapper therefore reflects the properties as they were at the time
 * of the call.
 */
package com.ni.eseries.aa.utils;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;

import java.util.Properties;

/**
 * Makes keytool wrappers for the web server's stores, named in its environment by keystoreFile
 * and keystorePassword, and truststoreFile and truststorePassword.
 */
public final class KeytoolWrapperFactory {
    private KeytoolWrapperFactory() {
    }

    public static KeytoolWrapper getKeystoreWrapper() throws SanModelException {
        return make("keystoreFile", "keystorePassword");
    }

    public static KeytoolWrapper getTruststoreWrapper() throws SanModelException {
        return make("truststoreFile", "truststorePassword");
    }

    private static KeytoolWrapper make(String fileKey, String passwordKey) throws SanModelException {
        Properties props = InitServlet.loadWebserverEnvProperties(new Properties());
        String file = props.getProperty(fileKey);
        String password = props.getProperty(passwordKey);
        // Both values must be present; if either is missing, no wrapper is made and
        // invalidKeystore is raised. An empty value still passes this check.
        if (file == null || password == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, null);
        }
        return new KeytoolWrapper(file, password);
    }
}
