package com.ni.eseries.aa.devicemgt.mel.cache;

import com.google.common.util.concurrent.Service;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.MelExtent;

import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import javax.annotation.Nonnull;

/**
 * Contract for a Mel Cache.
 *
 * The event entries are stored independently with no relationship between them.
 */
public interface MelCache extends Service {
    /**
     * Returns every cached event of the device, keyed by sequence number.
     */
    @Nonnull
    SortedMap<Long, MelEntry> getAll(String deviceId);

    /**
     * exclusions lists priorities to leave out of the result; DiskMelCache calls contains on it,
     * so it must not be null.
     */
    @Nonnull
    SortedMap<Long, MelEntry> getAll(String deviceId, Set<EventPriority> exclusions);

    /**
     * Returns the events cached that are within the start and ending sequence numbers specified
     */
    @Nonnull
    SortedMap<Long, MelEntry> getEvents(String deviceId, MelExtent extent);

    /**
     * Same range as getEvents(deviceId, extent), with events of the excluded priorities dropped.
     */
    @Nonnull
    SortedMap<Long, MelEntry> getEvents(String deviceId, MelExtent extent, Set<EventPriority> exclusions);

    /**
     * Returns the range of events cached
     */
    @Nonnull
    MelExtent getAvailable(String deviceId);

    /**
     * Adds the given MelEntries to the cache.
     * @param deviceId ID of the Storage Device for which the events came
     * @param entries MEL events. Can be null
     */
    void addEvents(String deviceId, Collection<MelEntry> entries);

    /**
     * Returns the MEL event IDs cached
     */
    SortedSet<Long> getAvailableEventIds(String deviceId);

    /**
     * Clear the events cached for the specified storage device
     */
    void clear(String deviceId);

    /**
     * Clear the events cached for all storage devices
     */
    void clearAll();

    /**
     * Returns the caching strategy used to store MEL events
     */
    @Nonnull
    CachingStrategy getCachingStrategy();
}
