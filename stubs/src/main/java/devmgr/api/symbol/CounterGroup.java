// Stand-in for the vendor library's devmgr.api.symbol.CounterGroup: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CounterGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private CounterGroupType groupType;
    private ControllerCounterGroup controllerCounterGroup;
    private DriveCounterGroup drvCounterGroup;
    private InterfaceCounterGroup interfaceCounterGroup;
    private VolumeCounterGroup volCounterGroup;

    public CounterGroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(CounterGroupType groupType) {
        this.groupType = groupType;
    }

    public ControllerCounterGroup getControllerCounterGroup() {
        return controllerCounterGroup;
    }

    public void setControllerCounterGroup(ControllerCounterGroup controllerCounterGroup) {
        this.controllerCounterGroup = controllerCounterGroup;
    }

    public DriveCounterGroup getDrvCounterGroup() {
        return drvCounterGroup;
    }

    public void setDrvCounterGroup(DriveCounterGroup drvCounterGroup) {
        this.drvCounterGroup = drvCounterGroup;
    }

    public InterfaceCounterGroup getInterfaceCounterGroup() {
        return interfaceCounterGroup;
    }

    public void setInterfaceCounterGroup(InterfaceCounterGroup interfaceCounterGroup) {
        this.interfaceCounterGroup = interfaceCounterGroup;
    }

    public VolumeCounterGroup getVolCounterGroup() {
        return volCounterGroup;
    }

    public void setVolCounterGroup(VolumeCounterGroup volCounterGroup) {
        this.volCounterGroup = volCounterGroup;
    }
}
