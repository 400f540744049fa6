package com.ni.eseries.aa.devicemgt.jersey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.glassfish.jersey.server.monitoring.TimeWindowStatistics;

/**
 * One time window's request statistics. Durations are in milliseconds and the rate is in requests
 * per second.
 */
public class JerseyTimeWindowStatistics {
    /** matching constant in Jersey - used to match entries in the statistics' time windows */
    private static final long START_OF_APPLICATION_TIME_WINDOW = 0L;

    /** One hour - a (roughly) matching constants that Jersey uses */
    private static final long HOURLY_TIME_WINDOW = TimeUnit.HOURS.toMillis(1L);

    /**
     * The time window (in milliseconds) for which the statistics are kept.
     */
    private Long timeWindow;

    /**
     * Number of requests per second executed during the <tt>timeWindow</tt> of the application runtime.
     */
    private Double requestsPerSecond;

    /**
     * The minimum request duration (in milliseconds) observed during the <tt>timeWindow</tt> of the
     * application runtime.
     */
    private Long minimumDuration;

    /**
     * The maximum request duration (in milliseconds) observed during the <tt>timeWindow</tt> of the
     * application runtime.
     */
    private Long maximumDuration;

    /**
     * The average request duration (in milliseconds) observed during the <tt>timeWindow</tt>
     * of the application runtime.
     */
    private Long averageDuration;

    /**
     * The number of requests observed during the <tt>timeWindow</tt> of the application runtime.
     */
    private Long requestCount;

    public Long getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(final Long timeWindow) {
        this.timeWindow = timeWindow;
    }

    public Double getRequestsPerSecond() {
        return requestsPerSecond;
    }

    public void setRequestsPerSecond(final Double requestsPerSecond) {
        this.requestsPerSecond = requestsPerSecond;
    }

    public Long getMinimumDuration() {
        return minimumDuration;
    }

    public void setMinimumDuration(final Long minimumDuration) {
        this.minimumDuration = minimumDuration;
    }

    public Long getMaximumDuration() {
        return maximumDuration;
    }

    public void setMaximumDuration(final Long maximumDuration) {
        this.maximumDuration = maximumDuration;
    }

    public Long getAverageDuration() {
        return averageDuration;
    }

    public void setAverageDuration(final Long averageDuration) {
        this.averageDuration = averageDuration;
    }

    public Long getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(final Long requestCount) {
        this.requestCount = requestCount;
    }

    @Nonnull
    public static List<JerseyTimeWindowStatistics> buildTimeWindowStatistics(@Nonnull final Map<Long, TimeWindowStatistics> timeWindowStatistics) {
        final List<JerseyTimeWindowStatistics> jerseyTimeWindowStatistics = new ArrayList<>();
        timeWindowStatistics.forEach((k, v) -> {
            // Only return statistics for the start-of-application and hourly time windows
            final long timeWindow = v.getTimeWindow();
            // For example, a source map with windows 0, 1,000, 60,000 and 3,600,000 ms gives two
            // entries.
            if (timeWindow == START_OF_APPLICATION_TIME_WINDOW || timeWindow == HOURLY_TIME_WINDOW) {
                final JerseyTimeWindowStatistics statistics = new JerseyTimeWindowStatistics();
                // The window value is stored in milliseconds, as read from the source.
                statistics.setTimeWindow(timeWindow);
                // The rate is stored as it comes from Jersey; nothing is recomputed from the count
                // and window here.
                statistics.setRequestsPerSecond(v.getRequestsPerSecond());
                statistics.setMinimumDuration(v.getMinimumDuration());
                statistics.setMaximumDuration(v.getMaximumDuration());
                statistics.setAverageDuration(v.getAverageDuration());
                statistics.setRequestCount(v.getRequestCount());
                jerseyTimeWindowStatistics.add(statistics);
            }
        });
        return jerseyTimeWindowStatistics;
    }
}
