/*
 * Handles a battery failure by scanning the batteries in the device's component bundle for the one
 * whose ref equals the event's battery fail ref. It reports that ref, typed as a battery, through
 * getObjectRef. Unlike the other handlers, the event parameter here is named entry.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Battery;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * For BATTERY_FAIL.
 *
 */
public class FailedBatteryHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry entry)
	{
		try
		{
			for (Battery battery : device.getGraph().getComponentBundle().getBattery())
			{
				// The battery fail ref selects the battery, or null is returned when none matches.
				if (entry.getBatteryFail().equals(battery.getBatteryRef()))
				{
					return battery;
				}
			}

			return null;
		}
		catch (NullPointerException npe)
		{
			// The exception is rethrown as is, so a missing graph, bundle or battery fail ref
			// still reaches the caller.
			throw npe;
		}
	}

	@Override
	public ObjectType getObjectType()
	{
		return ObjectType.battery;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry entry)
	{
		// This must stay the same ref that getData matches, so that the reported ref and the
		// battery returned agree.
		return entry.getBatteryFail();
	}
}
