package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;

/**
 * RemovedSupportCruHandler processes failure types regarding a support cru (e.g. battery) being removed.
 */
public class RemovedSupportCruHandler extends BaseFailureHandler
{
    //Public methods
    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Search the graph for the support CRU object that is related to this failure
        SupportCRU retSupportCRU = null;

        // A missing graph, bundle or support CRU array is rethrown to the caller as a
        // NullPointerException.
        try
        {
            for(SupportCRU supportCRU: inStorageDevice.getGraph().getComponentBundle().getSupportCRU())
            {
                // equals is called on the failure's reference, so a null removed reference throws.
                // Otherwise the first matching support CRU is returned.
                if (inFailureTypeEntry.getSupportCruRemoved().equals(supportCRU.getSupportCRURef()))
                {
                    retSupportCRU = supportCRU;
                    break;
                }
            }
        }
        catch(NullPointerException inNPE)
        {
            throw inNPE;//Force calling method to deal with NPE
        }

        // Null when no support CRU in the bundle carries the removed reference.
        return retSupportCRU;
    }

    @Override public ObjectType getObjectType()
    {
        return ObjectType.supportCRU;
    }

    @Override  public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        return inFailureTypeEntry.getSupportCruRemoved();
    }

}
