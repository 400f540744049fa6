package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.InterconnectCRU;

import java.io.Serializable;

/**
 * RemovedIccCruHandler processes failure types regarding an interconnect CRU being removed.
 * getData searches the <i>interconnectCRU</i> array of the component bundle for the component with that reference.
 */
public class RemovedIccCruHandler extends BaseFailureHandler
{
    //Public methods
    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Search the graph for the interconnect CRU object that is related to this failure
        InterconnectCRU retIcc = null;

        // Only the lookup is guarded; a missing graph, bundle or CRU array reaches the caller as a
        // NullPointerException.
        try
        {
            for(InterconnectCRU icc: inStorageDevice.getGraph().getComponentBundle().getInterconnectCRU())
            {
                // equals is called on the failure's reference, so a null removed reference throws.
                // Otherwise the first CRU with a matching reference is returned.
                if (inFailureTypeEntry.getIccCruRemoved().equals(icc.getInterconnectCRURef()))
                {
                    retIcc = icc;
                    break;
                }
            }
        }
        catch(NullPointerException inNPE)
        {
            throw inNPE;//Force calling method to deal with NPE
        }

        // Null when no interconnect CRU in the bundle carries the removed reference.
        return retIcc;
    }

    @Override public ObjectType getObjectType()
    {
        return ObjectType.interconnectCRU;
    }

    @Override  public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        return inFailureTypeEntry.getIccCruRemoved();
    }

}
