package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * SasPortDiscoveryErrorHandler represents a sas port discovery error.
 */
public class SasPortDiscoveryErrorHandler extends BaseFailureHandler
{
    //Public methods
    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //The data returned by this method will be serialized for GSON processing into JSON
        return inFailureTypeEntry.getDiscoveryErrorSasPort();
    }

    /**
     * No getExtraData override here, so unlike the other SAS port handlers no ChannelPort is
     * looked up. Whatever the base class returns applies.
     */
    @Override public ObjectType getObjectType()
    {
        return ObjectType.sasPort;
    }

    @Override  public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Each DiscoveryErrorSasPort object has a reference to a ChannelPort
        return inFailureTypeEntry.getDiscoveryErrorSasPort().getChannelPortRef();
    }
}
