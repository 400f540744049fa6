/*
 * Resolves a disk pool drive failure against the device graph, using the pool ref that the event
 * carries and that getObjectRef returns. getData finds the volume group with that ref.
 * getExtraData gathers every failed drive in the same pool, so the object, its data and the drive
 * list all describe one pool.
 */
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

/**
 * For DISK_POOL_DRIVE_FAILURE.
 *
 */
public class DiskPoolDriveFailureHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (VolumeGroup vg : device.getGraph().getVolumeGroup())
			{
				// The graph's ref is the receiver, so a null pool ref in the event matches nothing
				// and yields null instead of throwing.
				if (vg.getVolumeGroupRef().equals(event.getDiskPoolDriveFailure()))
				{
					return vg;
				}
			}

			return null;
		}
		catch (NullPointerException npe)
		{
			throw npe;
		}
	}

	@Override
	public Serializable getExtraData(StorageDevice device, FailureTypeEntry event)
	{
		ArrayList<Drive> returnDrives = new ArrayList<Drive>();
		HashMap<String, ArrayList<Drive>> retMap = new HashMap<String, ArrayList<Drive>>();

		try
		{
			for (Drive drive : device.getGraph().getDrive())
			{
				// A drive must both sit in the failing pool and report failed; with three pool
				// drives of which one failed, the list holds one drive.
				if ((drive.getCurrentVolumeGroupRef().equals(event.getDiskPoolDriveFailure())) &&
						(drive.getStatus() == DriveStatus.failed))
				{
					returnDrives.add(drive);
				}
			}

			// The list is stored under failedDrives even when empty, so the key is always present.
			retMap.put("failedDrives", returnDrives);

			return retMap;
		}
		catch (NullPointerException npe)
		{
			throw npe;
		}
	}

	@Override
	public ObjectType getObjectType()
	{
		return ObjectType.pool;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getDiskPoolDriveFailure();
	}

}
