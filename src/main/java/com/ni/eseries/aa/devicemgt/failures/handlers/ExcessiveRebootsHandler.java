/*
 * Handles excessive reboots through the reboot record in the event and the controller ref nested
 * in it. getData matches that ref against the controllers in the device graph. getExtraData
 * returns the whole record, and getObjectRef returns the nested ref, so the object and its ref
 * agree.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * For EXCESSIVE_REBOOTS_DETECTED.
 *
 */
public class ExcessiveRebootsHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (Controller controller : device.getGraph().getController())
			{
				// The record and its controller ref must be present; if either is null, this call
				// chain throws before any comparison.
				if (event.getExcessiveRebootsDetected().getControllerRef().equals(
						controller.getControllerRef()))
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
	public Serializable getExtraData(StorageDevice device, FailureTypeEntry event)
	{
		// The record is handed over as is, with no lookup in the device graph.
		return event.getExcessiveRebootsDetected();
	}

	@Override
	public ObjectType getObjectType()
	{
		return ObjectType.controller;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getExcessiveRebootsDetected().getControllerRef();
	}
}
