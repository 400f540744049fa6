/*
 * Picks the audit log configuration service once, the embedded implementation when running
 * embedded and the proxy implementation otherwise, then reuses that choice on every later call.
 */
package com.ni.eseries.aa.devicemgt;

public class AuditLogConfigFactory {

    private static AuditLogConfigService service;

    public static synchronized AuditLogConfigService getService() {
        if (service == null) {
            if (CommonFunctions.isEmbedded()) {
                service = new EmbeddedAuditLogConfigService();
            } else {
                service = new ProxyAuditLogConfigService();
            }
        }
        return service;
    }
}
