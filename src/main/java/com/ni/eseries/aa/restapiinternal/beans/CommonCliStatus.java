/*
 * XML-root bean that the status endpoint fills and returns as JSON. It describes whether the
 * device CLI can be used and why not. The available flag is computed by that handler from the
 * other flags, not reported by the device.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CommonCliStatus {

    private String version;
    private boolean available;
    private boolean serviceRegistered;
    private String deviceId;
    /**
     * Set to 0 when no current controller is known, 1 for controller alias a, and 2 for any other
     * alias.
     */
    private int devicePosition;
    private boolean validPassword;
    /**
     * True only when the device status is lockDown and it has no graph; see isLockedDown in the
     * handler.
     */
    private boolean lockedDown;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isServiceRegistered() {
        return serviceRegistered;
    }

    public void setServiceRegistered(boolean serviceRegistered) {
        this.serviceRegistered = serviceRegistered;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDevicePosition() {
        return devicePosition;
    }

    public void setDevicePosition(int devicePosition) {
        this.devicePosition = devicePosition;
    }

    public boolean isValidPassword() {
        return validPassword;
    }

    public void setValidPassword(boolean validPassword) {
        this.validPassword = validPassword;
    }

    public boolean isLockedDown() {
        return lockedDown;
    }

    public void setLockedDown(boolean lockedDown) {
        this.lockedDown = lockedDown;
    }
}
