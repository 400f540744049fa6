/*
 * Holds three settings that different threads read and write; each is volatile, so a read sees the
 * latest write, but updates to two fields are not atomic together.
 */
package com.ni.eseries.aa.devicemgt.model.metadata;

/**
 * The statistics settings and state kept with the web services metadata. A negative poll interval
 * disables historical polling; fewer than one day to save disables history.
 */
public class StatisticsMetaData {
    private volatile long pollIntervalInMs = -1;
    /**
     * Starts at 0, so history is off until a day count is set.
     */
    private volatile int hxDaysToSave;
    private volatile int onlineDevices;

    public long getPollIntervalInMs() {
        return pollIntervalInMs;
    }

    public void setPollIntervalInMs(long pollIntervalInMs) {
        this.pollIntervalInMs = pollIntervalInMs;
    }

    public int getHxDaysToSave() {
        return hxDaysToSave;
    }

    public void setHxDaysToSave(int hxDaysToSave) {
        this.hxDaysToSave = hxDaysToSave;
    }

    public int getOnlineDevices() {
        return onlineDevices;
    }

    public void setOnlineDevices(int onlineDevices) {
        this.onlineDevices = onlineDevices;
    }
}
