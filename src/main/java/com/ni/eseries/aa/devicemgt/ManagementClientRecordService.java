package com.ni.eseries.aa.devicemgt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.RestapiUtilities;
import com.ni.eseries.aa.utils.CachedDeflater;
import com.ni.eseries.aa.utils.CachedInflater;
import com.ni.eseries.aa.utils.CommonsAccessor;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.MCR_GROUP_ID;
import devmgr.api.symbol.MgmtClientRecord;
import devmgr.api.symbol.MgmtClientRecordDeleteDescriptor;
import devmgr.api.symbol.MgmtClientRecordId;
import devmgr.api.symbol.MgmtClientRecordReadDescriptor;
import devmgr.api.symbol.MgmtClientRecordReadResult;
import devmgr.api.symbol.MgmtClientRecordWriteDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbolutils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores byte values per key on the controller as management client records. Each key owns a block
 * of 256 records whose first record is a multiple of 256 from 256 upward. A JSON map from key to
 * first record lives at record 0 of the key index group. A lock record in the internal group
 * serializes every public operation.
 */
public class ManagementClientRecordService extends AbstractSymbolService {

    private static final Logger LOG = LoggerFactory.getLogger(ManagementClientRecordService.class);

    // Type used for Jackson deserialization of the key index map
    @SuppressWarnings("serial")
    private static final MapType KEY_INDEX_TYPE = TypeFactory.defaultInstance()
            .constructMapType(Map.class, String.class, Integer.class);

    // Allow for up to 512 KVP in a controller.
    private static final int MAX_KEYS = 512;

    // Maximum number of characters stored in a single record.
    private static final int MAX_RECORD_SIZE = 512;

    // Number of records reserved for every key
    private static final int MAX_RECORDS_PER_KEY = 256;

    private static final int NUMERIC_BASE_16 = 16;

    /**
     * The key map uses records 0 to 255, below START_RECORD. Key blocks in the same group
     * therefore never overlap it.
     */
    private static final int KEY_MAP_INDEX = 0;
    private static final int KEY_MAP_LOCK_INDEX = 511;
    /**
     * In milliseconds. A lock older than 15 s is treated as abandoned and may be taken over.
     */
    private static final int KEY_MAP_LOCK_TIMEOUT = 15000;
    /**
     * The lock record holds "<uuid>:<millis>" split on LOCK_DELIMITER: field 0 is the id and field
     * 1 the timestamp.
     */
    private static final int LOCK_TIMESTAMP_INDEX = 1;
    private static final int LOCK_ID_INDEX = 0;
    private static final MCR_GROUP_ID LOCK_GROUP_ID = MCR_GROUP_ID.groupIdInternal;

    private static final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

    private static final String LOCK_DELIMITER = ":";
    /**
     * Maps "deviceId:recordIndex" to the controller last chosen for writing that index. Outside
     * embedded mode, reads within 30 s go to the same controller.
     */
    private static final Cache<String, String> preferredControllerCache = CacheBuilder.newBuilder()
            .expireAfterWrite(30, TimeUnit.SECONDS).build();

    private static final int RESERVED_COUNT = 6;
    /**
     * Start record = First record used for the key/value records.
     */
    private static final int START_RECORD = MAX_RECORDS_PER_KEY;

    private static MgmtClientRecordId createMCRId(final MCR_GROUP_ID groupId,
                                                  final int recordNum) {
        MgmtClientRecordId mcrId = new MgmtClientRecordId();
        mcrId.setGroupId(groupId);
        mcrId.setRecordNum(recordNum);
        return mcrId;
    }

    /**
     * Hex-encodes the data and prefixes a six-digit hex length. The result is cut into
     * 512-character records numbered from startingIndex. Example: 100 compressed bytes give 200
     * hex characters and a prefix of 203 = "0000CB", so 206 characters fit in one record.
     */
    private static List<MgmtClientRecord> createRecordsForData(final byte[] compressedData, MCR_GROUP_ID groupId, int startingIndex)
            throws SanModelException {
        final List<MgmtClientRecord> records = Lists.newArrayListWithExpectedSize(
                compressedData.length / MAX_RECORD_SIZE);

        String valueToBeSpanned = ByteUtils.getHexString(compressedData);
        // Prefix the hex value with a six digit hex length field.
        valueToBeSpanned = String.format("%06X", (valueToBeSpanned.length() + 3)) + valueToBeSpanned;

        final int valueToBeSpannedLength = valueToBeSpanned.length();
        // The limit counts hex characters including the prefix: 256 * 512 = 131072, so just under
        // 64 KiB of compressed bytes per key.
        if (valueToBeSpannedLength > MAX_RECORDS_PER_KEY * MAX_RECORD_SIZE) {
            throw SanModelException.mkDevlibException(ExceptionTypes.persistentRecordCapacityExceeded, null,
                    String.valueOf(MAX_RECORDS_PER_KEY * MAX_RECORD_SIZE));
        }

        int recordIndex = 0;
        // Only the last record can be shorter than 512 characters.
        for (int byteOffset = 0; byteOffset < valueToBeSpannedLength; byteOffset += MAX_RECORD_SIZE) {
            MgmtClientRecord record = new MgmtClientRecord();
            record.setId(createMCRId(groupId, startingIndex + recordIndex));
            record.setContent(valueToBeSpanned.substring(
                    byteOffset, Math.min(valueToBeSpannedLength, byteOffset + MAX_RECORD_SIZE)));
            records.add(record);
            recordIndex++;
        }
        return records;
    }

    /**
     * Inputs shorter than one record use the fastest level, larger ones the best compression. The
     * loop drains output until finished, so the 8 KB buffer size does not limit output.
     */
    private static byte[] deflate(final byte[] data) throws IOException, InterruptedException {
        final int compression = data.length < MAX_RECORD_SIZE ? Deflater.BEST_SPEED :
                Deflater.BEST_COMPRESSION;
        try (final CachedDeflater deflater = CachedDeflater.build(compression);
             final ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length)) {
            deflater.setInput(data);
            deflater.finish();
            final byte[] buf = new byte[8 * 1024]; // 8kb buffer
            while (!deflater.finished()) {
                final int written = deflater.deflate(buf);
                stream.write(buf, 0, written);
            }
            return stream.toByteArray();
        }
    }

    /**
     * Chunks are fed in list order whenever the inflater asks for input. An empty collection
     * yields an empty array. A stream that needs more input than the chunks supply makes
     * iter.next() throw NoSuchElementException.
     */
    private static byte[] inflate(Collection<byte[]> data) throws DataFormatException, InterruptedException {
        if (!data.isEmpty()) {
            try (final CachedInflater inflater = CachedInflater.build()) {
                final Iterator<byte[]> iter = data.iterator();
                inflater.setInput(iter.next());
                final byte[] buf = new byte[8 * 1024]; // 8kb buffer
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                while (!inflater.finished()) {
                    if (inflater.needsInput()) {
                        inflater.setInput(iter.next());
                    }
                    final int written = inflater.inflate(buf);
                    stream.write(buf, 0, written);
                }
                return stream.toByteArray();
            }
        }

        return new byte[0];
    }

    public ManagementClientRecordService(StorageDevice device) {
        super(device);
    }

    /**
     * Delete the all of the records for the storage device group.
     * <p>
     * Note that this does not clear the key map, so any operations should make sure to remove
     * the record from the key map to keep the state consistent.
     *
     * @param groupId The group id.
     */
    public void deleteAllRecords(MCR_GROUP_ID groupId) throws Exception {
        // lock() never throws, it only logs. So unlock() in finally always runs after the delete,
        // even when the delete fails.
        try {
            lock();
            // With start 0 and count Integer.MAX_VALUE, the end record is Integer.MAX_VALUE - 1,
            // so the range does not overflow.
            deleteRecords(groupId, 0, Integer.MAX_VALUE);
        } finally {
            unlock();
        }
    }

    /**
     * Delete the records for the given key and remove the key from the index.
     *
     * @param groupId The group id.
     * @param key The key for this record.
     */
    public void deleteRecord(MCR_GROUP_ID groupId, String key) throws Exception {
        try {
            lock();
            // The strict lookup throws NoSuchElementException for an unknown key before the index
            // or records change. The index entry is removed before the records are deleted.
            int startIndex = findStartingIndex(key, true);
            removeRecordFromIndex(key);
            deleteRecords(groupId, startIndex, MAX_RECORDS_PER_KEY);
        } finally {
            unlock();
        }
    }

    /**
     * Find the starting index for the key.  If the key is already in the map, return the key,
     * otherwise, assign a key to a free set of records.
     */
    private int findStartingIndex(String key, boolean strictGet) throws Exception {
        // Called only with the lock held. A new key takes the lowest free block at 256, 512, 768
        // and so on. The index is written back before returning, so the block stays reserved even
        // if the data write fails.
        Map<String, Integer> index = getIndex();
        Integer startingIndex = index.get(key);

        // If the key doesn't exist in the index, we go ahead and add it, but only if
        // we can store more keys, otherwise, throw an exception
        if (startingIndex == null) {
            if (strictGet) {
                throw new NoSuchElementException(key);
            } else {
                if (index.size() >= MAX_KEYS) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.persistentRecordKeyLimitExceeded,
                            null, String.valueOf(MAX_KEYS));
                }

                // Assign new index but update now to protect against data being changed
                index = getIndex();
                Set<Integer> indexes = Sets.newHashSet(index.values());
                for (int recordId = START_RECORD; recordId < Integer.MAX_VALUE; recordId += MAX_RECORDS_PER_KEY) {
                    if (!indexes.contains(recordId)) {
                        index.put(key, recordId);
                        updateIndex(index);
                        return recordId;
                    }
                }
                throw new IllegalStateException("Starting index null and unable to locate valid record id");
            }
        }
        return startingIndex;
    }

    /**
     * Get all the keys in a storage device.
     */
    public Set<String> getKeys() throws Exception {
        try {
            lock();
            Map<String, Integer> index = getIndex();
            // Each call reads a new map, so the returned set does not follow later writes.
            return index.keySet();
        } finally {
            unlock();
        }
    }

    /**
     * Read the record for the given key.
     */
    public byte[] readRecord(MCR_GROUP_ID groupId, String key) throws Exception {
        try {
            lock();
            int startingIndex = findStartingIndex(key, true);
            return readRecord(groupId, startingIndex, startingIndex + MAX_RECORDS_PER_KEY);
        } finally {
            unlock();
        }
    }

    /**
     * Update the index for the keys stored in the controller.
     */
    private void updateIndex(Map<String, Integer> index) throws Exception {
        // The whole map is serialized to JSON and written through the same compress-and-span path
        // as values.
        final String serializedIndex = objectMapper.writeValueAsString(index);
        createRecord(getKeyIndexGroup(), KEY_MAP_INDEX,
                serializedIndex.getBytes(CommonsAccessor.get().getDefaultEncoding()));
    }

    /**
     * Write data a single record.
     */
    public void writeRecord(MCR_GROUP_ID groupId, String key, byte[] value) throws Exception {
        try {
            lock();
            int startingIndex = findStartingIndex(key, false);
            // Clearing the key's full 256-record block first means records left over from a longer
            // earlier value cannot trail the new one.
            deleteRecords(groupId, startingIndex, MAX_RECORDS_PER_KEY);
            createRecord(groupId, startingIndex, value);
        } finally {
            unlock();
        }
    }

    /**
     * Create the record from the provided data
     */
    private void createRecord(MCR_GROUP_ID groupId, int startingIndex, byte[] rawData)
            throws Exception {
        MgmtClientRecordWriteDescriptor writeDesc = new MgmtClientRecordWriteDescriptor();

        byte[] compressedData = deflate(rawData);
        LOG.debug("Compressed {} bytes to {} bytes", rawData.length, compressedData.length);
        List<MgmtClientRecord> records = createRecordsForData(compressedData, groupId, startingIndex);
        int len = records.size();

        // Send the records to the controller in batches of 128.
        for (int recordOffset = 0; recordOffset < len; recordOffset += 128) {
            // Only send the records that we are going to write at the time.
            List<MgmtClientRecord> recordsForXfer = records.subList(recordOffset,
                    Math.min(recordOffset + 128, len));
            writeDesc.setRecords(recordsForXfer.toArray(
                    new MgmtClientRecord[recordsForXfer.size()]));
            try (FTClient client = device.getConPool().getFTClient(selectPreferredController(startingIndex), true)) {
                ReturnCode result = (ReturnCode) client.call("writeMgmtClientRecords", writeDesc);
                checkResult(result);
            }
        }
    }

    /**
     * Issue a delete to the controller.
     */
    private void deleteRecords(MCR_GROUP_ID groupId, int startIndex, int count) throws Exception {
        MgmtClientRecordDeleteDescriptor desc = new MgmtClientRecordDeleteDescriptor();
        desc.setRangeBegin(createMCRId(groupId, startIndex));
        // The end id is inclusive: count 1 deletes only startIndex.
        desc.setRangeEnd(createMCRId(groupId, (startIndex + count - 1)));

        try (FTClient client = getClient()) {
            ReturnCode result = (ReturnCode) client.call("deleteMgmtClientRecords", desc);
            checkResult(result);
        }
    }

    /**
     * Helper to get preferred controller or in this case the embedded controller.
     */
    private FTClient getClient(int index) {
        // The preferred controller may be null when nothing is cached for this index or the entry
        // is over 30 s old.
        final boolean embedded = DeviceManagerFactory.getInstance().getDeviceManager().isEmbedded();

        // When we are embedded, select the current controller as the preferred controller.
        // Otherwise use the controller cached for this record index.
        final String preferredController = embedded ?
                RestapiUtilities.getCurrentControllerRef(device).orNull() :
                preferredControllerCache.getIfPresent(getIdentifier(index));
        return device.getConPool().getFTClient(preferredController, true);

    }

    private String getIdentifier(int index) {
        // Example: device "d1" and index 256 give "d1:256".
        return device.getId() + ":" + index;
    }

    /**
     * Get the index of keys that holds each of the keys and startingIndexes for the records
     * that are used by the key.
     */
    private Map<String, Integer> getIndex() {

        // An empty record gives an empty mutable map. A read or parse failure throws, so an
        // unreadable index is never mistaken for a missing one.
        try {
            // The key map is stored starting at the first record of the key index group.
            byte[] record = readRecord(getKeyIndexGroup(), KEY_MAP_INDEX, MAX_RECORDS_PER_KEY);
            if (record == null || record.length == 0) {
                return Maps.newHashMap();
            }
            return objectMapper.readValue(new String(record, CommonsAccessor.get().getDefaultEncoding()),
                    KEY_INDEX_TYPE);
        } catch (Exception e) {
            LOG.warn("Unable to retrieve index map for device {}.",
                    device.getId(), e.getCause());
            throw new IllegalStateException("Unable to retrieve index map for device " + device.getId(), e);
        }
    }

    /**
     * Get the key index group.
     *
     * @return The group id.
     */
    private MCR_GROUP_ID getKeyIndexGroup() {
        return MCR_GROUP_ID.appAware;
    }

    /**
     * Get the lock on the key map.  While the lock is held and younger than KEY_MAP_LOCK_TIMEOUT,
     * sleep a second and then try to take it again.
     */
    private void lock() {
        // Polls once a second with no limit. It takes the lock when none exists (timestamp 0) or
        // the holder is over 15 s old. Any exception ends the loop and returns without the lock,
        // only logging a warning.
        try {
            LOG.debug("Acquiring lock for MCR");
            while (true) {
                String[] currentLock = getMcrLock();
                long timestamp = getTimestamp(currentLock);
                LOG.debug("Lock Timestamp {}", timestamp);

                long currentTime = System.currentTimeMillis();

                // Look to acquire an expired lock
                if ((timestamp == 0) || (currentTime - timestamp > KEY_MAP_LOCK_TIMEOUT)) {
                    if (updateMcrLock()) {
                        break;
                    }
                }
                LOG.debug("Lock not acquired waiting 1s");
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            LOG.warn("Exception caught attempt to retrieve lock for key map", e);
        }
    }

    /**
     * Unlock the key map. Failures are only logged.
     */
    private void unlock() {
        try {
            LOG.debug("Clearing lock for index from MCR");
            // Removes only the single lock record, whoever wrote it.
            deleteRecords(LOCK_GROUP_ID, KEY_MAP_LOCK_INDEX, 1);
        } catch (Exception e) {
            LOG.warn("Exception caught attempt to clear lock for key map", e);
        }
    }

    /**
     * Retrieve the lock for the KEY_MAP
     */
    private String[] getMcrLock() throws Exception {
        // When no lock record exists, the empty result splits to [""], a single field, so
        // getTimestamp gives 0 and the lock counts as free.
        byte[] record = readRecord(LOCK_GROUP_ID, KEY_MAP_LOCK_INDEX, KEY_MAP_LOCK_INDEX);
        String lock = new String(record, CommonsAccessor.get().getDefaultEncoding());
        return lock.split(LOCK_DELIMITER);
    }

    /**
     * Retrieve timestamp from the lock record if it exists.
     */
    private long getTimestamp(String[] lockRecord) {
        // Fewer than two fields means no lock. A non-numeric timestamp throws
        // NumberFormatException, which ends lock() through its catch.
        if ((lockRecord != null) && (lockRecord.length >= LOCK_TIMESTAMP_INDEX + 1)) {
            return Long.parseLong(lockRecord[LOCK_TIMESTAMP_INDEX]);
        }

        return 0;
    }

    private String getUUID(String[] lockRecord) {
        // Gives "" unless both fields are present, so the id check in updateMcrLock fails for a
        // malformed record.
        if ((lockRecord != null) && (lockRecord.length >= LOCK_TIMESTAMP_INDEX + 1)) {
            return lockRecord[LOCK_ID_INDEX];
        }

        return "";
    }

    /**
     * Write the map lock record with a UUID and timestamp then read it back to validate that
     * the lock was actually acquired
     */
    private boolean updateMcrLock() throws Exception {
        // A fresh UUID and timestamp make this write distinguishable. If another client writes
        // between our write and the read-back, the fields differ and lock() retries after a
        // second.
        String id = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis();
        String lockString = id + LOCK_DELIMITER + timestamp;
        byte[] lockData = lockString.getBytes(CommonsAccessor.get().getDefaultEncoding());

        LOG.debug("Writing new lock with timestamp {} UUID {}", timestamp, id);
        createRecord(LOCK_GROUP_ID, KEY_MAP_LOCK_INDEX, lockData);

        // Immediately read back the lock so we can check and see if we
        // actually wrote the lock that we meant to
        String[] readLock = getMcrLock();

        long readTimestamp = getTimestamp(readLock);
        final String readId = getUUID(readLock);
        if ((readTimestamp == timestamp) && readId.equals(id)) {
            LOG.debug("Validated the lock was acquired");
            return true;
        }

        return false;
    }

    /**
     * Read and inflate the records starting at startIndex.
     */
    private byte[] readRecord(final MCR_GROUP_ID groupId, final int startIndex, final int endIndex)
            throws Exception {
        final MgmtClientRecordReadDescriptor desc = new MgmtClientRecordReadDescriptor();
        List<byte[]> data = new ArrayList<>();
        int total_length = 0;

        int maxIndex = startIndex + endIndex;
        // Reads at most 128 records per call and stops at the first batch shorter than that.
        for (int xferOffset = 0; xferOffset < maxIndex; xferOffset += 128) {
            desc.setRangeBegin(createMCRId(groupId, startIndex + xferOffset));
            desc.setRangeEnd(createMCRId(groupId, startIndex + xferOffset + 127));

            final MgmtClientRecord[] records;
            try (FTClient client = getClient(startIndex)) {
                MgmtClientRecordReadResult result =
                        (MgmtClientRecordReadResult) client.call("readMgmtClientRecords", desc);
                checkResult(result.getRetCode());
                records = result.getRecords();
            }
            for (final MgmtClientRecord record : records) {
                String value = record.getContent();
                int padding = 0;
                // Only the key's first record carries the six-character hex length prefix.
                if (record.getId().getRecordNum() == startIndex) {
                    total_length = Integer.valueOf(value.substring(0, 6), NUMERIC_BASE_16);
                    padding = 6;
                }
                value = value.substring(padding, MAX_RECORD_SIZE); // Remove the length prefix
                // convert the hex string.
                byte[] compressedData = ByteUtils.hexStringToByteArray(value);
                data.add(compressedData);
            }
            if (records.length < 128) {
                break;
            }
        }

        if (!data.isEmpty()) {
            byte[] lastData = data.remove(data.size() - 1);
            // trim off any data at the end we don't care about.
            int offset = (int) Math.ceil((total_length % MAX_RECORD_SIZE) / 2.0) + 1;
            lastData = ArrayUtils.subarray(lastData, 0, offset);
            data.add(lastData);
        }


        return inflate(data);
    }

    /**
     * Remove the key from the index.
     */
    private void removeRecordFromIndex(final String key) throws Exception {
        // Read-modify-write of the stored map. It relies on the caller holding the lock, as
        // deleteRecord does.
        Map<String, Integer> index = getIndex();
        index.remove(key);
        updateIndex(index);
    }

    /**
     * Select an active controller that we are going to send these requests to.
     */
    @Nullable
    private String selectPreferredController(int index) {
        // Havent loaded the graph yet so just return null
        if (device.getGraph() == null) {
            return null;
        }

        final Controller[] controllers = device.getGraph().getController();

        // Pick a random controller.
        final String controllerRef = controllers[
                ThreadLocalRandom.current().nextInt(controllers.length)].getControllerRef();

        // Update the cache
        preferredControllerCache.put(getIdentifier(index), controllerRef);
        return controllerRef;
    }

    /**
     * Read the record for the key and deserialize it into the given class.
     * @return the stored object, or empty if the key is missing, the record is empty or it
     * could not be read.
     */
    public <T> Optional<T> getRecord(MCR_GROUP_ID id, String key, Class<T> cls) {
        T config = null;
        try {
            // getKeys and readRecord each take the lock separately. A key removed in between makes
            // readRecord throw, which is logged and gives empty.
            if (getKeys().contains(key)) {
                byte[] data = readRecord(id, key);
                if (data.length != 0) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                    config = ObjectMapperFactory.getObjectMapper().readValue(inputStream, cls);
                }
            }
        } catch (Exception e) {
            LOG.warn("Caught exception loading MCR record for {} {} {}", id, key, cls.getName(), e);
        }
        return Optional.ofNullable(config);
    }

    /**
     * save the requested object to the controller.
     * @param id The groupId on the controller for these configuration settings.
     * @param key The key for this record.
     * @param record The object to write to the controller
     * @throws Exception if serializing or writing the record fails
     */
    public <T> void putRecord(MCR_GROUP_ID id, String key, T record) throws Exception {
        try (ByteArrayOutputStream mcrDataout = new ByteArrayOutputStream()) {
            // Stored as the JSON bytes from the shared ObjectMapper, and read back the same way by
            // getRecord.
            ObjectMapperFactory.getObjectMapper().writeValue(mcrDataout, record);
            writeRecord(id, key, mcrDataout.toByteArray());
        }
    }
}
