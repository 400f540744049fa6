package com.ni.eseries.aa.devicemgt.failures;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.restapi.servants.StorageSystemImpl;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Default handler, which reports a failure against the whole storage system. Subclasses override
 * these methods for failures tied to one component.
 */
public class BaseFailureHandler {

    protected ObjectType objectType = ObjectType.storageSystem;


    /**
     * Object type is storageSystem unless a subclass sets this field or overrides this method.
     */
    public ObjectType getObjectType() {
        return objectType;
    }

    /**
     * By default the failure is keyed by the device id. The entry is ignored.
     */
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) { return device.getId(); }

    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        // By default the data is the full storage-system response built from the device.
        return StorageSystemImpl.mkStorageSystemResp(device);
    }

    /**
     * By default no extra data is attached to the failure.
     */
    public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {return null ; }
    /**
     *
     * @param extra String
     * @return Serializable Test data or null if there is not test data for this failure type
     */
    public Serializable getTestData(String extra) {return null;}
}
