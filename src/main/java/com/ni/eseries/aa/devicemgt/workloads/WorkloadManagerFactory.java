/*
 * Picks a WorkloadManager for a storage device, which is either looked up by system id or passed
 * in directly. Workloads are kept on the array when it supports application awareness. Otherwise,
 * or when a system property forces it, they are kept in the local store.
 */
package com.ni.eseries.aa.devicemgt.workloads;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.StorageDeviceNotFound;

import devmgr.api.symbol.ProductCapability;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkloadManagerFactory {
    private static final Logger LOG = LoggerFactory.getLogger(WorkloadManagerFactory.class);
    private WorkloadManagerFactory() {}

    public static WorkloadManager getWorkloadManager(String systemId) throws StorageDeviceNotFound {
        StorageDevice device = DeviceManagerFactory.getInstance().getDeviceManager().getDevice(systemId);
        // A missing device throws StorageDeviceNotFound instead of returning null.
        if (device == null) {
            throw new StorageDeviceNotFound("The storage device with ID of " + systemId + " could not be found!");
        }
        return getWorkloadManager(device);
    }

    public static WorkloadManager getWorkloadManager(StorageDevice device) {
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case; when it is unset, the array's capability decides.
        boolean forceDB = Boolean.getBoolean("forcedb.for.tagging");
        WorkloadManager ret;
        if (!forceDB && device.isCapabilitySupported(ProductCapability.capabilityApplicationAwareness)) {
            LOG.debug("Initializing {} for device {}.", SYMbolWorkloadManager.class.getName(), device.getId());
            ret = new SYMbolWorkloadManager(device);
        } else {
            LOG.debug("Initializing {} for device {}.", DBWorkloadManager.class.getName(), device.getId());
            ret = new DBWorkloadManager(device);
        }
        return ret;
    }
}
