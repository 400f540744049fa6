package com.ni.eseries.aa.devicemgt.tagging;

import com.google.common.util.concurrent.Striped;
import com.google.errorprone.annotations.MustBeClosed;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.model.DBVolumeTagRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.VolumeTagKey;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.events.EventObjectIdentifier;
import com.ni.eseries.aa.devicemgt.model.events.ObjectGraphChangeEvent;
import com.sleepycat.je.DatabaseException;

import devmgr.api.model.ObjectType;
import devmgr.api.model.VolumeMetadataItem;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;

import javax.annotation.Nonnull;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that keeps volume tags in a local DataManagerV2 database keyed by (systemId,
 * volumeId). It also drops a volume's tags when an object graph change event reports that volume
 * as deleted.
 */
public class DBVolumeTagController {
    private static final Logger LOG = LoggerFactory.getLogger(DBVolumeTagController.class);

    private static DBVolumeTagController ourInstance;

    private Session session;
    private MessageConsumer sdEventConsumer;

    // Reader/writer locks keyed on systemId.
    // This allows concurrency so that different non-SYMbol storage systems' tags can be modified simultaneously.
    private final Striped<ReadWriteLock> mapLock = Striped.lazyWeakReadWriteLock(20);

    /**
     * Synchronized on the class together with init() and close(), so at most one instance is ever
     * built. If the listener fails to start, the instance is still returned, but tags of deleted
     * volumes are then not removed.
     */
    public static synchronized DBVolumeTagController getInstance() {
        if (ourInstance == null) {
            init();
        }
        return ourInstance;
    }

    private DBVolumeTagController() {
    }

    /**
     * Non-transacted and auto-acknowledged, so each message counts as consumed once the handler
     * returns. The session is kept so close() can stop delivery.
     */
    private void initMessageListener() throws JMSException {
        MessageBrokerClient client = MessageBrokerClient.getInstance();
        session = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
        Topic topic = session.createTopic("sd_events");
        sdEventConsumer = session.createConsumer(topic);
        sdEventConsumer.setMessageListener(message -> handleDeviceMessages(message));
    }

    /**
     * Ignores anything that is not an ObjectMessage carrying an ObjectGraphChangeEvent. Every
     * exception, including the rethrown database error, is logged and swallowed here so the
     * listener keeps running.
     */
    private void handleDeviceMessages(Message message) {
        try {
            if (message instanceof ObjectMessage) {
                ObjectMessage objectMessage = (ObjectMessage) message;
                Serializable object = objectMessage.getObject();
                if (object instanceof ObjectGraphChangeEvent) {
                    String systemId = ((ObjectGraphChangeEvent) object).getStorageSystemId();
                    ObjectGraphChangeEvent objectGraphChangeEvent = (ObjectGraphChangeEvent) object;
                    List<EventObjectIdentifier> deletedObjects = objectGraphChangeEvent.getDeletedObjects();

                    // All deletions from one event happen under one write lock and one data
                    // manager, so readers of this system never see a partly cleaned event.
                    ReadWriteLock lock = mapLock.get(systemId);
                    lock.writeLock().lock();
                    try {
                        try (DataManagerV2<VolumeTagKey, DBVolumeTagRecord> dataManager = getDataManager()) {
                            for (EventObjectIdentifier x : deletedObjects) {
                                // Only volume and thin volume IDs can be tag keys; other deleted
                                // object types are skipped.
                                if (x.type == ObjectType.volume || x.type == ObjectType.thinVolume) {
                                    dataManager.deleteRecord(new VolumeTagKey(systemId, x.id));
                                }
                            }
                        } catch (DatabaseException e) {
                            LOG.warn("Error removing old volume tags on objectGraphChangeEvent");
                            throw e;
                        }
                    } finally {
                        lock.writeLock().unlock();
                    }
                }
            }

        } catch (Exception e) {
            LOG.info("Error Processing Volume Tag Manager Events: " + e.getMessage());
        }
    }

    /**
     * Gets the tag list for the specified system and volume.
     *
     * @param systemId the system ID of the storage system on which the volume resides.
     * @param volumeId the volume ID of the volume for which to return tags.
     * @return the list of tags
     */
    @Nonnull
    public List<VolumeMetadataItem> getTags(String systemId, String volumeId) {
        // Concurrent readers of one system share the read lock; writers wait. Systems that hash to
        // the same of the 20 stripes also share a lock.
        ReadWriteLock lock = mapLock.get(systemId);
        lock.readLock().lock();
        try {
            try (DataManagerV2<VolumeTagKey, DBVolumeTagRecord> dataManager = getDataManager()) {
                Optional<DBVolumeTagRecord> data = dataManager.getRecord(new VolumeTagKey(systemId, volumeId));
                if (data.isPresent()) {
                    return data.get().getMetaDataTags();
                }
                LOG.debug("Tags do not exist for systemId={}, volumeID ={}", systemId, volumeId);
            }
        } finally {
            lock.readLock().unlock();
        }
        // A missing record yields an empty list, never null, as @Nonnull promises.
        return Collections.emptyList();
    }

    /**
     * Updates the tag list. If tags already exist for the specified system and volume,
     * they will be overwritten with the new list. Otherwise the new tags will be saved.
     *
     * @param systemId the system ID of the storage system on which the volume resides.
     * @param volumeId the volume ID of the volume for which to save tags.
     * @param tagList the list of tags.
     */
    public void saveTags(String systemId, String volumeId, Collection<VolumeMetadataItem> tagList) {
        // The whole list is written as one record under the write lock; it is not merged with the
        // old list.
        ReadWriteLock lock = mapLock.get(systemId);
        lock.writeLock().lock();
        try {
            try (DataManagerV2<VolumeTagKey, DBVolumeTagRecord> dataManager = getDataManager()) {
                dataManager.putRecord(createVolumeTagRecord(systemId, volumeId, tagList));
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Removes tags. After this method returns, the specified volume will no longer have
     * a tag list saved. If no list exists, nothing happens.
     *
     * @param systemId the system ID of the storage system on which the volume resides.
     * @param id the volume ID of the volume for which to remove tags.
     */
    public void removeTags(String systemId, String id) {
        ReadWriteLock lock = mapLock.get(systemId);
        lock.writeLock().lock();
        try {
            try (DataManagerV2<VolumeTagKey, DBVolumeTagRecord> dataManager = getDataManager()) {
                dataManager.deleteRecord(new VolumeTagKey(systemId, id));
            }
        } finally {
            lock.writeLock().unlock();
        }
    }


    /**
     * Does nothing once the instance exists. If the listener setup throws, the instance stays set
     * without a listener, and later calls never retry.
     */
    public static synchronized void init() {
        try {
            if (ourInstance == null) {
                ourInstance = new DBVolumeTagController();
                ourInstance.initMessageListener();
            }
        } catch (JMSException e) {
            LOG.warn("Error attempting to initialize message listener");
        }
    }

    /**
     * Only the session is closed; ourInstance stays set, so getInstance() keeps returning it and
     * init() will not reopen the listener.
     */
    public static synchronized void close() {
        if (ourInstance != null) {
            try {
                ourInstance.session.close();
            } catch (JMSException e) {
                LOG.warn("Error attempting to close volume tag manager.", e);
            }
        }
    }

    /**
     * Each call builds a new data manager that the caller must close; every caller here uses
     * try-with-resources.
     */
    @MustBeClosed
    private DataManagerV2<VolumeTagKey, DBVolumeTagRecord> getDataManager() {
        return DataManagerV2Factory.getInstance(VolumeTagKey.class, DBVolumeTagRecord.class).build();
    }

    /**
     * Uses the same (systemId, volumeId) key that getTags and removeTags look up.
     */
    private DBVolumeTagRecord createVolumeTagRecord(String systemId, String volumeId, Collection<VolumeMetadataItem> tagList) {
        return new DBVolumeTagRecord(new VolumeTagKey(systemId, volumeId), tagList);
    }
}
