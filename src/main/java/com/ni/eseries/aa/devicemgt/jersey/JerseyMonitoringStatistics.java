package com.ni.eseries.aa.devicemgt.jersey;

import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;

import java.util.List;

/**
 * Top-level snapshot object that groups the URI, resource class, request, response and exception
 * mapper statistics. Nothing in this class builds the parts; callers fill each field through its
 * setter, and any field left unset stays null.
 */
public class JerseyMonitoringStatistics {
    /**
     * Every new instance starts with this value in the version field. setVersion can overwrite it.
     */
    private static final String JERSEY_MONITORING_STATISTICS_VERSION = "1";

    /**
     * The version of the monitoring statistics object
     */
    private String version = JERSEY_MONITORING_STATISTICS_VERSION;

    /**
     * Timestamp of the snapshot
     */
    private Long snapshotTimestamp;

    /**
     * The application version information
     */
    private ApplicationVersion applicationVersion;

    /**
     * Statistics data related to URIs observed during runtime, one entry per request URI.
     */
    private List<JerseyUriStatistics> uriStatistics;

    /**
     * Statistics data related to resource classes in the application, one entry per resource class.
     */
    private List<JerseyResourceClassStatistics> resourceClassStatistics;

    /**
     * Statistics data related to request processing in the application.
     */
    private JerseyRequestStatistics requestStatistics;

    /**
     * Statistics data related to the responses sent out by the application.
     */
    private JerseyResponseStatistics responseStatistics;

    /**
     * Statistics data related to exception mapper processing in the application.
     */
    private JerseyExceptionMapperStatistics exceptionMapperStatistics;

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public Long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    /**
     * The value is stored as given; no unit or clock is applied here.
     */
    public void setSnapshotTimestamp(final Long timestamp) {
        this.snapshotTimestamp = timestamp;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the snapshot.
     */
    public List<JerseyUriStatistics> getUriStatistics() {
        return uriStatistics;
    }

    public ApplicationVersion getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(ApplicationVersion applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setUriStatistics(final List<JerseyUriStatistics> uriStatistics) {
        this.uriStatistics = uriStatistics;
    }

    public List<JerseyResourceClassStatistics> getResourceClassStatistics() {
        return resourceClassStatistics;
    }

    public void setResourceClassStatistics(final List<JerseyResourceClassStatistics> resourceClassStatistics) {
        this.resourceClassStatistics = resourceClassStatistics;
    }

    public JerseyRequestStatistics getRequestStatistics() {
        return requestStatistics;
    }

    public void setRequestStatistics(final JerseyRequestStatistics requestStatistics) {
        this.requestStatistics = requestStatistics;
    }

    public JerseyResponseStatistics getResponseStatistics() {
        return responseStatistics;
    }

    public void setResponseStatistics(final JerseyResponseStatistics responseStatistics) {
        this.responseStatistics = responseStatistics;
    }

    public JerseyExceptionMapperStatistics getExceptionMapperStatistics() {
        return exceptionMapperStatistics;
    }

    public void setExceptionMapperStatistics(final JerseyExceptionMapperStatistics exceptionMapperStatistics) {
        this.exceptionMapperStatistics = exceptionMapperStatistics;
    }

}
