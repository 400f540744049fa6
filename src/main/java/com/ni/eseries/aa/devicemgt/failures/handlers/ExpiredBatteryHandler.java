package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Battery;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Handles an expired battery by finding, among the batteries in the device's component bundle, the
 * one whose ref equals the event's expired battery ref. getObjectRef returns that ref, typed as a
 * battery.
 */
public class ExpiredBatteryHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (Battery battery : device.getGraph().getComponentBundle().getBattery())
			{
				// The event ref is the receiver, so a null ref throws and is rethrown unchanged;
				// an unmatched ref gives null.
				if (event.getBatteryExpired().equals(battery.getBatteryRef()))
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
		return event.getBatteryExpired();
	}
}
