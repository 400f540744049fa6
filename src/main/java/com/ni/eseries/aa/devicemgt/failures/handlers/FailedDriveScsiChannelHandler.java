/*
 * Handles a failure whose event carries a controller ref from getChFail. getData returns the
 * controller in the device graph with that ref, and getObjectRef reports the same ref typed as a
 * controller, not as a channel.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * For CH_FAIL.
 *
 */
public class FailedDriveScsiChannelHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (Controller controller : device.getGraph().getController())
			{
				// The event ref is the receiver, so a null ref throws and is rethrown unchanged; a
				// ref with no controller gives null.
				if (event.getChFail().equals(controller.getControllerRef()))
				{
					return controller;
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
		return ObjectType.controller;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getChFail();
	}
}
