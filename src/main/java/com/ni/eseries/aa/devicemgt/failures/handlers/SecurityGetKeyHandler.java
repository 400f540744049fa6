package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.LockKeyID;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * SecurityGetKeyHandler represents a drive security key being needed.
 */
public class SecurityGetKeyHandler extends BaseFailureHandler
{
    //Public methods
    @Override public Serializable getData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Search the graph for the lockkey relating to the password
        LockKeyID retLockKey = null;

        try
        {
            for(LockKeyID lockKey: inStorageDevice.getGraph().getLockKeyIDs())
            {
                // A missing security-key entry throws here and is rethrown. The first lock key
                // with a matching reference is returned.
                if (lockKey.getLockKeyIDRef().equals(inFailureTypeEntry.getSecurityKeyNeeded().getLockKeyIDRef()))
                {
                    retLockKey = lockKey;
                    break;
                }
            }
        }
        catch(NullPointerException inNPE)
        {
            throw inNPE;//Force calling method to deal with NPE
        }

        // Null when no lock key in the graph matches.
        return retLockKey;
    }

    /**
     * Lists every FDE-locked drive in the graph, not only drives tied to this lock key. The list
     * is empty, never null, when none are locked.
     */
    @Override public Serializable getExtraData(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        //Get a list of the drives that are secure locked
        ArrayList<Drive> lockedDrives = new ArrayList<Drive>();

        try
        {
            // A missing graph or drive array is rethrown to the caller as a NullPointerException.
            for(Drive d: inStorageDevice.getGraph().getDrive())
            {
                if (d.isFdeLocked())
                {
                    lockedDrives.add(d);
                }
            }
        }
        catch(NullPointerException inNPE)
        {
            throw inNPE;//Force calling method to deal with NPE
        }

        return lockedDrives;
    }

    @Override public ObjectType getObjectType()
    {
        return ObjectType.lockKeyId;
    }

    @Override  public String getObjectRef(StorageDevice inStorageDevice, FailureTypeEntry inFailureTypeEntry)
    {
        return inFailureTypeEntry.getSecurityKeyNeeded().getLockKeyIDRef();
    }
}
