package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Volume;

import java.io.Serializable;

/**
 * RepositoryOverThresholdHandler processes failure types where the snapshot repository volume is over threshold.
 */
public class RepositoryOverThresholdHandler extends BaseFailureHandler
{
    //Public methods

    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Search the volume graph for the volume representing the snapshot repository that is over threshold
        Volume retVolume = null;

        try
        {
            // A missing graph or volume array is rethrown to the caller as a NullPointerException.
            for(Volume volume: inStorageDevice.getGraph().getVolume())
            {
                // The graph volume's reference is the receiver, so a null failure reference
                // matches nothing. A volume with a null reference throws instead.
                if (volume.getVolumeRef().equals(inFailureTypeEntry.getRepositoryOverThreshold()))
                {
                    retVolume = volume;
                    break;
                }
            }
        }
        catch(NullPointerException inNPE)
        {
            throw inNPE;//Force calling method to deal with NPE
        }

        // Null when no volume in the graph matches the over-threshold reference.
        return retVolume;
    }

    @Override public ObjectType getObjectType()
    {
        return ObjectType.volume;
    }

    @Override  public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        return inFailureTypeEntry.getRepositoryOverThreshold();
    }
}
