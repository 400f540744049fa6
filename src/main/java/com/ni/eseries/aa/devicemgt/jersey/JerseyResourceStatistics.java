package com.ni.eseries.aa.devicemgt.jersey;

import java.util.List;

/**
 * Shared container used by both URI entries and resource-class entries. Both builders set all
 * three fields.
 */
public class JerseyResourceStatistics {
    /**
     * Execution statistics of the resource methods of this resource.
     */
    private JerseyExecutionStatistics resourceMethodExecutionStatistics;

    /**
     * Execution statistics of the requests processed by this resource.
     */
    private JerseyExecutionStatistics requestExecutionStatistics;

    /**
     * Detailed statistics per resource method, each identified by an HTTP method along with the consumed/produced
     * media-types the method processes. OPTIONS methods are not included.
     */
    private List<JerseyResourceMethodStatistics> resourceMethodStatistics;

    /**
     * The execution statistics held here cover the resource methods only.
     */
    public JerseyExecutionStatistics getResourceMethodExecutionStatistics() {
        return resourceMethodExecutionStatistics;
    }


    public void setResourceMethodExecutionStatistics(final JerseyExecutionStatistics resourceMethodExecutionStatistics) {
        this.resourceMethodExecutionStatistics = resourceMethodExecutionStatistics;
    }

    /**
     * The execution statistics held here cover whole request processing for this resource.
     */
    public JerseyExecutionStatistics getRequestExecutionStatistics() {
        return requestExecutionStatistics;
    }

    public void setRequestExecutionStatistics(final JerseyExecutionStatistics requestExecutionStatistics) {
        this.requestExecutionStatistics = requestExecutionStatistics;
    }

    public List<JerseyResourceMethodStatistics> getResourceMethodStatistics() {
        return resourceMethodStatistics;
    }

    public void setResourceMethodStatistics(final List<JerseyResourceMethodStatistics> resourceMethodStatistics) {
        this.resourceMethodStatistics = resourceMethodStatistics;
    }
}
