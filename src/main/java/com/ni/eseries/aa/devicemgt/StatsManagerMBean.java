/*
 * JMX view of StatsManager's polling state, timings and the counter of polls that overran their
 * interval.
 */
package com.ni.eseries.aa.devicemgt;

import java.util.Date;

/**
 * What StatsManager exposes over JMX.
 */
public interface StatsManagerMBean {

    int getNumberInActivePoll();

    Date getLastPolledTime();

    void triggerCollection();

    boolean isRunning();

    long getPollingInterval();

    int getHxDaysToSave();

    /**
     * StatsIntervalCalculator reads this value from StatsManager as milliseconds.
     */
    long getLastHistoricalFetchTime();

    long getLastLiveFetchTime();

    long getStatisticsNotKeepingUp();
}
