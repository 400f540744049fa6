package com.ni.eseries.aa.devicemgt.eventmgr;

import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.HardwareManagementService;
import com.ni.eseries.aa.devicemgt.HostManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerConfigOptions;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.devicemgt.model.Folder;
import com.ni.eseries.aa.devicemgt.model.MetadataTag;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.devicemgt.model.events.BatchSystemChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.CFWBatchUpgradeChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.CFWVersionChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.CriticalMelChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.Event;
import com.ni.eseries.aa.devicemgt.model.events.EventObjectIdentifier;
import com.ni.eseries.aa.devicemgt.model.events.ExternalCertChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.FolderEvent;
import com.ni.eseries.aa.devicemgt.model.events.KeystoreChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.LdapConfigurationChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.MelClearEvent;
import com.ni.eseries.aa.devicemgt.model.events.MetadataChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.ObjectChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.ObjectGraphChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.PasswordStatusEvent;
import com.ni.eseries.aa.devicemgt.model.events.SamlConfigurationChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.SessionTimeoutChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.SslReloadCompleteEvent;
import com.ni.eseries.aa.devicemgt.model.events.StatsCollectionEvent;
import com.ni.eseries.aa.devicemgt.model.events.StorageDeviceEvent;
import com.ni.eseries.aa.devicemgt.model.events.StorageDeviceStatusEvent;
import com.ni.eseries.aa.devicemgt.model.events.SymbolPortChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.SysReplicationSystemChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.TagEvent;
import com.ni.eseries.aa.devicemgt.model.events.TrustedCertificateChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.TruststoreChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.UntrustedCertificateChangeEvent;
import com.ni.eseries.aa.devicemgt.model.statistics.StatisticsCollectionType;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.restapi.beansgen.JobState;

import devmgr.api.model.HostInterfacePort;
import devmgr.api.model.ObjectType;
import devmgr.api.symbol.ApplicationAwarenessBundle;
import devmgr.api.symbol.CertificateRevocationSettings;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.SNMPAgentBundle;
import devmgr.api.symbol.SecuritySettings;
import devmgr.api.symbol.StagedFirmware;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates different types of events and publish the event on the message bus.
 * <p>Accepts two objects, of same type, the before and after objects. And
 * figures out the changes. Each of attribute in the object is compared using
 * reflection and DeepCompare. </p>
 *
 */
public class EventGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(EventGenerator.class);
    // Time to live of event, before it expires on MQ
    private static final long TTL = 600000; // in ms
    /**
     * Static and starting at 1, so numbering restarts whenever the class is loaded again.
     */
    private static AtomicLong eventSeqNumber = new AtomicLong(1);

    /**
     * @return Last known event sequence number, which is the last one that was
     *  given out to a consumer of event.
     */
    public static long getLastKnownEventSequence() {
        // The counter holds the next number to hand out, so one less is the last one given, and 0
        // before any call. Example: after 1, 2 and 3 were handed out, the counter is 4 and this
        // returns 3.
        return eventSeqNumber.get() - 1;
    }

    /**
     * @return A new event sequence number. Should only be called when we make
     * the call to publish it for the consumers of the event.
     */
    public static long generateEventSequenceNum() {
        // Returns the current value and then increments it atomically, so numbers start at 1 and
        // no two threads get the same one.
        return eventSeqNumber.getAndIncrement();
    }

    private static AtomicLong globalEventCount = new AtomicLong(1);

    public static long getLastKnownGlobalEventCount() {
        // Same scheme as the sequence number: 0 until the first count is generated.
        return globalEventCount.get() - 1;
    }

    public static long generateGlobalEventCount() {
        // Independent of eventSeqNumber; the two counters advance separately.
        return globalEventCount.getAndIncrement();
    }
    /**
     * Generate events that involve metadata tag changes.
     * @param old - old list of tags, from which the new list is generated. This can be null.
     * @param current - new list of tags to be compared with old list. This can be null.
     */
    public static void generateMetadataTagEvent(List<MetadataTag> old, List<MetadataTag> current){

    	// A null list is treated as empty, so going from null to a non-empty list reports every
    	// tag as added.
    	MetadataTag []oldTags = old != null ? old.toArray(new MetadataTag[old.size()]) : new MetadataTag[0];
    	MetadataTag []newTags = current  != null ? current.toArray(new MetadataTag[current.size()]) : new MetadataTag[0];

    	TagEvent evt = new TagEvent();
        evt.setTimestamp(new Date());
    	try {
			generateEvents(evt, oldTags, newTags, ObjectType.metadataTag);
		} catch (Exception e) {
			// Reflection errors are logged, and whatever was collected before the failure is still
			// published below.
			LOG.info("Error generating events", e);
		}

    	// Publish the event if anything changed
    	if (evt.getAddedObjects().size() > 0 ||
    			evt.getDeletedObjects().size() > 0 ||
				evt.getModifiedObjects().size() > 0){

    		postEvent(evt, null);
    	}
    }

    /**
     * Generate event when a new device is discovered and added to storage services application.
     * @param newDevice - the newly discovered device.
     */
    public static void generateNewDeviceStatusEvent(StorageDevice newDevice) {
        if (newDevice == null) {
            return;
        }

        StorageDeviceStatusEvent evt = new StorageDeviceStatusEvent();
        evt.setStorageSystemId(newDevice.getId());
        evt.setTimestamp(new Date());
        evt.setCurrentStatus(StorageSystemStatus.newDevice);
        // A new device is always reported as moving from neverContacted to newDevice.
        evt.setPreviousStatus(StorageSystemStatus.neverContacted);
        evt.setSystemWWN(newDevice.getWWN());
        postEvent(evt, newDevice.getId());
    }

    /**
     * If the status of array has changed, generate an event.
     * @param storageSystemId The array ID for the associated StorageDevice.
     * @param old The old (last) status
     * @param current The current status
     * @param wwn The storage system's world wide number. Can be null.
     */
    public static void generateStorageDeviceStatusEvent(String storageSystemId, StorageSystemStatus old, StorageSystemStatus current, String wwn) {
        // A null on either side gives no event; only a real change of status is reported.
        if (old == null || current == null) {
            return;
        }

        if (old.equals(current)) {
            return; // No event
        }

        StorageDeviceStatusEvent evt = new StorageDeviceStatusEvent();
        evt.setStorageSystemId(storageSystemId);
        evt.setTimestamp(new Date());
        evt.setCurrentStatus(current);
        evt.setPreviousStatus(old);
        evt.setSystemWWN(wwn);
        postEvent(evt, storageSystemId);
    }

    /**
     * If there is any difference in the last CriticalMel, generate an event.
     * @param storageSystemId The array ID for the associated StorageDevice.
     * @param wwn The storage device's world wide name
     * @param asupEnabled true if ASUP has been enabled on the Santricity system.
     * @param previousCriticalMel The last or previous value of the critical mel
     * @param currentCriticalMel The current critical mel
     */
    public static void generateCriticalMelChangeEvent(String storageSystemId,
            String wwn,
            Boolean asupEnabled,
            Long previousCriticalMel,
            Long currentCriticalMel) {
        // A null on either side gives no event. Equal values also give none, whatever the ASUP
        // state.
        if (previousCriticalMel == null || currentCriticalMel == null) {
            return;
        }

        if (previousCriticalMel.equals(currentCriticalMel)) {
            return; // No event
        }

        CriticalMelChangeEvent evt = new CriticalMelChangeEvent();
        evt.setStorageSystemId(storageSystemId);
        evt.setTimestamp(new Date());
        evt.setLastCriticalMEL(previousCriticalMel);
        evt.setCurrentCriticalMEL(currentCriticalMel);
        evt.setSystemWWN(wwn);
        evt.setCurrentASUPEnabledState(asupEnabled);
        postEvent(evt, storageSystemId);
    }

    public static void generateStatsCollectionEvent(String storageSystemId,
            String wwn, StatisticsCollectionType collectionType,
            Long previousCollectionTime, Long currentCollectionTime) {
        // A null on either side gives no event. An unchanged collection time means no new
        // collection is reported.
        if (previousCollectionTime == null || currentCollectionTime == null) {
            return;
        }

        if (previousCollectionTime.equals(currentCollectionTime)) {
            return; // No event
        }

        StatsCollectionEvent evt = new StatsCollectionEvent();
        evt.setStorageSystemId(storageSystemId);
        evt.setTimestamp(new Date());
        evt.setLastCollectionTime(previousCollectionTime);
        evt.setCurrentCollectionTime(currentCollectionTime);
        evt.setCollectionType(collectionType);
        postEvent(evt, storageSystemId);

    }

    public static void generatePasswordStatusEvent(String storageSystemId, PasswordStatus old,
            PasswordStatus current) {
        // A null on either side gives no event, and equal statuses give none.
        if (old == null || current == null) {
            return;
        }

        if (old.equals(current)) {
            return; // No event
        }

        PasswordStatusEvent evt = new PasswordStatusEvent();
        evt.setStorageSystemId(storageSystemId);
        evt.setCurrentStatus(current);
        evt.setPreviousStatus(old);
        evt.setTimestamp(new Date());
        postEvent(evt, storageSystemId);
    }

    @SuppressFBWarnings("NP_NULL_ON_SOME_PATH")
    public static void generateFolderEvent(@Nullable Folder old, @Nullable Folder current) {
        if (old == null && current == null) {
            return;
        }

        FolderEvent evt = new FolderEvent();
        EventObjectIdentifier identifier = new EventObjectIdentifier();
        identifier.type = ObjectType.folder;

        // By the last branch both folders are non-null, because the earlier branches take every
        // null case. Equal folders leave the event empty, and nothing is posted.
        if (old == null && current != null) {
            // folder added
            identifier.id = current.getFolderId();
            identifier.userFriendlyId = current.getName();
            evt.addAddedObject(identifier);
        } else if (old != null && current == null) {
            // folder deleted
            identifier.id = old.getFolderId();
            identifier.userFriendlyId = old.getName();
            evt.addDeletedObject(identifier);
        } else if (!old.equals(current)) {
            // folder modified
            identifier.id = current.getFolderId();
            identifier.userFriendlyId = current.getName();
            evt.addModifiedObject(identifier);
        }
        evt.setTimestamp(new Date());

        // Publish the event if anything changed
        if (evt.getAddedObjects().size() > 0 ||
                evt.getDeletedObjects().size() > 0 ||
                evt.getModifiedObjects().size() > 0){

            postEvent(evt, null);
        }
    }

    /**
     * Generate an event of the changes in metadata.
     * @param id The array ID for the associated StorageDevice.
     * @param old
     * @param current
     */
    public static void generateStorageSystemMDEvent(String id, ArrayMetaData old, ArrayMetaData current){
    	// Unlike the object graph events, this is posted only when something was added, deleted or
    	// modified.
    	MetadataChangeEvent evt = new MetadataChangeEvent();
    	evt.setStorageSystemId(id);
        evt.setTimestamp(new Date());
        try {
            findMetadataChanges(evt, old, current);
        } catch (Exception e) {
            LOG.info("Error generating events", e);
        }

        // Publish the event if anything changed
        if (evt.getAddedObjects().size() > 0 ||
                evt.getDeletedObjects().size() > 0 ||
                evt.getModifiedObjects().size() > 0){

            postEvent(evt, id);
        }
    }

    /**
     * Generate events for certain objects in the object graph.
     * The following logic is employed in the code:
     * - Is the object part of the old object graph or new object graph?
     * - Is the object present in only one or both object graph?
     * - Has the object changed between the two object graphs?
     * Checked exceptions during comparison are logged and the event is still
     * posted; unchecked ones are rethrown.
     * @param old The old object graph
     * @param current The current object graph
     */
    @SuppressFBWarnings(value = { "REC_CATCH_EXCEPTION" },
            justification = "01/10/17:Intentional")
    public static void generateOGEvents(String objectId, ObjectBundle old, ObjectBundle current) {
        if (old == null || current == null) {
            return;
        }

        // Equal config generations mean no object is compared and no event is posted.
        if (current.getConfigGeneration() == old.getConfigGeneration()) {
            return; // no config changes
        }

        ObjectGraphChangeEvent evt = new ObjectGraphChangeEvent();
        evt.setStorageSystemId(objectId);
        evt.setCurrentConfigGen(current.getConfigGeneration());
        evt.setPreviousConfigGen(old.getConfigGeneration());
        // The WWN is read from the old bundle. old.getSa() and its nested data must be non-null,
        // or this throws before the try below and nothing is posted.
        evt.setSystemWWN(old.getSa().getSaData().getSaId().getWorldWideName());
        evt.setTimestamp(new Date());

        try {
            generateEvents(evt, old.getVolume(), current.getVolume(), ObjectType.volume);
            generateEvents(evt, old.getHighLevelVolBundle().getThinVolume(), current.getHighLevelVolBundle().getThinVolume(), ObjectType.thinVolume);
            generateEvents(evt, old.getStoragePoolBundle().getLunMapping(), current.getStoragePoolBundle().getLunMapping(), ObjectType.lunMapping);
            generateEvents(evt, old.getVolumeGroup(), current.getVolumeGroup(), ObjectType.pool);
            generateEvents(evt, old.getStoragePoolBundle().getHost(), current.getStoragePoolBundle().getHost(), ObjectType.host);
            generateEvents(evt, old.getStoragePoolBundle().getCluster(), current.getStoragePoolBundle().getCluster(), ObjectType.hostGroup);
            generateEvents(evt, old.getHighLevelVolBundle().getPit(), current.getHighLevelVolBundle().getPit(), ObjectType.snapshot);
            generateEvents(evt, old.getHighLevelVolBundle().getSnapshotVol(), current.getHighLevelVolBundle().getSnapshotVol(), ObjectType.legacySnapshot);
            generateEvents(evt, old.getHighLevelVolBundle().getPitView(), current.getHighLevelVolBundle().getPitView(), ObjectType.pitView);
            generateEvents(evt, old.getHighLevelVolBundle().getPitGroup(), current.getHighLevelVolBundle().getPitGroup(), ObjectType.snapshotGroup);
            generateEvents(evt, old.getDrive(), current.getDrive(), ObjectType.drive);
            generateEvents(evt, old.getHighLevelVolBundle().getVolumeCopy(), current.getHighLevelVolBundle().getVolumeCopy(), ObjectType.volumeCopy);
            generateEvents(evt, old.getHighLevelVolBundle().getAsyncMirrorGroup(), current.getHighLevelVolBundle().getAsyncMirrorGroup(), ObjectType.asyncMirrorGroup);
            generateEvents(evt, old.getHighLevelVolBundle().getAsyncMirrorGroupIncompleteMember(), current.getHighLevelVolBundle().getAsyncMirrorGroupIncompleteMember(), ObjectType.asyncMirrorGroupIncompleteMember);
            generateEvents(evt, old.getHighLevelVolBundle().getAsyncMirrorGroupMember(), current.getHighLevelVolBundle().getAsyncMirrorGroupMember(), ObjectType.asyncMirrorGroupMember);
            generateEvents(evt, old.getSchedule(), current.getSchedule(), ObjectType.snapshotSchedule);
            generateEvents(evt, old.getHighLevelVolBundle().getPitConsistencyGroup(), current.getHighLevelVolBundle().getPitConsistencyGroup(), ObjectType.consistencyGroup);
            generateEvents(evt, old.getHighLevelVolBundle().getPitConsistencyGroupView(), current.getHighLevelVolBundle().getPitConsistencyGroupView(), ObjectType.consistencyGroupView);
            generateEvents(evt, old.getHighLevelVolBundle().getMirrorVol(), current.getHighLevelVolBundle().getMirrorVol(), ObjectType.mirrorVolume);
            // The no-argument toArray gives Object[], so T is Object for this call.
            generateEvents(evt, HostManagementService.getHostPortTypes(old).toArray(), HostManagementService.getHostPortTypes(current).toArray(), ObjectType.hostType);
            generateEvents(evt, old.getFlashCacheBundle().getFlashCache(), current.getFlashCacheBundle().getFlashCache(), ObjectType.flashCache);
            // Single objects are wrapped in one-element arrays so the generic array diff can
            // compare them.
            SNMPAgentBundle[] oldSnmpBundle = { old.getSnmpBundle() };
            SNMPAgentBundle[] currentSnmpBundle = { current.getSnmpBundle() };
            generateEvents(evt, oldSnmpBundle, currentSnmpBundle, ObjectType.snmpAgentBundle);
            // Check for staged firmware events
            StagedFirmware[] oldStagedFirmware = { old.getSa().getStagedFirmware() };
            StagedFirmware[] currentStagedFirmware = { current.getSa().getStagedFirmware() };
            generateEvents(evt, oldStagedFirmware, currentStagedFirmware, ObjectType.stagedFirmware);
            // Check for cfw changes
            // Any change in CFW generate an CFW change event too
            if (CFWVersionChangeEvent.didVersionsChange(old, current)) {
                CFWVersionChangeEvent versionEvent = new CFWVersionChangeEvent();
                versionEvent.setStorageSystemId(objectId);
                versionEvent.setCurrentStagedFirmware(currentStagedFirmware);
                versionEvent.setCurrentVersionDescriptors(
                        CommonFunctions.getSaCodeVersionsFromObjectBundle(current));
                versionEvent.setTimestamp(new Date());
                postEvent(versionEvent, objectId);
            }
            // Check for workload changes.
            ApplicationAwarenessBundle oldAppBundle = old.getApplicationAwarenessBundle();
            ApplicationAwarenessBundle currentAppBundle = current.getApplicationAwarenessBundle();
            // Workloads are compared only when both bundles exist. A bundle appearing or vanishing
            // produces no workload entries.
            if (oldAppBundle != null && currentAppBundle != null) {
                generateEvents(evt, oldAppBundle.getWorkload(), currentAppBundle.getWorkload(), ObjectType.workload);
            }

            // Detect changes in array host ports
            List<HostInterfacePort> oldHostPorts = HardwareManagementService.getHostPorts(old);
            List<HostInterfacePort> currentHostPorts = HardwareManagementService.getHostPorts(current);
            generateEvents(evt, oldHostPorts.toArray(new HostInterfacePort[oldHostPorts.size()]),
                    currentHostPorts.toArray(new HostInterfacePort[currentHostPorts.size()]), ObjectType.hostPort);

            generateEvents(evt, old.getTray(), current.getTray(), ObjectType.tray);
            generateEvents(evt, old.getController(), current.getController(), ObjectType.controller);
            generateEvents(evt, old.getComponentBundle().getEsm(), current.getComponentBundle().getEsm(), ObjectType.esm);
            generateEvents(evt, old.getComponentBundle().getDrawer(), current.getComponentBundle().getDrawer(), ObjectType.drawer);
            generateEvents(evt, old.getComponentBundle().getPowerSupply(), current.getComponentBundle().getPowerSupply(), ObjectType.powerSupply);
            generateEvents(evt, old.getComponentBundle().getFan(), current.getComponentBundle().getFan(), ObjectType.fan);
            generateEvents(evt, old.getComponentBundle().getBattery(), current.getComponentBundle().getBattery(), ObjectType.battery);
            generateEvents(evt, old.getComponentBundle().getHostBoard(), current.getComponentBundle().getHostBoard(), ObjectType.hostBoard);
            generateEvents(evt, old.getComponentBundle().getCacheBackupDevice(), current.getComponentBundle().getCacheBackupDevice(), ObjectType.cacheBackupDevice);
            // Sfp changes, we need to detect these changes because we present the SFP information that describes the host channels of the array.
            generateEvents(evt, old.getComponentBundle().getSfp(), current.getComponentBundle().getSfp(), ObjectType.sfp);
            generateEvents(evt, old.getComponentBundle().getSupportCRU(), current.getComponentBundle().getSupportCRU(), ObjectType.supportCRU);
            generateEvents(evt, old.getComponentBundle().getThermalSensor(), current.getComponentBundle().getThermalSensor(), ObjectType.thermalSensor);
            generateEvents(evt, old.getComponentBundle().getSasExpander(), current.getComponentBundle().getSasExpander(), ObjectType.sasExpander);
            generateEvents(evt, old.getSa().getChannelPortLocations(), current.getSa().getChannelPortLocations(), ObjectType.channelPort);

            // Check for changes in EKMS cert revocations
            SecuritySettings oldSecuritySettings = old.getSa().getSecuritySettings();
            SecuritySettings currentSecuritySettings = current.getSa().getSecuritySettings();
            // Revocation settings are compared only when both sides have security settings. If one
            // side lacks them, no entry is produced.
            if (oldSecuritySettings != null && currentSecuritySettings != null) {
                CertificateRevocationSettings[] oldEkmsCertRevocSettings = {oldSecuritySettings.getCertificateRevocationSettings() };
                CertificateRevocationSettings[] currentEkmsCertRevocSettings = {currentSecuritySettings.getCertificateRevocationSettings() };
                generateEvents(evt, oldEkmsCertRevocSettings, currentEkmsCertRevocSettings, ObjectType.ekmsCertRevocatSettings);
            }
        } catch (Exception e) {
            LOG.info("Error generating events", e);
            // Only RuntimeException and Error are rethrown, and then the event below is not
            // posted. Checked reflection failures fall through and post whatever was gathered
            // before the failure.
            Throwables.propagateIfPossible(e);
        }

        // The event is posted even when no comparison found a difference, as long as the config
        // generation changed.
        postEvent(evt, objectId);
    }

    public static void generateMelClearEvent(String systemId) {
        MelClearEvent event = new MelClearEvent();
        postEvent(event, systemId);
    }

    public static void generateSamlConfigChangeEvent(String systemId) {
        SamlConfigurationChangeEvent event = new SamlConfigurationChangeEvent(systemId);
        postEvent(event, systemId);
    }

    public static void generateLdapConfigChangeEvent(String systemId) {
        LdapConfigurationChangeEvent event = new LdapConfigurationChangeEvent(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a Symbol Port configuration change event.
     */
    public static void generateSymbolPortChangeEvent(String systemId) {
        SymbolPortChangeEvent event = new SymbolPortChangeEvent(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a ExternalCertChange event.
     */
    public static void generateExternalCertChangeEvent(String systemId) {
        ExternalCertChangeEvent event = new ExternalCertChangeEvent();
        event.setStorageSystemId(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a KeystoreChange event.
     */
    public static void generateKeystoreChangeEvent(String systemId) {
        KeystoreChangeEvent event = new KeystoreChangeEvent();
        event.setStorageSystemId(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a TruststoreChange event.
     */
    public static void generateTruststoreChangeEvent(String systemId) {
        TruststoreChangeEvent event = new TruststoreChangeEvent();
        event.setStorageSystemId(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a UntrustedCertificateChange event.
     */
    public static void generateUntrustedCertificateChangeEvent(String systemId) {
        UntrustedCertificateChangeEvent event = new UntrustedCertificateChangeEvent();
        event.setStorageSystemId(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a TrustedCertificateChange event.
     */
    public static void generateTrustedCertificateChangeEvent(String systemId) {
        TrustedCertificateChangeEvent event = new TrustedCertificateChangeEvent();
        event.setStorageSystemId(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a SslReloadComplete event.
     */
    public static void generateSslReloadCompleteEvent(String systemId) {
        SslReloadCompleteEvent event = new SslReloadCompleteEvent();
        event.setStorageSystemId(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a SessionTimeoutChange event.
     */
    public static void generateSessionTimeoutChangeEvent(String systemId) {
        SessionTimeoutChangeEvent event = new SessionTimeoutChangeEvent();
        event.setStorageSystemId(systemId);
        postEvent(event, systemId);
    }

    /**
     * Generates a batch event.
     */
    public static void generateBatchEvent(String batchName, Long batchId, JobState status) {
        BatchSystemChangeEvent event = new BatchSystemChangeEvent();
        event.setBatchId(batchId);
        event.setBatchName(batchName);
        event.setBatchState(status);
        postEvent(event, null);
    }

    /**
     * Generates a System Replication event.
     */
    public static void generateSystemReplicationEvent(SysReplicationSystemChangeEvent event) {
        postEvent(event, null);
    }

    /**
     * Generates a CFW batch update event.
     */
    public static void generateCfwBatchUpdateEvent(CFWBatchUpgradeChangeEvent event) {
        postEvent(event, null);
    }

    /**
     * Publish an event on the broker, to be consumed by other apps and users.
     * Errors while publishing are logged and not rethrown.
     *
     * @param evt
     *            The event to publish.
     * @param systemId
     *            Storage system id set as a message property on storage
     *            device events. Can be null.
     */
    public static void postEvent(Event evt, String systemId) {
        // When the broker is disabled, every event is dropped silently.
        if(DeviceManagerConfigOptions.isEventBrokerDisabled()) {
            return;
        }
        Session session = null;
        MessageProducer producer = null;

        try {
            MessageBrokerClient broker = MessageBrokerClient.getInstance();
            Connection connection = broker.getConnection();

            // A new non-transacted session is opened for each event and closed in finally. The
            // shared connection from MessageBrokerClient is left open.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            ObjectMessage msg = session.createObjectMessage();
            Topic topic;

            if (evt instanceof StorageDeviceEvent) {
                // Only StorageDeviceEvent types go to sd_events and can carry the systemId
                // property. All other events go to events, and their systemId argument is ignored.
                topic = session.createTopic("sd_events");

                // If this message is sent for a specific StorageDevice ID,
                // then that is set on the message. This allows the messages
                // to be filtered. Some messages are
                // not specific to a Device ID.
                if (systemId != null) {
                    msg.setStringProperty("systemId", systemId);
                }
            } else {
                topic = session.createTopic("events");
            }
            producer = session.createProducer(topic);
            // TTL is 600000 ms, so a message not delivered within 10 minutes expires.
            producer.setTimeToLive(TTL);

            // topic.toString() is provider-defined and may not equal the getTopicName() value used
            // in the log below.
            msg.setStringProperty("topic", topic.toString());
            msg.setStringProperty("event-type", evt.getEventType().toString());

            // Set an attribute if a Storage device is involved
            if (evt instanceof StorageDeviceStatusEvent) {
                StorageDeviceStatusEvent sdse = (StorageDeviceStatusEvent)evt;
                // getCurrentStatus must be non-null. Otherwise the NullPointerException is caught
                // below and the event is not sent.
                msg.setStringProperty("currentStatus", sdse.getCurrentStatus().toString());
            }

            msg.setObject(evt);
            LOG.trace("Publishing message type: {}, topic: {}, msgID: {}",
                    evt.getEventType(), topic.getTopicName(), evt.getEventNumber());
            producer.send(msg);
        } catch (Exception e) {
            // Any failure, including getting the broker or connection, is logged at info and not
            // rethrown, so callers cannot tell whether an event was sent.
            LOG.info("Error Posting events", e);
        } finally {
            try {
                // The producer is closed before its session. Close errors are ignored so that both
                // closes are still attempted.
                if (producer != null) producer.close();
            } catch (JMSException e) { }
            try {
                if (session != null) session.close();
            } catch (JMSException e) { }
        }
    }

    private static final String ARRAY_NAME_FIELD = "arrayName";
    private static final String PASSWORD_SET_FIELD = "isPasswordSet";

    /**
     * Adds tag, management URL and storage system changes between two metadata snapshots to event
     * and returns it.
     */
    public static ObjectChangeEvent findMetadataChanges(ObjectChangeEvent event, ArrayMetaData old, ArrayMetaData current) {
        // old, current, their tag maps and their URL lists must all be non-null; none of them is
        // checked.
        Map<String, List<String> > oldTags = old.getMetaTags();
        Map<String, List<String> > newTags = current.getMetaTags();

        for(Entry<String, List<String> > entry : oldTags.entrySet()) {
            String k = entry.getKey();
            EventObjectIdentifier identifier = new EventObjectIdentifier(ObjectType.metadataTag, k);
            if (!newTags.containsKey(k)) {
                event.addDeletedObject(identifier);
            } else {
                List<String> oldValues = entry.getValue();
                List<String> newValues = newTags.get(k);
                // Going from a null list to a non-null one, or a longer new list, is a
                // modification decided without sorting.
                if ((oldValues == null && newValues != null) || (oldValues != null && newValues != null && oldValues.size() < newValues.size())) {
                    event.addModifiedObject(identifier);
                } else if (oldValues != null && newValues != null) {
                    // Sorting makes the comparison ignore order; for example, [b, a] and [a, b]
                    // are equal. It sorts the lists held in these maps in place, so holders of
                    // those lists see them reordered.
                    Collections.sort(oldValues);
                    Collections.sort(newValues);
                    if(!oldValues.equals(newValues)) {
                        event.addModifiedObject(identifier);
                    }
                }
            }
        }

        for(String k : newTags.keySet()) {
            EventObjectIdentifier identifier = new EventObjectIdentifier(ObjectType.metadataTag, k);
            if(!oldTags.containsKey(k)) {
                event.addAddedObject(identifier);
            }
        }

        List<String> newUrls = current.getUrls();
        List<String> oldUrls = old.getUrls();
        // Lists that differ only in order or in repeated entries fail equals but add no entries,
        // since each side is checked with contains.
        if (!oldUrls.equals(newUrls)) {
            for(String url : newUrls) {
                if (!oldUrls.contains(url)) {
                    // Url added
                    event.addAddedObject(new EventObjectIdentifier(ObjectType.managementUrl, url));
                }
            }

            for(String url : oldUrls) {
                if (!newUrls.contains(url)) {
                    // Url deleted
                    event.addDeletedObject(new EventObjectIdentifier(ObjectType.managementUrl, url));
                }
            }
        }

        List<String> modifiedFields = new ArrayList<>();
        // A name going from null to a value, or from a value to anything different including null,
        // counts as a change.
        if ( (old.getArrayName() == null && current.getArrayName() != null) ||
                (old.getArrayName() != null && !old.getArrayName().equals(current.getArrayName()))) {
            String modifiedField = ARRAY_NAME_FIELD;
            modifiedFields.add(modifiedField);
        }

        boolean oldPasswordEmpty = old.getPasswd() == null || old.getPasswd().isEmpty();
        boolean newPasswordEmpty = current.getPasswd() == null || current.getPasswd().isEmpty();
        // Only whether a password is set is compared, so changing one non-empty password to
        // another is not reported.
        if( oldPasswordEmpty != newPasswordEmpty) {
            String modifiedField = PASSWORD_SET_FIELD;
            modifiedFields.add(modifiedField);
        }

        if(modifiedFields.size() > 0) {
            String systemId = current.getId();
            // The identifier takes the current name, which is null when the name was cleared.
            EventObjectIdentifier eoi = new EventObjectIdentifier(current.getArrayName(),
                    ObjectType.storageSystem,
                    systemId,
                    modifiedFields);
            event.addModifiedObject(eoi);
        }

        return event;
    }

    /**
     * Diffs two arrays of one object type by id and adds identifiers for added, modified and
     * deleted objects to events, which is also returned. The id and name methods come from
     * EventConfig for each runtime class.
     */
    public static <T> ObjectChangeEvent generateEvents(ObjectChangeEvent events,
            T []old,
            T []current,
            ObjectType type) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // A null array on either side yields nothing at all. An empty array is different: every
        // object on the other side is reported as added or deleted.
        if (old == null || current == null) {
            return events; // do nothing
        }

        Class cls = null;
        Method idMethod = null;
        Method nameMethod = null;

        // Index the old objects by their id
        Map<String, T> map =
                old.length > 0 ? Maps.newHashMapWithExpectedSize(old.length) :  // should be enough buckets to reduce hashtable bucket collisions.
                    Collections.emptyMap();
        // The shared empty map is used only when old is empty, and then this loop never runs. An
        // element put into it would throw UnsupportedOperationException.
        for(T x : old) {
            // Elements must be non-null, because getClass is called on each one. The config is
            // looked up per element, so an Object[], such as the host port types, still uses each
            // element's own class.
            cls = x.getClass();
            EventConfig.EventConfigInfo info = EventConfig.getInstance().getInfo(cls);
            if (info.idMethodName != null) {
                idMethod = cls.getMethod(info.idMethodName);
            } else {
                idMethod = null;
            }

            String id = "";
            if (idMethod != null) {
                // The configured id method must return a String, or this cast throws
                // ClassCastException.
                id = (String) idMethod.invoke(x);
            } else {
                // With no id method configured, every object of the class gets the same id. This
                // is how the one-element wrappers for SNMP, staged firmware and revocation
                // settings are matched to each other.
                id = cls.toString();
            }

            // A later old object with an id already seen replaces the earlier one, so duplicate
            // ids in old collapse to the last entry.
            map.put(id, x);
        }

        for(T x : current) {
            cls = x.getClass();
            EventConfig.EventConfigInfo info = EventConfig.getInstance().getInfo(cls);
            if (info.idMethodName != null) {
                idMethod = cls.getMethod(info.idMethodName);
            } else {
                idMethod = null;
            }

            if (info.nameMethod != null) {
                nameMethod = cls.getMethod(info.nameMethod);
            } else {
                nameMethod = null;
            }

            String id = "";
            if (idMethod != null) {
                id = (String) idMethod.invoke(x);
            } else {
                id = cls.toString();
            }

            Object name = "n/a";
            if (nameMethod != null) {
                name = nameMethod.invoke(x);
            }


            List<String> modifiedFields = new ArrayList<>();
            // A name method returning null leaves a null name here. Deleted objects below keep
            // "n/a" in that case.
            String stringifiedName = (name != null)? name.toString() : null;
            EventObjectIdentifier eoi = new EventObjectIdentifier(stringifiedName,
                    type,
                    id,
                    modifiedFields);

            T oldOne = map.get(id);
            if (oldOne != null) {
                // check if this object is the same
                boolean b = DeepCompare.compare(oldOne, x, modifiedFields);
                if (!b) {
                    // The configurations for this id are different
                    events.addModifiedObject(eoi);
                }

                // After the match is removed, a second current object with the same id finds
                // nothing and is reported as added.
                map.remove(id);  // the entries left in the map afterwards are the deleted objects
            } else {
                // New addition to the array
                events.addAddedObject(eoi);
            }
        }

        // Now, go through the map to find deleted objects
        Set< Entry<String, T> > entries = map.entrySet();
        for (Entry<String, T> x : entries) {
            // Get the user-friendly name as well. We can use this for a delete before
            // it's too late, i.e. before we lose the ability to map ID to its user-friendly name.
            cls = x.getValue().getClass();

            EventConfig.EventConfigInfo info = EventConfig.getInstance().getInfo(cls);
            if (info.nameMethod != null) {
                nameMethod = cls.getMethod(info.nameMethod);
            } else {
                nameMethod = null;
            }

            String name = "n/a";
            if (nameMethod != null) {
                Object ob = nameMethod.invoke(x.getValue());
                if (ob != null) {
                    name = ob.toString();
                }
            }

            EventObjectIdentifier eoi = new EventObjectIdentifier(name, type, x.getKey());
            events.addDeletedObject(eoi);
        }

        return events;
    }
}
