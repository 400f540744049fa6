/*
 * Contract for events tied to one storage system, which is read and written by its id.
 */
package com.ni.eseries.aa.devicemgt.model.events;

public interface StorageDeviceEvent {
    String getStorageSystemId();

    void setStorageSystemId(String storageSystemId);
}
