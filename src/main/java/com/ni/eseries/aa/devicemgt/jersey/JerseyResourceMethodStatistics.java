/*
 * Converts Jersey's per-resource-method statistics map into a list of beans. Each bean holds the
 * method's HTTP method and its consumed and produced media types, plus two execution-time
 * summaries: one for the method invocation alone and one for the whole handling of requests that
 * targeted it. buildResourceMethodStatistics is called by the resource-class and URI builders and
 * calls JerseyExecutionStatistics.buildExecutionStatistics twice for each entry it keeps. Entries
 * for OPTIONS are filtered out.
 */
package com.ni.eseries.aa.devicemgt.jersey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.glassfish.jersey.server.model.ResourceMethod;
import org.glassfish.jersey.server.monitoring.ResourceMethodStatistics;

public class JerseyResourceMethodStatistics {
    /**
     * The comparison ignores case, so "options" and "Options" are skipped as well.
     */
    private static final String HTTP_METHOD_OPTIONS = "OPTIONS";

    /**
     * Container with basic information about the resource method.
     */
    private JerseyResourceMethod resourceMethod;

    /**
     * The statistics of the execution times only relating to the method invocation.
     */
    private JerseyExecutionStatistics methodStatistics;

    /**
     * The statistics of the overall execution of request
     * processing times targeting this method.
     */
    private JerseyExecutionStatistics requestStatistics;

    public JerseyExecutionStatistics getMethodStatistics() {
        return methodStatistics;
    }

    public JerseyResourceMethod getResourceMethod() {
        return resourceMethod;
    }

    public void setResourceMethod(final JerseyResourceMethod resourceMethod) {
        this.resourceMethod = resourceMethod;
    }

    public void setMethodStatistics(final JerseyExecutionStatistics methodStatistics) {
        this.methodStatistics = methodStatistics;
    }

    public JerseyExecutionStatistics getRequestStatistics() {
        return requestStatistics;
    }

    public void setRequestStatistics(final JerseyExecutionStatistics requestStatistics) {
        this.requestStatistics = requestStatistics;
    }

    @Nonnull
    public static List<JerseyResourceMethodStatistics> buildResourceMethodStatistics(@Nonnull final Map<ResourceMethod, ResourceMethodStatistics> resourceMethodStatistics) {
        final List<JerseyResourceMethodStatistics> jerseyResourceMethodStatistics = new ArrayList<>();
        // The map key is never read; all method details come from the ResourceMethod held by the
        // statistics value. The list follows map iteration order. An empty map, or one with only
        // OPTIONS entries, gives an empty list; for example, GET, POST and OPTIONS entries give a
        // two-element list.
        resourceMethodStatistics.forEach((k, v) -> {
            final String httpMethod = v.getResourceMethod().getHttpMethod();
            if (!httpMethod.equalsIgnoreCase(HTTP_METHOD_OPTIONS)) {  // Don't return statistics for OPTIONS
                final JerseyResourceMethod jerseyResourceMethod = new JerseyResourceMethod();
                jerseyResourceMethod.setHttpMethod(v.getResourceMethod().getHttpMethod());
                // The media-type lists are stored as returned by the resource method, not copied
                // into new lists.
                jerseyResourceMethod.setConsumedTypes(v.getResourceMethod().getConsumedTypes());
                jerseyResourceMethod.setProducedTypes(v.getResourceMethod().getProducedTypes());
                final JerseyResourceMethodStatistics statistics = new JerseyResourceMethodStatistics();
                statistics.setResourceMethod(jerseyResourceMethod);
                // Method statistics cover only the method invocation, while the request statistics
                // built next cover the overall processing of requests aimed at this method.
                final JerseyExecutionStatistics methodStatistics
                        = JerseyExecutionStatistics.buildExecutionStatistics(v.getMethodStatistics());
                statistics.setMethodStatistics(methodStatistics);
                final JerseyExecutionStatistics requestStatistics
                        = JerseyExecutionStatistics.buildExecutionStatistics(v.getRequestStatistics());
                statistics.setRequestStatistics(requestStatistics);
                jerseyResourceMethodStatistics.add(statistics);
            }
        });
        return jerseyResourceMethodStatistics;
    }
}
