/*
 * Satisfies the MelCache contract without storing anything: writes and clears are ignored, reads
 * return empty collections, and the strategy reports none. Its Guava service lifecycle completes
 * at once, so it can be started and stopped like the disk cache.
 */
package com.ni.eseries.aa.devicemgt.mel.cache;

import com.google.common.util.concurrent.AbstractService;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.MelExtent;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import javax.annotation.Nonnull;

/**
 * No-op placeholder to use when we cannot provide a caching service (for example, we can't use a DataManager MelCache if
 * persistent store setup fails)
 */
class NoOpMelCache extends AbstractService implements MelCache {
    /**
     * One shared immutable empty map is returned from every map-valued query, so callers cannot
     * add to it.
     */
    private static final SortedMap<Long, MelEntry> INST = Collections.emptySortedMap();

    @Nonnull
    @Override
    public SortedMap<Long, MelEntry> getAll(String deviceId) {
        return INST;
    }

    @Nonnull
    @Override
    public SortedMap<Long, MelEntry> getAll(String deviceId, Set<EventPriority> exclusions) {
        return INST;
    }

    @Nonnull
    @Override
    public SortedMap<Long, MelEntry> getEvents(String deviceId, MelExtent extent) {
        return INST;
    }

    @Nonnull
    @Override
    public SortedMap<Long, MelEntry> getEvents(String deviceId, MelExtent extent, Set<EventPriority> exclusions) {
        return INST;
    }

    @Nonnull
    @Override
    public MelExtent getAvailable(String deviceId) {
        // Returns a fresh extent on each call, left at MelExtent's default values.
        return new MelExtent();
    }

    /**
     * Entries are discarded, null included.
     */
    @Override
    public void addEvents(String deviceId, Collection<MelEntry> entries) {

    }

    @Override
    public SortedSet<Long> getAvailableEventIds(String deviceId) {
        return Collections.emptySortedSet();
    }

    @Override
    public void clear(String deviceId) {

    }

    @Override
    public void clearAll() {

    }

    @Nonnull
    @Override
    public CachingStrategy getCachingStrategy() {
        return CachingStrategy.none;
    }

    @Override
    protected void doStart() {
        // Reports started immediately, since there is nothing to set up.
        notifyStarted();
    }

    @Override
    protected void doStop() {
        // Likewise reports stopped at once, with nothing to release.
        notifyStopped();
    }
}
