/*
 * Persists MEL events per storage device in a DataManagerV2 store keyed by device ID and sequence
 * number, and answers range, listing and bounds queries from it. Each operation opens its own data
 * manager through getDataManager and closes it with try-with-resources. Every per-device query is
 * narrowed by the arrayId lookup from getLookup. As a Guava scheduled service it runs
 * purgeExpiredEntries hourly on the database executor pool, keeping each known device's newest
 * 8192 sequence numbers. Reads copy matching records into fresh TreeMaps or TreeSets, so results
 * come back sorted by sequence number.
 */
package com.ni.eseries.aa.devicemgt.mel.cache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.AbstractScheduledService;
import com.google.errorprone.annotations.MustBeClosed;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.model.MelEventsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.MelEventsRecord;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.MelExtent;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MEL cache backed by a DataManager of MelEventsRecord keyed by Array ID and MEL Event Sequence Number
 */
class DiskMelCache extends AbstractScheduledService implements MelCache {
    private static final Logger LOG = LoggerFactory.getLogger(DiskMelCache.class);

    public DiskMelCache() {
    }

    @Override
    public void addEvents(String deviceId, Collection<MelEntry> entries) {
        // Returns before opening a data manager, so null or empty input touches no storage.
        if (entries == null || entries.isEmpty()) {
            return; //early bail-out
        }

        try(DataManagerV2<MelEventsKey, MelEventsRecord> dataManager = getDataManager()){
            for(MelEntry entry : entries){
                // Each record is keyed by the pair of device ID and event sequence number, the
                // same key the range queries below build.
                MelEventsKey key = new MelEventsKey(deviceId, entry.getSequenceNumber());
                dataManager.putRecord(new MelEventsRecord(key, entry));
            }
        }
    }

    @VisibleForTesting
    public void purgeExpiredEntries(int maxCount){
        try(DataManagerV2<MelEventsKey, MelEventsRecord> dataManager = getDataManager()){
            // Only devices currently listed by the device manager are trimmed; events cached under
            // other device IDs stay until clear or clearAll.
            for(StorageDevice device : DeviceManagerFactory.getInstance().getDeviceManager().getDevices()){
                String deviceId = device.getId();
                Optional<Long> lastKey = getLastId(deviceId);
                // Trims only when the newest sequence number exceeds maxCount. For example, a last
                // key of 10000 with maxCount 8192 gives lastAllowedKey 1808, and this device's
                // range from -1 to key 1808 is deleted. A last key of 8000 deletes nothing.
                if(lastKey.isPresent() && lastKey.get() - maxCount > 0){
                    long lastAllowedKey = lastKey.get() - maxCount;
                    MelEventsKey start = new MelEventsKey(deviceId, -1L);
                    MelEventsKey end = new MelEventsKey(deviceId, lastAllowedKey);
                    dataManager.deleteRecords(getLookup(deviceId), start, end, false);
                }
            }
        }
    }

    @Override
    protected void runOneIteration() {
        // keep only the most recent 8192 events per device
        purgeExpiredEntries(8192);
    }

    @Override
    public void clearAll(){
        try(DataManagerV2<MelEventsKey, MelEventsRecord> dataManager = getDataManager()){
            dataManager.truncate();
        }
    }

    @Nonnull
    @Override
    public CachingStrategy getCachingStrategy() {
        return CachingStrategy.disk;
    }

    @Override
    protected Scheduler scheduler(){
        // The first purge runs one hour after startup, then once every hour.
        return Scheduler.newFixedRateSchedule(1L, 1L, TimeUnit.HOURS);
    }

    @Override
    protected ScheduledExecutorService executor(){
        // Ticks run on the shared database executor pool rather than on a thread owned by this
        // service.
        return DatabaseExecutor.getPool();
    }

    @Nonnull
    @Override
    public SortedMap<Long, MelEntry> getAll(String deviceId, Set<EventPriority> exclusions) {
        SortedMap<Long, MelEntry> ret = Maps.newTreeMap();
        try(DataManagerV2<MelEventsKey, MelEventsRecord> dataManager = getDataManager()){
            // The stream is read in reverse order here, but the TreeMap re-sorts by sequence
            // number, so the result is ascending either way. Null bounds cover all of this
            // device's records.
            dataManager.streamRecords(getLookup(deviceId), null, null, true, stream -> {
                // Records whose priority is in exclusions are dropped; an empty set keeps
                // everything.
                stream.filter(r -> !exclusions.contains(r.getPriority())).forEach(r -> {
                    MelEntry entry = ret.put(r.getValue().getSequenceNumber(), r.getValue());
                });
                return null;
            });
        }
        return ret;
    }

    @Nonnull
    @Override
    public SortedMap<Long, MelEntry> getAll(String deviceId) {
        return getAll(deviceId, Collections.emptySet());
    }

    @Nonnull
    @Override
    public SortedMap<Long, MelEntry> getEvents(String deviceId, MelExtent extent){
        return getEvents(deviceId, extent, Collections.emptySet());
    }

    @Nonnull
    @Override
    public SortedMap<Long, MelEntry> getEvents(String deviceId, MelExtent extent, Set<EventPriority> exclusions) {
        SortedMap<Long, MelEntry> ret = Maps.newTreeMap();

        try(DataManagerV2<MelEventsKey, MelEventsRecord> dataManager = getDataManager()){
            // The extent's starting and ending sequence numbers become range bounds within this
            // device's records.
            MelEventsKey start = new MelEventsKey(deviceId, extent.getStartingSeqNum());
            MelEventsKey end = new MelEventsKey(deviceId, extent.getEndingSeqNum());
            dataManager.streamRecords(getLookup(deviceId), start, end, false, stream -> {
                stream.filter(r -> !exclusions.contains(r.getPriority())).forEach(r -> {
                    MelEntry entry = ret.put(r.getValue().getSequenceNumber(), r.getValue());
                });
                return null;
            });
        }

        return ret;
    }

    @Nonnull
    @Override
    public MelExtent getAvailable(String deviceId){
        MelExtent ret = new MelExtent();
        Optional<Long> firstKey = getFirstId(deviceId);
        Optional<Long> lastKey = getLastId(deviceId);
        // Collapses to a one-point extent when only one bound is found, and to 0..0 when the
        // device has no cached events. For example, stored events 5 to 9 give 5..9.
        if(firstKey.isPresent() && lastKey.isPresent()){
            ret.setStartingSeqNum(firstKey.get());
            ret.setEndingSeqNum(lastKey.get());
        }else if(firstKey.isPresent()){
            ret.setStartingSeqNum(firstKey.get());
            ret.setEndingSeqNum(firstKey.get());
        }else if(lastKey.isPresent()){
            ret.setStartingSeqNum(lastKey.get());
            ret.setEndingSeqNum(lastKey.get());
        }else{//no element
            ret.setStartingSeqNum(0l);
            ret.setEndingSeqNum(0l);
        }
        return ret;
    }

    @Override
    public SortedSet<Long> getAvailableEventIds(String deviceId) {
        SortedSet<Long> ret = Sets.newTreeSet();
        try(DataManagerV2<MelEventsKey, MelEventsRecord> dataManager = getDataManager()){
            // Streams keys only, so record payloads are not needed to list the IDs.
            dataManager.streamKeys(getLookup(deviceId), null, null, false, stream -> {
                stream.forEach(r -> ret.add(r.getSequenceNumber()));
                return null;
            });
        }
        return ret;
    }

    @Override
    public void clear(String deviceId) {
        try(DataManagerV2<MelEventsKey, MelEventsRecord> dataManager = getDataManager()){
            // Null bounds select every record of this device and leave other devices' records in
            // place.
            dataManager.deleteRecords(getLookup(deviceId), null, null, true);
        }
    }

    private SecondaryLookup<String> getLookup(String deviceId){
        // Scopes a query to records whose arrayId field equals deviceId.
        return new SecondaryLookup<>(String.class, "arrayId", deviceId);
    }

    Optional<Long> getLastId(String deviceId){
        return getId(deviceId, true);
    }

    Optional<Long> getFirstId(String deviceId){
        return getId(deviceId, false);
    }

    private Optional<Long> getId(String deviceId, boolean reverse){
        try(DataManagerV2<MelEventsKey, MelEventsRecord> dataManager = getDataManager()){
            // findFirst on the reversed stream yields the highest sequence number, and on the
            // forward stream the lowest. A device with no records gives Optional.empty().
            return dataManager.streamRecords(getLookup(deviceId), null, null, reverse,
                stream -> stream.findFirst().map((entry) -> entry.getKey().getSequenceNumber()));
        }
    }

    @MustBeClosed
    private DataManagerV2<MelEventsKey, MelEventsRecord> getDataManager(){
        return DataManagerV2Factory.getInstance(MelEventsKey.class, MelEventsRecord.class).withUseRedirectionStub().build();
    }
}
