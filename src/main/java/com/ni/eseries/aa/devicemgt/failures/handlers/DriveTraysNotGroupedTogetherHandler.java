package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Tray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * For DRIVE_TRAYS_NOT_GROUPED_TOGETHER/
 *
 */
public class DriveTraysNotGroupedTogetherHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		Tray tray;

		try
		{
			ArrayList<Tray> trays = new ArrayList<Tray>();

			// Refs that match no tray are skipped. The list can therefore be shorter than the
			// event's ref list, or empty.
			for (String trayRef : event.getDriveTraysNotGroupedTogether().getTrayRef())
			{
				tray = getTray(device, trayRef);

				if (tray != null)
				{
					trays.add(tray);
				}
			}

			return trays;
		}
		catch (NullPointerException npe)
		{
			throw npe;
		}
	}

	@Override
	public Serializable getExtraData(StorageDevice device, FailureTypeEntry event)
	{
		// The event detail with every tray ref is kept as extra data, including refs that matched
		// no tray in getData.
		return event.getDriveTraysNotGroupedTogether();
	}

	@Override
	public ObjectType getObjectType()
	{
		return ObjectType.tray;
	}

	/**
	 * Look through the trays of the device and get the tray
	 * that matches the given ref.
	 *
	 * @param  device              Storage device whose trays are searched.
	 * @param  trayRef             Ref for the tray, as named in the event.
	 * @return                     NULL if no matching tray was found. Otherwise a tray object
	 *                             that matches the ref.
	 * @throws NullPointerException if the device graph or a tray ref is missing.
	 */
	public Tray getTray(StorageDevice device, String trayRef) throws NullPointerException
	{
		for (Tray tray : device.getGraph().getTray())
		{
			if (tray.getTrayRef().equals(trayRef))
			{
				return tray;
			}
		}

		return null;
	}
}
