/*
 * Handles a critical disk pool utilization failure by finding, among the volume groups in the
 * device graph, the one whose ref matches the pool ref in the event, and reporting it as a pool.
 * getObjectRef returns that same event ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;

/**
 * For DISK_POOL_UTILIZATION_CRITICAL.
 *
 */
public class DiskPoolUtilizationCriticalHandler extends BaseFailureHandler
{
	@Override
	public Serializable getData(StorageDevice device, FailureTypeEntry event)
	{
		try
		{
			for (VolumeGroup vg : device.getGraph().getVolumeGroup())
			{
				// The graph ref is the receiver, so a null event ref matches nothing.
				if (vg.getVolumeGroupRef().equals(event.getDiskPoolUtilizationCritical()))
				{
					return vg;
				}
			}

			// No matching pool gives null rather than an exception.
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
		return ObjectType.pool;
	}

	@Override
	public String getObjectRef(StorageDevice device, FailureTypeEntry event)
	{
		return event.getDiskPoolUtilizationCritical();
	}
}
