package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DrivePfaReason;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.SSDDataLossDetails;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Resolves an SSD data-loss failure to its volume group, reported as a pool. The extra data lists
 * the drives involved.
 */
public class SSDDataLossHandler extends BaseFailureHandler
{
    @Override
    public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        VolumeGroup retVolumeGroup = null;
        SSDDataLossDetails dataLossDetails = inFailureTypeEntry.getSsdDataLoss();
        ObjectBundle graph = inStorageDevice.getGraph();
        // Only the graph is null-checked. Without a graph the result is null rather than an
        // exception.
        if (graph != null)
        {
            //Search for the volume group impacted by the data loss
            for(VolumeGroup g : graph.getVolumeGroup())
            {
                if (g.getVolumeGroupRef().equals(dataLossDetails.getVolumeGroupRef()))
                {
                    retVolumeGroup = g;
                    break;
                }
            }
        }

        return retVolumeGroup;
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.pool;
    }

    @Override
    public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        // Same volume group reference that getData matches against, so the reported reference and
        // the returned object agree.
        return inFailureTypeEntry.getSsdDataLoss().getVolumeGroupRef();
    }

    @Override
    public Serializable getExtraData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry) {
        // The map always holds exactly one key, "failedDrives". Its list may be empty but is never
        // null.
        HashMap<String, ArrayList<Drive>> extraDetails = new HashMap<String, ArrayList<Drive>>();

        //Get list of the drives associated to the error
        ArrayList<Drive> drives = getDrives(inStorageDevice, inFailureTypeEntry);

        //Add the list of drives to the Hash map
        extraDetails.put("failedDrives", drives);

        return extraDetails;
    }

    /**
     * Get a list of drives associated to the error
     *
     * @param inStorageDevice - Current storage device
     * @param inFailureTypeEntry - Current failure entry
     * @return List of drives
     */
    private ArrayList<Drive> getDrives(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        ObjectBundle graph = inStorageDevice.getGraph();
        SSDDataLossDetails dataLossDetails = inFailureTypeEntry.getSsdDataLoss();
        String volumeGroupRef = dataLossDetails.getVolumeGroupRef();

        ArrayList<Drive> drivesList = new ArrayList<Drive>();

        // With no graph the list stays empty, and the extra data still carries the key.
        if (graph != null)
        {
            //Loop through all the drives to find the drive involved with the SSD data loss error
            //and the other SSD drives in the same volume group with data loss status
            for (Drive d : graph.getDrive())
            {
                //Check if the drive ref matches the affected drive
                if (d.getDriveRef().equals(dataLossDetails.getAffectedDrive()))
                {
                    // The affected drive is added whatever its volume group or PFA reason. Because
                    // the branch below is an else, it is added only once.
                    drivesList.add(d);
                }
                //Check if the drive is part of the pool and has data loss status
                else if (volumeGroupRef.equals(d.getCurrentVolumeGroupRef()))
                {
                    // Other drives count only if they sit in the same volume group and report
                    // dataLoss as their PFA reason. A drive with no volume group reference never
                    // matches.
                    DrivePfaReason r = d.getPfaReason();

                    if (r == DrivePfaReason.dataLoss)
                    {
                        drivesList.add(d);
                    }
                }
            }
        }

        // The order follows the graph's drive array, so the affected drive is not necessarily
        // first.
        return drivesList;
    }
}
