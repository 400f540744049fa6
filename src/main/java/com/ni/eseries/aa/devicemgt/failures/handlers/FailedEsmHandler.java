/*
 * Handles an Esm failure by finding, in the device's component bundle, the Esm whose ref equals
 * the event's Esm fail ref. getObjectRef returns that ref with the esm object type.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Esm;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * For ESM_FAIL/
 *
 */
public class FailedEsmHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (Esm esm : device.getGraph().getComponentBundle().getEsm())
			{
				// The event ref is the receiver, so a null ref throws and is rethrown unchanged;
				// an unmatched ref gives null.
				if (event.getEsmFail().equals(esm.getEsmRef()))
				{
					return esm;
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
		return ObjectType.esm;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getEsmFail();
	}
}
