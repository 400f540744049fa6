/*
 * Handles a directory services configuration failure by returning the event's directory services
 * domain as extra data and tagging it with the directory services domain object type. getData and
 * getObjectRef are inherited from BaseFailureHandler.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * For DIRECTORY_SERVICES_CONFIG_ERROR.
 *
 */
public class DirectoryServicesConfigErrorHandler extends BaseFailureHandler
{
	@Override
	public Serializable getExtraData(StorageDevice device, FailureTypeEntry event)
	{
		// The domain comes straight from the event, without a lookup in the device graph.
		return event.getDirectoryServicesDomain();
	}

	@Override
	public ObjectType getObjectType()
	{
		return ObjectType.directoryServicesDomain;
	}
}
