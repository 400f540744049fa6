/*
 * Turns Jersey's per-resource-class statistics map into a list of beans, one per class, each
 * pairing the class name with a JerseyResourceStatistics. For each class the builder converts two
 * ExecutionStatistics, one for resource method executions and one for whole requests, through
 * JerseyExecutionStatistics.buildExecutionStatistics. It converts the per-method map through
 * JerseyResourceMethodStatistics.buildResourceMethodStatistics, giving the same nested shape that
 * JerseyUriStatistics builds for URIs.
 */
package com.ni.eseries.aa.devicemgt.jersey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.glassfish.jersey.server.monitoring.ResourceStatistics;

public class JerseyResourceClassStatistics {
    /**
     * The class name of the resource
     */
    private String resourceClassName;

    /**
     * Encapsulate all the resource statistics
     */
    private JerseyResourceStatistics resourceStatistics;

    public String getResourceClassName() {
        return resourceClassName;
    }

    public void setResourceClassName(final String resourceClassName) {
        this.resourceClassName = resourceClassName;
    }

    public JerseyResourceStatistics getResourceStatistics() {
        return resourceStatistics;
    }

    public void setResourceStatistics(final JerseyResourceStatistics resourceStatistics) {
        this.resourceStatistics = resourceStatistics;
    }

    @Nonnull
    public static List<JerseyResourceClassStatistics> buildResourceClassStatistics(@Nonnull final Map<Class<?>, ResourceStatistics> resourceClassStatistics) {
        final List<JerseyResourceClassStatistics> jerseyResourceClassStatistics = new ArrayList<>();
        // Map keys are distinct classes, so each class yields exactly one entry, in map iteration
        // order; an empty map gives an empty list.
        resourceClassStatistics.forEach((k, v) -> {
            final JerseyResourceClassStatistics statistics = new JerseyResourceClassStatistics();
            // getName gives the binary class name, so a nested class appears with a dollar sign,
            // as in Outer$Inner.
            statistics.setResourceClassName(k.getName());
            final JerseyResourceStatistics jerseyResourceStatistics = new JerseyResourceStatistics();
            final JerseyExecutionStatistics resourceMethodExecutionStatistics
                    = JerseyExecutionStatistics.buildExecutionStatistics(v.getResourceMethodExecutionStatistics());
            jerseyResourceStatistics.setResourceMethodExecutionStatistics(resourceMethodExecutionStatistics);
            final JerseyExecutionStatistics requestExecutionStatistics
                    = JerseyExecutionStatistics.buildExecutionStatistics(v.getRequestExecutionStatistics());
            jerseyResourceStatistics.setRequestExecutionStatistics(requestExecutionStatistics);
            // Resource methods whose HTTP method is OPTIONS are left out of this list.
            final List<JerseyResourceMethodStatistics> resourceMethodStatistics
                    = JerseyResourceMethodStatistics.buildResourceMethodStatistics(v.getResourceMethodStatistics());
            jerseyResourceStatistics.setResourceMethodStatistics(resourceMethodStatistics);
            statistics.setResourceStatistics(jerseyResourceStatistics);
            jerseyResourceClassStatistics.add(statistics);
        });
        return jerseyResourceClassStatistics;
    }
}
