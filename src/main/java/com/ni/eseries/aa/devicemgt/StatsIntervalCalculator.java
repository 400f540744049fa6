/*
 * Turns the configured poll interval and the last historical poll time into the interval actually
 * used.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Works out the historical statistics polling interval in seconds from the stats.poll.interval
 * setting and the time the last poll took.
 */
public final class StatsIntervalCalculator {

    private StatsIntervalCalculator() {
    }

    /**
     * A missing, unparsable or negative stats.poll.interval means polling is off and gives -1.
     * Otherwise the configured interval is the result, stretched to the length of the last
     * historical poll when that poll took longer, so that a poll ends within its interval (a poll
     * that does not is counted as StatisticsNotKeepingUp). With no array online there is no poll
     * to go by and the configured interval applies.
     */
    public static int calculateCollectionInterval(DeviceManager mgr, Properties props) {
        int configured;
        try {
            // A missing property gives parseInt a null, which also throws NumberFormatException
            // and so also means -1.
            configured = Integer.parseInt(props.getProperty(DeviceManager.PROP_STATS_INTERVAL));
        } catch (NumberFormatException e) {
            // StatsManager logs the bad value; here it just means polling is off.
            return -1;
        }
        if (configured < 0) {
            return -1;
        }
        if (mgr == null || mgr.getOnlineDevices().isEmpty()) {
            return configured;
        }
        // Adding 999 rounds milliseconds up to whole seconds. A 61,500 ms poll becomes 62,499,
        // which is 62 s, so a configured 60 gives 62. A poll time of 0 gives 0 s, and the
        // configured value wins.
        long pollSeconds = TimeUnit.MILLISECONDS.toSeconds(getLastPollTimeInMs() + 999);
        return (int) Math.max(configured, pollSeconds);
    }

    private static long getLastPollTimeInMs() {
        try {
            return StatsManager.getInstance().getLastHistoricalFetchTime();
        } catch (IllegalStateException e) {
            // StatsManager asks while it is being built, before any poll has been timed.
            return 0;
        }
    }
}
