package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.ChannelPort;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * SasPortMiswiredHandler represents a mis-wired SAS port.
 */
public class SasPortMiswiredHandler extends BaseFailureHandler
{
    //Public methods
    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //The data returned by this method will be serialized for GSON processing into JSON
        return inFailureTypeEntry.getMiswiredSasPort();
    }

    /**
     * getData returns the raw miswire entry. This returns the graph's ChannelPort with the same
     * channel port reference.
     */
    @Override public Serializable getExtraData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Search the graph for the port that is miswired
        ChannelPort retChannelPort = null;

        try
        {
            // A missing graph, storage array or port location array is rethrown to the caller as a
            // NullPointerException.
            for(ChannelPort port : inStorageDevice.getGraph().getSa().getChannelPortLocations())
            {
                // The port's reference is the receiver, so a port with a null reference throws.
                // The first matching port is returned.
                if (port.getPortRef().equals(inFailureTypeEntry.getMiswiredSasPort().getChannelPortRef()))
                {
                    retChannelPort = port;
                    break;
                }
            }
        }
        catch(NullPointerException inNPE)
        {
            throw inNPE;//Force calling method to deal with NPE
        }

        // Null when no port location carries the miswired channel port reference.
        return retChannelPort;
    }

    @Override public ObjectType getObjectType()
    {
        return ObjectType.sasPort;
    }

    @Override  public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Each MiswiredSasPort object has a reference to ChannelPort
        return inFailureTypeEntry.getMiswiredSasPort().getChannelPortRef();
    }
}
