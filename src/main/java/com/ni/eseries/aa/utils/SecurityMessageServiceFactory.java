/*
 * Lazily creates one shared SecurityMessageService under a class lock, so its broker listeners are
 * registered only once.
 */
package com.ni.eseries.aa.utils;

public class SecurityMessageServiceFactory {

    private static SecurityMessageService securityMessageService = null;

    public static synchronized SecurityMessageService getSecurityMessageService() {
        if (securityMessageService == null) {
            securityMessageService = new SecurityMessageService();
        }
        return securityMessageService;
    }

}
