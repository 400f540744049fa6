/*
 * Handles an opened drawer failure by locating, in the device's component bundle, the drawer whose
 * ref equals the event's open drawer ref. getObjectRef returns that ref, typed as a drawer.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drawer;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

public class DrawerOpenedHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (Drawer drawer : device.getGraph().getComponentBundle().getDrawer())
			{
				// A null open drawer ref throws here and the catch rethrows it; a ref with no
				// drawer gives null.
				if (event.getOpenDrawerRef().equals(drawer.getDrawerRef()))
				{
					return drawer;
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
		return ObjectType.drawer;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getOpenDrawerRef();
	}
}
