/*
 * Keeps persistent integer counters and string key-value pairs behind a single lazily created
 * instance, which is also registered as a JMX MBean. Every operation takes the instance's
 * read-write lock, with the write side for changes and the read side for lookups. It opens a fresh
 * DataManagerV2 store for the record type and closes it before the lock is released. Counters and
 * key-values sit in separate stores keyed by String. A missing key reads as 0 or an empty string
 * instead of failing.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.errorprone.annotations.MustBeClosed;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.model.KeyValueCounter;
import com.ni.eseries.aa.restapi.beans.KeyValuePair;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyValuePairManager implements KeyValuePairManagerMBean{

    /**
     * Null until the first getInstance call creates it.
     */
    private static KeyValuePairManagerMBean ourInstance;

    /**
     * One lock guards both stores, so a counter update also blocks key-value reads.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private static final Logger LOG = LoggerFactory.getLogger(KeyValuePairManager.class);

    /**
     * Static synchronized with init, so the null check and creation are atomic; init's own check
     * throws only if it is called while an instance already exists.
     */
    public static synchronized KeyValuePairManagerMBean getInstance() {
        if ( ourInstance == null ) {
            LOG.info( "Initializing KeyValuePairManager" );
            init();
        }
        return ourInstance;
    }

    /**
     * private constructor
     */
    private KeyValuePairManager() {
        initMBean();
    }

    private static synchronized void init() {
        if ( ourInstance != null ) {
            throw new IllegalStateException( "KeyValuePairManager already initialized" );
        }
        ourInstance = new KeyValuePairManager();
    }

    private void initMBean() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try {
                ObjectName name = new ObjectName("com.ni.eseries:type=KeyValueMgr");
                try {
                    // Removes any MBean already registered under this name so that registerMBean
                    // does not fail; the error when none exists is ignored.
                    server.unregisterMBean(name);
                } catch (Throwable ignore) {}
                server.registerMBean(this, name);
            } catch (Throwable ex) {
                // Registration failures are only logged, so the manager still works without JMX.
                LOG.info("Unable register Key Value Mgr MBean", ex);
            }
        } catch (Throwable t) {
            LOG.info("Unable register Device Mgr MBean", t);
        }
    }

    @Override
    public int increment(String key) {
        return updateCounter(key, true);
    }

    @Override
    public int decrement(String key) {
        return updateCounter(key, false);
    }

    /**
     * Read-modify-write under the write lock. A missing key starts at 0, so the first increment
     * returns 1 and the first decrement returns -1, and that new record is stored. The int wraps
     * on overflow, so incrementing Integer.MAX_VALUE gives Integer.MIN_VALUE.
     */
    private int updateCounter(String key, boolean increment) {
        lock.writeLock().lock();
        try (DataManagerV2<String, KeyValueCounter> dataManager = getCounterDataManager()) {
            int counter;
            KeyValueCounter data = dataManager.getRecord(key).orElseGet(() -> {
                LOG.debug("Counter data not found for key={}", key);
                return new KeyValueCounter(key, 0);
            });
            counter = data.getValue();
            if (increment) {
                // Equivalent to counter + 1; the assignment and pre-increment both store the same
                // value.
                counter= ++counter;
            } else {
                counter= --counter;
            }
            data.setValue(counter);
            dataManager.putRecord(data);
            return counter;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void setCounter(String key, int value) {
        // Overwrites any existing value without reading it first.
        lock.writeLock().lock();
        try (DataManagerV2<String, KeyValueCounter> dataManager = getCounterDataManager()) {
            dataManager.putRecord(new KeyValueCounter(key, value));
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public List<KeyValuePair> getAllCounters() {
        lock.readLock().lock();
        try (DataManagerV2<String, KeyValueCounter> dataManager = getCounterDataManager()) {
            // The list is collected inside the callback, while the store is still open.
            return dataManager.streamRecords(null, null, false, stream -> {
                return stream.map(data -> new KeyValuePair(data.getKey(), data.getValue()))
                        .collect(Collectors.toList());
            });
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int getCounter(String key) {
        lock.readLock().lock();
        try (DataManagerV2<String, KeyValueCounter> dataManager = getCounterDataManager()) {
            // Unlike updateCounter, a missing key returns 0 without creating a record.
            KeyValueCounter data = dataManager.getRecord(key).orElseGet(() -> {
                LOG.debug("Counter data not found for key={}", key);
                return new KeyValueCounter(key, 0);
            });
            return data.getValue();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void setKeyValue(String key, String value) {
        lock.writeLock().lock();
        try (DataManagerV2<String, KeyValuePair> dataManager = getKeyValueDataManager()) {
            dataManager.putRecord(new KeyValuePair(key, value));
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public String getKeyValue(String key) {
        lock.readLock().lock();
        try (DataManagerV2<String, KeyValuePair> dataManager = getKeyValueDataManager()) {
            // An absent key and a stored empty string both return an empty string, so callers
            // cannot tell them apart.
            KeyValuePair data = dataManager.getRecord(key).orElse(new KeyValuePair(key, ""));
            return data.getValue();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public List<KeyValuePair> getAllKeyValues() {
        lock.readLock().lock();
        try (DataManagerV2<String, KeyValuePair> dataManager = getKeyValueDataManager()) {
            return dataManager.streamRecords(null, null, false, stream -> {
                return stream.collect(Collectors.toList());
            });
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void remove(String key) {
        lock.writeLock().lock();
        try (DataManagerV2<String, KeyValuePair> dataManager = getKeyValueDataManager()) {
            // Deletes only from the key-value store; counters are removed through removeCounter.
            dataManager.deleteRecord(key);
        } finally {
            lock.writeLock().unlock();
        }

    }

    @Override
    public void removeCounter(String key) {
        lock.writeLock().lock();
        try (DataManagerV2<String, KeyValueCounter> dataManager = getCounterDataManager()) {
            dataManager.deleteRecord(key);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Each call opens a new store that the caller must close, which every method here does with
     * try-with-resources.
     */
    @MustBeClosed
    private DataManagerV2<String, KeyValuePair> getKeyValueDataManager() {
        return DataManagerV2Factory.getInstance(String.class, KeyValuePair.class).build();
    }

    @MustBeClosed
    private DataManagerV2<String, KeyValueCounter> getCounterDataManager(){
        // The counter store differs from the key-value store only by withPreserveFailedOps.
        return DataManagerV2Factory.getInstance(String.class, KeyValueCounter.class).withPreserveFailedOps().build();
    }


}
