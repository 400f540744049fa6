/*
 * Resolves a recorded drive location to a Drive in three steps. First the tray id gives a tray
 * ref; then the drawer slot within that tray gives a drawer ref; finally the drive whose slot,
 * tray and drawer all match is chosen. Each step that finds nothing ends the search with an empty
 * result.
 */
package com.ni.eseries.aa.utils;

import devmgr.api.symbol.ComponentType;
import devmgr.api.symbol.Drawer;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.Tray;

import java.util.Optional;

/**
 * Finds drives by the tray id, drawer and slot that configuration capture records for them.
 */
public final class DriveUtilities {
    /**
     * The drawer number of a drive that is not in a drawer.
     */
    private static final int NO_DRAWER = -1;

    private DriveUtilities() {
    }

    /**
     * @param trayId the tray id (not ref) of the drive's tray
     * @param drawer the physical slot of the drive's drawer within the tray, or -1 when the drive is
     *               not in a drawer
     * @param slot   the drive's slot
     * @return the drive at that location, if the graph has one
     */
    public static Optional<Drive> getDriveForDriveLocation(Tray[] trays, Drawer[] drawers, Drive[] drives,
                                                           int trayId, int drawer, int slot) {
        String trayRef = null;
        for (Tray tray : trays) {
            if (tray.getTrayId() == trayId) {
                trayRef = tray.getTrayRef();
                break;
            }
        }
        if (trayRef == null) {
            return Optional.empty();
        }

        String drawerRef = null;
        // With NO_DRAWER, drawerRef stays null, and the last step then requires that the drive not
        // sit in any drawer.
        if (drawer != NO_DRAWER) {
            for (Drawer d : drawers) {
                var location = d.getPhysicalLocation();
                // Refs are compared without regard to case. A drawer number that has no drawer in
                // this tray gives an empty result rather than searching all drives.
                if (location.getSlot() == drawer && trayRef.equalsIgnoreCase(location.getTrayRef())) {
                    drawerRef = d.getDrawerRef();
                    break;
                }
            }
            if (drawerRef == null) {
                return Optional.empty();
            }
        }

        for (Drive drive : drives) {
            var location = drive.getPhysicalLocation();
            // The first drive that matches wins. For example, tray id 1, drawer 2 and slot 5 needs
            // a drive in slot 5 of tray 1 whose parent is that tray's drawer in slot 2.
            if (location.getSlot() == slot && trayRef.equalsIgnoreCase(location.getTrayRef())
                    && isInDrawer(drive, drawerRef)) {
                return Optional.of(drive);
            }
        }
        return Optional.empty();
    }

    /**
     * Whether the drive's location parent is the given drawer, or, for a null drawerRef, not a drawer.
     */
    private static boolean isInDrawer(Drive drive, String drawerRef) {
        var locationParent = drive.getPhysicalLocation().getLocationParent();
        var parent = locationParent == null ? null : locationParent.getTypedReference();
        boolean parentIsDrawer = parent != null
                && parent.getComponentType().value == ComponentType.drawer.value;
        if (drawerRef == null) {
            return !parentIsDrawer;
        }
        return parentIsDrawer && drawerRef.equalsIgnoreCase(parent.getSymbolRef());
    }
}
