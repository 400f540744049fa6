/*
 * Resolves a degraded volume failure to its pool. The entry's degraded-volume ref names a volume
 * group: getData returns that group from the device graph, and getExtraData collects the drives
 * assigned to it whose status is not optimal.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;

public class DegradedVolumeHandler extends BaseFailureHandler {

    /**
     * Overrides the base method even without the annotation, reporting a pool object.
     */
    public ObjectType getObjectType() {
        return ObjectType.pool;

    }
    @Override
    public String getObjectRef(StorageDevice sd,
                              FailureTypeEntry entry) {
        return entry.getVolDegraded();
    }

    @Override
    public Serializable getData(StorageDevice sd, FailureTypeEntry entry) {
        try {
            final ObjectBundle ob = sd.getGraph();
            final List<VolumeGroup> pools = Arrays.asList(ob.getVolumeGroup());
            for ( VolumeGroup pool : pools) {
                // equals runs on the group's ref, so a null entry ref yields no match and a null
                // result, while a null group ref throws.
                if (pool.getVolumeGroupRef().equals(entry.getVolDegraded())) return pool;
            }
            return null;//didn't find the pool
        } catch (NullPointerException npe) {
            throw npe;
        }

    }

    @Override
    public Serializable getExtraData(StorageDevice sd,FailureTypeEntry entry) {
        /*
         * Find the failed drives in the pool
        * */
        ArrayList<Drive> returnDrives = new ArrayList<Drive>();
        // The result is a map with the single key failedDrives, holding a list that is empty when
        // every drive in the pool is optimal.
        HashMap<String,ArrayList<Drive>> retMap = new HashMap<String,ArrayList<Drive>>();
        try {
            final ObjectBundle ob = sd.getGraph();
            final List<Drive> drives = Arrays.asList(ob.getDrive());
            // Example: a pool whose drives A and B are optimal and failed gives failedDrives =
            // [B], and drives of other pools are skipped whatever their status. A drive with a
            // null current volume group ref throws NullPointerException, which is rethrown.
            for (Drive d : drives) {
                //find drives in pool which are not optimal
                if (d.getCurrentVolumeGroupRef().equals(entry.getVolDegraded()) &&
                        d.getStatus() != DriveStatus.optimal) {
                    returnDrives.add(d);
                }
            }
            retMap.put("failedDrives",returnDrives);

            return retMap;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

}
