package com.ni.eseries.aa.devicemgt.asup;

import javax.annotation.Nullable;

/**
 * Catalogs the items an AutoSupport bundle can include, tagging each with a description, a
 * priority, a basic or troubleshooting content type and the dispatch cadence it belongs to. The
 * two log artifacts are the troubleshooting items sent daily. The two configuration items go
 * monthly and the other basic items weekly.
 */
enum AsupArtifact {

    webServerLogs("Web Server log files, which primarily involve startup information.", Priority.low, AutoSupportContentType.troubleshooting, ASUPDispatchType.daily),
    traceLogs("Our most verbose log files.", Priority.low, AutoSupportContentType.troubleshooting, ASUPDispatchType.daily),
    arrayData("The arrays that we are managing.", Priority.medium, AutoSupportContentType.basic, ASUPDispatchType.weekly),
    wsConfig("The Web Server configuration file.", Priority.highest, AutoSupportContentType.basic, ASUPDispatchType.monthly),
    hostMetadata("Details on the host configuration.", Priority.medium, AutoSupportContentType.basic, ASUPDispatchType.weekly),
    appServerConfig("Web Server configuration data", Priority.high, AutoSupportContentType.basic, ASUPDispatchType.monthly),
    jerseyMonitoringStatistics("Jersey monitoring statistics", Priority.high, AutoSupportContentType.basic, ASUPDispatchType.weekly),
    webservicesProfile("Webservices profile", Priority.high, AutoSupportContentType.basic, ASUPDispatchType.weekly);

    private final String description;
    private final Priority priority;
    private final AutoSupportContentType contentType;
    private final ASUPDispatchType dispatchType;

    /**
     * Every parameter is annotated as nullable, so the getters are nullable too, even though each
     * constant here supplies all four values.
     */
    AsupArtifact(@Nullable String description, @Nullable Priority priority, @Nullable AutoSupportContentType contentType,
            @Nullable ASUPDispatchType dispatchType) {
        this.description = description;
        this.priority = priority;
        this.contentType = contentType;
        this.dispatchType = dispatchType;
    }

    @Nullable
    public ASUPDispatchType getDispatchType() {
        return dispatchType;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public Priority getPriority() {
        return priority;
    }

    @Nullable
    public AutoSupportContentType getContentType() {
        return contentType;
    }
}
