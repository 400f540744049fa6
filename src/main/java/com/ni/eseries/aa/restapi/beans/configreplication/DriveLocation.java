/*
 * Identifies one drive by tray, optional drawer and slot; drive groups and hot spare lists refer
 * to drives this way.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Uniquely specifies a drive location")
public class DriveLocation {

    @ApiModelProperty(required = true, value = "Tray containing the drive")
    private int tray;

    /**
     * A primitive, so a location built with the no-argument constructor and never given a drawer
     * holds 0, not the -1 that marks no drawer. To get -1, set it explicitly or use the
     * three-argument constructor.
     */
    @ApiModelProperty(required = false, value = "Optional drawer containing the drive. -1 indicates the drive is not in a drawer.")
    private int drawer;

    @ApiModelProperty(required = true, value = "Slot of drive")
    private int slot;

    public DriveLocation() {

    }

    public DriveLocation(int tray, int drawer, int slot) {
        this.tray = tray;
        this.drawer = drawer;
        this.slot = slot;
    }

    public int getTray() {
        return tray;
    }

    public void setTray(int tray) {
        this.tray = tray;
    }

    public int getDrawer() {
        return drawer;
    }

    public void setDrawer(int drawer) {
        this.drawer = drawer;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
