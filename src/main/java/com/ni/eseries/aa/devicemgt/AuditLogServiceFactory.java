/*
 * Lazily creates one shared AuditLogService; synchronized so concurrent first callers get the same
 * instance.
 */
package com.ni.eseries.aa.devicemgt;

public class AuditLogServiceFactory {
    private static AuditLogService service;

    public static synchronized AuditLogService getService() {
        if (service == null) {
            service = new AuditLogService();
        }
        return service;
    }
}
