package com.ni.eseries.aa.devicemgt.tagging;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.StorageDeviceNotFound;

import devmgr.api.symbol.ProductCapability;

public class VolumeTagManagerFactory {
    private VolumeTagManagerFactory() {
        //UtilityClass
    }

    /**
     * Gets an appropriate VolumeTagManager for the specified system.
     *
     * @param systemId the system ID
     * @return the applicable tag manager.
     * @throws StorageDeviceNotFound if the systemID doesn't exist.
     */
    public static VolumeTagManager getTagManager(String systemId) throws StorageDeviceNotFound {
        // A null device is turned into StorageDeviceNotFound here instead of failing later in
        // getTagManager(device).
        StorageDevice device = DeviceManagerFactory.getInstance().getDeviceManager().getDevice(systemId);
        if (device == null) {
            throw new StorageDeviceNotFound("The storage device with ID of " + systemId + " could not be found!");
        }
        return getTagManager(device);
    }

    /**
     * Gets an appropriate VolumeTagManager for the specified system.
     *
     * @param device the storage device
     * @return the applicable tag manager.
     */
    public static VolumeTagManager getTagManager(StorageDevice device) {
        // Boolean.getBoolean reads the JVM system property and is true only when it equals "true",
        // ignoring case. When set, even application-awareness-capable systems use the local
        // database.
        boolean forceDB = Boolean.getBoolean("forcedb.for.tagging");
        final VolumeTagManager ret;
        if (!forceDB && device.isCapabilitySupported(ProductCapability.capabilityApplicationAwareness)) {
            ret = new SYMbolVolumeTagManager(device);
        } else {
            // Systems without application awareness keep their tags in the local database. A new
            // manager is built on every call; none is cached.
            ret = new NonSymbolVolumeTagManager(device);
        }
        return ret;
    }
}
