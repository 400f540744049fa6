/*
 * Looks up the PIT group named by a "repository full" failure entry in the high-level volume
 * bundle of the device's graph. getObjectRef returns that same PIT group reference, and
 * getObjectType reports it as a snapshot group. Any failure while reading the graph gives no data
 * instead of an exception.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PITGroup;

import java.io.Serializable;

public class RepositoryFullHandler extends BaseFailureHandler
{
    //Public methods
    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        try
        {
            ObjectBundle ob = inStorageDevice.getGraph();
            PITGroup retPitGroup = null;

            for (PITGroup pg : ob.getHighLevelVolBundle().getPitGroup())
            {
                // A group whose own ref is null throws here; the catch turns that into a null
                // result for the whole search.
                if (pg.getPitGroupRef().equals(inFailureTypeEntry.getPitGroupRepositoryFull()))
                {
                    retPitGroup = pg;
                    break;
                }
            }
            return retPitGroup;
        }
        catch (Exception inEx)
        {
            //Problem obtaining data from object bundle; no data available
        }

        // Reached only when the try block threw, for example when the graph or its volume bundle
        // is null.
        return null;
    }

    @Override public ObjectType getObjectType()
    {
        return ObjectType.snapshotGroup;
    }

    @Override
    public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        return inFailureTypeEntry.getPitGroupRepositoryFull();
    }
}
