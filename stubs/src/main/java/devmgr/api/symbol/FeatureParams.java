// Stand-in for the vendor library's devmgr.api.symbol.FeatureParams: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FeatureParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private ControllerRedundancyMode redundancyMode;
    private int maxVolumes;
    private int maxVolumesPerGroup;
    private int mappableLUNCount;
    private boolean smartBatteryTechnology;

    public ControllerRedundancyMode getRedundancyMode() {
        return redundancyMode;
    }

    public void setRedundancyMode(ControllerRedundancyMode redundancyMode) {
        this.redundancyMode = redundancyMode;
    }

    public int getMaxVolumes() {
        return maxVolumes;
    }

    public void setMaxVolumes(int maxVolumes) {
        this.maxVolumes = maxVolumes;
    }

    public int getMaxVolumesPerGroup() {
        return maxVolumesPerGroup;
    }

    public void setMaxVolumesPerGroup(int maxVolumesPerGroup) {
        this.maxVolumesPerGroup = maxVolumesPerGroup;
    }

    public int getMappableLUNCount() {
        return mappableLUNCount;
    }

    public void setMappableLUNCount(int mappableLUNCount) {
        this.mappableLUNCount = mappableLUNCount;
    }

    public boolean isSmartBatteryTechnology() {
        return smartBatteryTechnology;
    }

    public void setSmartBatteryTechnology(boolean smartBatteryTechnology) {
        this.smartBatteryTechnology = smartBatteryTechnology;
    }
}
