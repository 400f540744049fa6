/*
 * Copies a Jersey ExecutionStatistics snapshot into a bean holding the last start time as a
 * millisecond number and a filtered list of time-window statistics. buildExecutionStatistics hands
 * the windows to JerseyTimeWindowStatistics.buildTimeWindowStatistics and is itself called by the
 * resource-class, resource-method and URI builders.
 */
package com.ni.eseries.aa.devicemgt.jersey;

import java.util.List;

import javax.annotation.Nonnull;

import org.glassfish.jersey.server.monitoring.ExecutionStatistics;

public class JerseyExecutionStatistics {
    /**
     * Timestamp when the execution was last started.
     */
    private Long lastStartTime;

    /**
     * Time window statistics for this execution.
     */
    private List<JerseyTimeWindowStatistics> timeWindowStatistics;

    public Long getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(final Long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public List<JerseyTimeWindowStatistics> getTimeWindowStatistics() {
        return timeWindowStatistics;
    }

    public void setTimeWindowStatistics(final List<JerseyTimeWindowStatistics> timeWindowStatistics) {
        this.timeWindowStatistics = timeWindowStatistics;
    }

    @Nonnull
    public static JerseyExecutionStatistics buildExecutionStatistics(@Nonnull final ExecutionStatistics executionStatistics) {
        final JerseyExecutionStatistics jerseyExecutionStatistics = new JerseyExecutionStatistics();
        // getTime turns the start-time Date into milliseconds since the epoch, so the bean carries
        // a plain number.
        jerseyExecutionStatistics.setLastStartTime(executionStatistics.getLastStartTime().getTime());
        // Only the window of 0 (since application start) and the window of exactly one hour
        // survive this conversion; any other windows Jersey keeps are dropped.
        final List<JerseyTimeWindowStatistics> jerseyTimeWindowStatistics
                = JerseyTimeWindowStatistics.buildTimeWindowStatistics(executionStatistics.getTimeWindowStatistics());
        jerseyExecutionStatistics.setTimeWindowStatistics(jerseyTimeWindowStatistics);
        return jerseyExecutionStatistics;
    }
}
