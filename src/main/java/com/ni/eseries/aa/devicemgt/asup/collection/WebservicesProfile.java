/*
 * Bean serialised as the web services profile: a format version plus per-client and per-user-agent
 * counters.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

class WebservicesProfile {
    private static final String WEBSERVICES_PROFILE_VERSION = "1";

    /**
     * Each new instance starts at the current profile version, and setVersion can override it or
     * set it to null.
     */
    private String version = WEBSERVICES_PROFILE_VERSION;
    /**
     * Null until set; the map keys and counts are whatever the caller supplies.
     */
    private Map<String, AtomicLong> clients;
    private Map<String, AtomicLong> userAgents;

    public WebservicesProfile() {
    }

    @Nullable
    public String getVersion() {
        return version;
    }

    public void setVersion(@Nullable String version) {
        this.version = version;
    }

    @Nullable
    public Map<String, AtomicLong> getClients() {
        return clients;
    }

    public void setClients(@Nullable Map<String, AtomicLong> clients) {
        this.clients = clients;
    }

    @Nullable
    public Map<String, AtomicLong> getUserAgents() {
        return userAgents;
    }

    public void setUserAgents(@Nullable Map<String, AtomicLong> userAgents) {
        this.userAgents = userAgents;
    }
}
