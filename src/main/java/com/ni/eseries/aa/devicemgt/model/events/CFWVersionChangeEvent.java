package com.ni.eseries.aa.devicemgt.model.events;

import com.ni.eseries.aa.devicemgt.CommonFunctions;

import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.StagedFirmware;
import devmgr.api.symbol.VersionDescriptor;

/**
 * Holds the current version descriptors and staged firmware for one storage system. The event type
 * is always cfwVersionChangeEvent.
 */
public class CFWVersionChangeEvent extends Event implements StorageDeviceEvent {

    private String systemId;
    private VersionDescriptor[] currentVersionDescriptors;
    private StagedFirmware[] currentStagedFirmware;

    @Override
    public EventType getEventType() {
        return EventType.cfwVersionChangeEvent;
    }

    @Override
    public String getStorageSystemId() {
        return systemId;
    }

    @Override
    public void setStorageSystemId(String storageSystemId) {
        this.systemId = storageSystemId;
    }

    public VersionDescriptor[] getCurrentVersionDescriptors() {
        return currentVersionDescriptors;
    }

    public void setCurrentVersionDescriptors(VersionDescriptor[] currentDescriptors) {
        this.currentVersionDescriptors = currentDescriptors;
    }

    public StagedFirmware[] getCurrentStagedFirmware() {
        return currentStagedFirmware;
    }

    public void setCurrentStagedFirmware(StagedFirmware[] currentStaged) {
        this.currentStagedFirmware = currentStaged;
    }

//  UTILITY FUNCTIONS

    // Compare 2 object bundles and determine if any of the version information has changed
    public static boolean didVersionsChange(ObjectBundle old, ObjectBundle current) {
        // Both bundles must be non-null, because the chained getters are called without checks.
        StagedFirmware oldStagedFirmware = old.getSa().getStagedFirmware();
        StagedFirmware currentStagedFirmware = current.getSa().getStagedFirmware();

        // If the time stamps of staged firmware objects are different then assume something changed
        if (oldStagedFirmware.getTimeStamp() != currentStagedFirmware.getTimeStamp())
            return true;

        // Versions are compared only when the staged firmware timestamps match. Any timestamp
        // difference has already returned true.
        VersionDescriptor[] oldVersionDescriptors = CommonFunctions.getSaCodeVersionsFromObjectBundle(old);
        VersionDescriptor[] currentVersionDescriptors = CommonFunctions.getSaCodeVersionsFromObjectBundle(current);

        if (oldVersionDescriptors.length != currentVersionDescriptors.length)
            return true;

        // Assume the version arrays are parallel and compare them entry by entry
        for (int i = 0; i < oldVersionDescriptors.length; i++) {
            // Entries are matched by position, so the same modules in another order count as a
            // change. A null code module or version string in the old entry throws.
            if (!oldVersionDescriptors[i].getCodeModule().equals(currentVersionDescriptors[i].getCodeModule()))
                return true;
            if (!oldVersionDescriptors[i].getVersionString().equals(currentVersionDescriptors[i].getVersionString()))
                return true;
        }

        // Staged firmware is same and version descriptors don't change, so return false
        return false;
    }
}
