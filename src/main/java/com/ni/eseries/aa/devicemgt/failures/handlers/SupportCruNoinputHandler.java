package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PowerSupply;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;

/**
 * SupportCruNoinputHandler processes failure types indicating that a support component has no input.
 * <br><b>NOTE:</b> This exception condition will contain a reference to an <i>supportCRU</i> or <i>powerSupply</i>.
 * The difference in which object it is, is discriminated via the object structure (SupportCRU or PowerSupply)
 */
public class SupportCruNoinputHandler extends BaseFailureHandler
{
    //Public methods
    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        // Reset on every call. Only getObjectRef sets the real type, so getObjectType returns
        // whatever the last of these two calls on this instance wrote.
        objectType = ObjectType.powerSupply;//set default object type

        Serializable retSupportComponent = null;

        try
        {
            // Exceptions are ignored here, so a missing graph or null reference just gives null
            // and leaves the type as powerSupply.
            Object component = getFailureObject(inFailureTypeEntry.getSupportCruNoInput(), inStorageDevice.getGraph());
            if (component != null)
            {
                // Exact class comparison: a subclass of SupportCRU or PowerSupply matches neither
                // branch and yields null.
                if (component.getClass() == SupportCRU.class)
                {
                    retSupportComponent = (SupportCRU) component;
                }
                else if (component.getClass() == PowerSupply.class)
                {
                    retSupportComponent = (PowerSupply) component;
                }
            }
        }
        catch(Exception inEx) { }//Ignore exception

        return retSupportComponent;
    }

    /**
     * Returns the field last written by getData or getObjectRef.
     */
    @Override public ObjectType getObjectType() { return objectType; }

    @Override public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        // Unlike getData, exceptions propagate here. A missing graph or null reference throws out
        // of getObjectRef.
        Object component = getFailureObject(inFailureTypeEntry.getSupportCruNoInput(), inStorageDevice.getGraph());
        // When nothing matches, objectType keeps whatever value it already had.
        if (component != null)
        {
            if (component.getClass() == SupportCRU.class)
            {
                objectType = ObjectType.supportCRU;
            }
            else if (component.getClass() == PowerSupply.class)
            {
                objectType = ObjectType.powerSupply;
            }
        }

        // The raw reference is returned even when no component in the graph matches it.
        return inFailureTypeEntry.getSupportCruNoInput();
    }

    /**
     * Get the component from the object graph that is related to the failure
     * This will discriminate is this component a SupportCRU or PowerSupply
     *
     * @param inComponentRef The reference to search for in the object graph
     * @param inGraph The storage graph containing the matching component
     * @return Object that is the Storage Component (SupportCRU or PowerSupply) in the object graph
     */
    private Object getFailureObject(String inComponentRef, ObjectBundle inGraph)
    {
        Object component = null;

        //Search the graph for a support CRU to see if the reference matches
        for(SupportCRU comp: inGraph.getComponentBundle().getSupportCRU())
        {
            // Support CRUs are searched first, so a reference present in both arrays resolves to
            // the SupportCRU.
            if (inComponentRef.equals(comp.getSupportCRURef()))
            {
                component = comp;
                break;
            }
        }

        // Power supplies are searched only when no support CRU matched.
        if (component == null)
        {
            //Search the graph for a power supply to see if the reference matches
            for(PowerSupply comp: inGraph.getComponentBundle().getPowerSupply())
            {
                if (inComponentRef.equals(comp.getPowerSupplyRef()))
                {
                    component = comp;
                    break;
                }
            }
        }

        // Null when neither the support CRU nor the power supply array contains the reference.
        return component;
    }
}
