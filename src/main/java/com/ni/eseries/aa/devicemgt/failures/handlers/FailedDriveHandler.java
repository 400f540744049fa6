/*
 * Handles a drive failure by finding, among the drives in the device graph, the drive whose ref
 * equals the event's drive fail ref. getObjectRef returns that ref, typed as a drive.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * For DRIVE_FAIL.
 *
 */
public class FailedDriveHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (Drive drive : device.getGraph().getDrive())
			{
				// The event ref is the receiver, so a null ref throws and is rethrown unchanged;
				// an unmatched ref gives null.
				if (event.getDriveFail().equals(drive.getDriveRef()))
				{
					return drive;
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
	public ObjectType getObjectType()
	{
		return ObjectType.drive;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getDriveFail();
	}
}
