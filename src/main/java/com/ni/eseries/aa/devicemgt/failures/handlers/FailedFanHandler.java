/*
 * Handles a fan failure through the private getFan scan of the component bundle, keyed by the
 * event's fan ref that getObjectRef also returns. getData returns the fan itself. getExtraData
 * repeats the lookup and, when the fan's parent is a support CRU, maps the matching SupportCRU
 * from the bundle.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Fan;
import devmgr.api.symbol.ParentCruType;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;
import java.util.HashMap;

/**
 * ForFAN_FAIL
 *
 */
public class FailedFanHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			return getFan(device, event.getFanFail());
		}
		catch (NullPointerException npe)
		{
			throw npe;
		}
	}

	@Override
	public Serializable getExtraData(StorageDevice device, FailureTypeEntry error)
	{
		// This stays null unless the fan is found and its parent type is supportCru, so callers
		// must expect null extra data.
		HashMap retMap = null;
		try
		{
			Fan failedFan = getFan(device, error.getFanFail());
			if (failedFan != null)
			{
				if (failedFan.getRtrAttributes().getParentCru().getType() == ParentCruType.supportCru)
				{
					String parentRef = failedFan.getRtrAttributes().getParentCru().getParentSupportCru();
					retMap = new HashMap();
					for (SupportCRU cru : device.getGraph().getComponentBundle().getSupportCRU())
					{
						if (cru.getSupportCRURef().equals(parentRef))
						{
							// The enum constant is the key, so a later match with the same ref
							// replaces an earlier one; with no match, the map is empty rather than
							// null.
							retMap.put(ParentCruType.supportCru, cru);
						}
					}
				}
			}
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
		return ObjectType.fan;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getFanFail();
	}

	private Fan getFan(StorageDevice device, String fanRef) throws NullPointerException
	{
		for (Fan fan : device.getGraph().getComponentBundle().getFan())
		{
			// The graph fan ref is the receiver, so a null fanRef finds no fan and returns null.
			if (fan.getFanRef().equals(fanRef))
			{
				return fan;
			}
		}

		return null;
	}
}
