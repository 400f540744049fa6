package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.PowerSupply;

import java.io.Serializable;

/**
 * RemovedPowerSupplyHandler processes failure types regarding a power supply being removed.
 */
public class RemovedPowerSupplyHandler extends BaseFailureHandler
{
    //Public methods
    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Search the graph for the power supply object that is related to this failure
        PowerSupply retPS = null;

        try
        {
            // A missing graph, bundle or power supply array is rethrown to the caller as a
            // NullPointerException.
            for(PowerSupply ps: inStorageDevice.getGraph().getComponentBundle().getPowerSupply())
            {
                // A null removed reference throws here. Otherwise the first power supply whose
                // reference matches is returned.
                if (inFailureTypeEntry.getPowerSupplyRemoved().equals(ps.getPowerSupplyRef()))
                {
                    retPS = ps;
                    break;
                }
            }
        }
        catch(NullPointerException inNPE)
        {
            throw inNPE;//Force calling method to deal with NPE
        }

        // Null when no power supply in the bundle carries the removed reference.
        return retPS;
    }

    @Override public ObjectType getObjectType()
    {
        return ObjectType.powerSupply;
    }

    @Override  public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        return inFailureTypeEntry.getPowerSupplyRemoved();
    }
}
