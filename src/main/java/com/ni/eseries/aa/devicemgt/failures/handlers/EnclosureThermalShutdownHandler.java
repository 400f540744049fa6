/*
 * Handles an enclosure thermal shutdown by finding, among the trays in the device graph, the tray
 * whose ref equals the ref in the event. getObjectRef returns that ref, typed as a tray.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Tray;

import java.io.Serializable;

public class EnclosureThermalShutdownHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (Tray tray : device.getGraph().getTray())
			{
				// The event ref is the receiver, so a null ref throws and is rethrown unchanged,
				// while an unmatched ref leads to null.
				if (event.getEnclosureThermalShutdown().equals(tray.getTrayRef()))
				{
					return tray;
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
		return ObjectType.tray;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getEnclosureThermalShutdown();
	}
}
