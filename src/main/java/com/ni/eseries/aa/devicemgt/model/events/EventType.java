package com.ni.eseries.aa.devicemgt.model.events;

/**
 * Enum for the type of event that happens.
 *
 * The event type allows consumers to discriminate between events.
 */
public enum EventType {
    /**
     * Each Event subclass returns one of these from getEventType. Event's API model uses eventType
     * as its discriminator, so these names are what clients see.
     */
    objectGraphChangeEvent,
    passwordStatusEvent,
    storageSystemStatusEvent,
    storageSystemMDChangeEvent,
    folderEvent,
    metadataTagEvent,
    softwareDownloadEvent,
    softwareReloadEvent,
    asupConfigChangeEvent,
    iomConfigChangeEvent,
    alertConfigChangeEvent,
    firmwareDownloadEvent,
    criticalMelChangeEvent,
    statisticsCollectionEvent,
    melClearEvent,
    workload,
    ldapConfigChangeEvent,
    symbolPortChangeEvent,
    keyStoreChangeEvent,
    trustStoreChangeEvent,
    untrustedCertificateChangeEvent,
    trustedCertificateChangeEvent,
    externalCertChangeEvent,
    sslReloadCompleteEvent,
    sessionTimeoutChangeEvent,
    samlConfigChangeEvent,
    batchSystemChangeEvent, /* For batching multiple systems*/
    sysReplicationChangeEvent,
    cfwBatchUpgradeStartEvent,
    cfwBatchUpgradeCompleteEvent,
    cfwVersionChangeEvent
}
