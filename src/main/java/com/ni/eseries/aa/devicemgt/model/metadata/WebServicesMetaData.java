/*
 * Keeps one counter per TrackedMetaData value and a StatisticsMetaData object. increment adds to a
 * counter and queues a save, while the package-private setters replace state without queueing one.
 * Counter access is synchronized on this object.
 */
package com.ni.eseries.aa.devicemgt.model.metadata;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Operating data of the web services that is kept across restarts: counters of tracked events and
 * the statistics settings. Changes are saved by {@link #queueSave()}.
 */
public class WebServicesMetaData {
    /**
     * The events counted.
     */
    public enum TrackedMetaData {
        StatisticsNotKeepingUp
    }

    private final Map<TrackedMetaData, Long> metaDataCounters = new EnumMap<>(TrackedMetaData.class);
    private StatisticsMetaData statisticsMetaData = new StatisticsMetaData();

    public WebServicesMetaData() {
        // Seeds every counter with 0, so the snapshot has an entry for each tracked event.
        for (TrackedMetaData tracked : TrackedMetaData.values()) {
            metaDataCounters.put(tracked, 0L);
        }
    }

    public synchronized void increment(TrackedMetaData tracked) {
        // Adds 1 to the current count; for example, 4 becomes 5.
        metaDataCounters.merge(tracked, 1L, Long::sum);
        queueSave();
    }

    /**
     * A snapshot of the counters; every tracked event is present.
     */
    public synchronized Map<TrackedMetaData, Long> getMetaDataCounters() {
        return Collections.unmodifiableMap(new EnumMap<>(metaDataCounters));
    }

    synchronized void setMetaDataCounters(Map<TrackedMetaData, Long> counters) {
        if (counters != null) {
            // Overwrites only the keys given; counters missing from the map keep their current
            // values.
            metaDataCounters.putAll(counters);
        }
    }

    public StatisticsMetaData getStatisticsMetaData() {
        return statisticsMetaData;
    }

    void setStatisticsMetaData(StatisticsMetaData statisticsMetaData) {
        // A null is ignored, so the getter never returns null.
        if (statisticsMetaData != null) {
            this.statisticsMetaData = statisticsMetaData;
        }
    }

    /**
     * Saves the metadata in the background; saves asked for while one is pending are merged.
     */
    public void queueSave() {
        WebServicesMetaDataManager.queueSave(this);
    }
}
