/*
 * Builds the per-URI part of the monitoring output. Each URI string Jersey has seen maps to a
 * JerseyResourceStatistics built the same way as for resource classes: execution statistics for
 * resource method runs and for whole requests, plus a per-method list without OPTIONS entries.
 * buildUriStatistics walks the map once and hands the nested conversions to
 * JerseyExecutionStatistics and JerseyResourceMethodStatistics.
 */
package com.ni.eseries.aa.devicemgt.jersey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.glassfish.jersey.server.monitoring.ResourceStatistics;

public class JerseyUriStatistics {
    /**
     * The URI
     */
    private String uri;

    /**
     * Encapsulate all the resource statistics
     */
    private JerseyResourceStatistics resourceStatistics;

    public String getUri() {
        return uri;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public JerseyResourceStatistics getResourceStatistics() {
        return resourceStatistics;
    }

    public void setResourceStatistics(final JerseyResourceStatistics resourceStatistics) {
        this.resourceStatistics = resourceStatistics;
    }

    @Nonnull
    public static List<JerseyUriStatistics> buildUriStatistics(@Nonnull final Map<String, ResourceStatistics> uriStatistics) {
        final List<JerseyUriStatistics> jerseyUriStatistics = new ArrayList<>();
        // There is one entry per distinct URI key, in map iteration order; an empty map yields an
        // empty list rather than null.
        uriStatistics.forEach((k, v) -> {
            final JerseyUriStatistics statistics = new JerseyUriStatistics();
            // The URI key is stored exactly as given, with no normalization.
            statistics.setUri(k);
            final JerseyResourceStatistics jerseyResourceStatistics = new JerseyResourceStatistics();
            final JerseyExecutionStatistics resourceMethodExecutionStatistics
                    = JerseyExecutionStatistics.buildExecutionStatistics(v.getResourceMethodExecutionStatistics());
            jerseyResourceStatistics.setResourceMethodExecutionStatistics(resourceMethodExecutionStatistics);
            final JerseyExecutionStatistics requestExecutionStatistics
                    = JerseyExecutionStatistics.buildExecutionStatistics(v.getRequestExecutionStatistics());
            jerseyResourceStatistics.setRequestExecutionStatistics(requestExecutionStatistics);
            final List<JerseyResourceMethodStatistics> resourceMethodStatistics
                    = JerseyResourceMethodStatistics.buildResourceMethodStatistics(v.getResourceMethodStatistics());
            jerseyResourceStatistics.setResourceMethodStatistics(resourceMethodStatistics);
            // The nested statistics object is fully filled before it is attached, so each bean
            // added to the list is complete.
            statistics.setResourceStatistics(jerseyResourceStatistics);
            jerseyUriStatistics.add(statistics);
        });
        return jerseyUriStatistics;
    }
}
