/*
 * JMX management interface exposing only the admin password unsalting operation.
 */
package com.ni.eseries.aa.devicemgt;

public interface EmbeddedLocalUsersMXBean {
    public void unsaltAdminPassword();
}
