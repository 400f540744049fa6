/*
 * Resolves a speed negotiation failure in two steps. getData finds the controller whose ref equals
 * the error's parent ref. getExtraData repeats that search and uses it only as a gate, then
 * returns the host-side IO interface whose fibre channel number equals the error's channel. Both
 * methods swallow any exception and return null, and getObjectRef reports the parent ref as a
 * controller.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbolutils.InterfaceUtilities;

import java.io.Serializable;

public class SpeedNegErrorHandler extends BaseFailureHandler
{
    //Public methods
    @Override
    public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        Controller retController = null;

        try
        {
            ObjectBundle graph = inStorageDevice.getGraph();

            for (Controller c : graph.getController())
            {
                // If no controller matches, the loop ends with retController still null, and that
                // null is returned.
                if (c.getControllerRef().equals(inFailureTypeEntry.getSpeedNegError().getParentRef()))
                {
                    retController = c;
                    break;
                }
            }
        }
        catch (Exception inEx)
        {
            //No data available, return null
        }

        return retController;
    }

    @Override public Serializable getExtraData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        IOInterfaceTypeData retIoInterface = null;
        Controller parentController = null;

        try
        {
            ObjectBundle graph = inStorageDevice.getGraph();

            //Search the graph for the parent Controller of this failure
            for (Controller c : graph.getController())
            {
                if (c.getControllerRef().equals(inFailureTypeEntry.getSpeedNegError().getParentRef()))
                {
                    parentController = c;
                    break;
                }
            }

            // When no controller matches the parent ref, the interface search is skipped and null
            // is returned, even if a matching interface exists.
            if (parentController != null)
            {
                //Search the host side IO interfaces for the one related to this failure
                for(Object item: InterfaceUtilities.getIoInterfaceTypeData(graph, ChannelType.hostside))
                {
                    // An item that is not IOInterfaceTypeData, or an interface whose getFibre() is
                    // null, throws. The catch then makes the whole result null, even if a later
                    // interface would have matched.
                    IOInterfaceTypeData ioInt = (IOInterfaceTypeData) item;

                    //The channel value is the interface number. This value is the same value in the error
                    if (ioInt.getFibre().getChannel() == inFailureTypeEntry.getSpeedNegError().getChannel())
                    {
                        retIoInterface = ioInt;
                        break;
                    }
                }
            }
        }
        catch (Exception inEx)
        {
            // Any exception in the search makes the result null, matching getData's behaviour.
            retIoInterface = null;
        }

        return retIoInterface;
    }

    @Override public ObjectType getObjectType()
    {
        return ObjectType.controller;
    }

    @Override public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        // This is the same parent ref that getData matches against each controller's ref.
        return inFailureTypeEntry.getSpeedNegError().getParentRef();
    }
}
