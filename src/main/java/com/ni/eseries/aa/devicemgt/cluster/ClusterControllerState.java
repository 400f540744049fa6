/*
 * Captures a snapshot of one controller: whether it is active, whether it is quiesced, its status
 * and its error mode. All four values are copied from a Controller in the constructor and are not
 * changed afterwards. equals and hashCode both use all four values, and toString lists only the
 * flags that differ from the normal case.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerErrorModeType;
import devmgr.api.symbol.ControllerStatus;

public class ClusterControllerState
{
    private boolean active;
    private boolean quiesced;
    private ControllerStatus controllerStatus;
    private ControllerErrorModeType errorMode;

    public ClusterControllerState(Controller controller)
    {
        active = controller.isActive();
        quiesced = controller.isQuiesced();
        controllerStatus = controller.getStatus();
        errorMode = controller.getControllerErrorMode();
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isQuiesced()
    {
        return quiesced;
    }

    public ControllerStatus getControllerStatus()
    {
        return controllerStatus;
    }

    public boolean isT10PiLockdown()
    {
        return (errorMode == ControllerErrorModeType.t10PiLockdown);
    }

    public boolean isT10PiServiceMode()
    {
        return (errorMode == ControllerErrorModeType.t10PiServiceMode);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof ClusterControllerState)) return false;
        ClusterControllerState other = (ClusterControllerState)obj;
        // Enum values are compared by identity, which is correct for enum constants.
        return (this.active == other.active &&
                    this.quiesced == other.quiesced &&
                    this.controllerStatus == other.controllerStatus &&
                    this.errorMode == other.errorMode);
    }

    @Override
    public int hashCode()
    {
        // Combines the same four values that equals compares, multiplying by 31 at each step; a
        // null status or error mode throws NullPointerException here.
        int result = (isActive() ? 1 : 0);
        result = 31 * result + (isQuiesced() ? 1 : 0);
        result = 31 * result + getControllerStatus().hashCode();
        result = 31 * result + errorMode.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        // Starts with the status name and appends only deviations, so an inactive, quiesced
        // controller in notInErrorMode gives "<status>,NotActive,Quiesced".
        StringBuilder sb = new StringBuilder();
        sb.append(this.controllerStatus.name());
        if (!active)
        {
            sb.append(",NotActive");
        }
        if (quiesced)
        {
            sb.append(",Quiesced");
        }
        if (errorMode != ControllerErrorModeType.notInErrorMode)
        {
            sb.append(",");
            sb.append(errorMode.name());
        }
        return sb.toString();
    }
}
