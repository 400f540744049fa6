package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class VolumeHotSpareInUseHandler extends BaseFailureHandler {


    @Override
    public Serializable getData(StorageDevice device,
        FailureTypeEntry entry) {

        // get the array of objects from the current graph
        try {
            for ( VolumeGroup v : device.getGraph().getVolumeGroup()) {
                // Here the graph's ref is the receiver. A null ref in the entry just finds no
                // match, but a volume group with a null ref throws NullPointerException.
                if (v.getVolumeGroupRef().equals(entry.getVolHotSpareInUse())) {
                    return v;
                }
            }
            // if theres no match then return null
            return null;           

        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
        // add the list of hot spare drives as well
        HashMap<String, ArrayList<Drive>> retMap = new HashMap<>();

        try
        {
            // Both lists use the same volume group ref. A hot spare that is not optimal appears in
            // both. The map keys form the returned shape, so renaming them changes what callers
            // receive.
            retMap.put("hotSpareDrives", getHotSpareDrives(device, entry.getVolHotSpareInUse()));
            retMap.put("failedDrives", getNonOptimalDrives(device, entry.getVolHotSpareInUse()));
            return retMap;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getVolHotSpareInUse();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.pool;
    }

    /**
     * @param device
     * @param volumeGroupRef
     * @return a list of drives whose current volume group is
     * volumeGroupRef and are hotspares
     * or an empty list 
     * @throws NullPointerException
     */
    private ArrayList<Drive> getHotSpareDrives(StorageDevice device, String volumeGroupRef) throws NullPointerException {

        ArrayList<Drive> returnDrives = new ArrayList<Drive>();

        for (Drive d : device.getGraph().getDrive()) {
            // A drive with a null current volume group ref throws NullPointerException, as
            // declared. If no drive matches, the list is empty, never null.
            if (d.getCurrentVolumeGroupRef().equals(volumeGroupRef)) {
                if (d.isHotSpare()) {
                    returnDrives.add(d);
                }
            }
        }

        return returnDrives;
    }

    /**
     * @param device
     * @param volumeGroupRef
     * @return a list of drives whose current volume group is
     * volumeGroupRef and are not "optimal"
     * or an empty list 
     * @throws NullPointerException
     */
    private ArrayList<Drive> getNonOptimalDrives(StorageDevice device, String volumeGroupRef) throws NullPointerException {

        ArrayList<Drive> returnDrives = new ArrayList<Drive>();

        for (Drive d : device.getGraph().getDrive()) {
            if (d.getCurrentVolumeGroupRef().equals(volumeGroupRef)) {
                // Every drive in the group whose status is not optimal is counted, including hot
                // spares. Failed drives are not the only ones listed.
                if (d.getStatus() != DriveStatus.optimal) {
                    returnDrives.add(d);
                }
            }
        }

        return returnDrives;
    }
}
