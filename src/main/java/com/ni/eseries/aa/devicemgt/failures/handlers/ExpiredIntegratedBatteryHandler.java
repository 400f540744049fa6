package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Battery;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles an expired integrated battery by matching the ref from getIntegratedBatteryExpired
 * against the batteries in the device's component bundle. It returns the battery found and reports
 * that ref as a battery object.
 */
public class ExpiredIntegratedBatteryHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (Battery battery : device.getGraph().getComponentBundle().getBattery())
			{
				// The event ref is the receiver, so a null ref throws instead of returning null,
				// and the catch rethrows it unchanged.
				if (event.getIntegratedBatteryExpired().equals(battery.getBatteryRef()))
				{
					return battery;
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
		return ObjectType.battery;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getIntegratedBatteryExpired();
	}
}
