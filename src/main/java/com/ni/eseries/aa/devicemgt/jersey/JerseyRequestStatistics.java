package com.ni.eseries.aa.devicemgt.jersey;

/**
 * Holds only the overall request execution statistics. The field stays null until a setter fills
 * it.
 */
public class JerseyRequestStatistics {
    /**
     * The statistics of the overall execution of request
     * processing times.
     */
    private JerseyExecutionStatistics executionStatistics;

    public JerseyExecutionStatistics getExecutionStatistics() {
        return executionStatistics;
    }

    public void setExecutionStatistics(final JerseyExecutionStatistics executionStatistics) {
        this.executionStatistics = executionStatistics;
    }
}
