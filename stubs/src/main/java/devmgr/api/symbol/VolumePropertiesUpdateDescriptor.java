// Stand-in for the vendor library's devmgr.api.symbol.VolumePropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumePropertiesUpdateDescriptor implements Serializable {
    private String volumeRef;
    private VolumeChangeableProperties settings;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public VolumeChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(VolumeChangeableProperties settings) {
        this.settings = settings;
    }
}
