// Stand-in for the vendor library's devmgr.api.symbol.VolumeLabelUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeLabelUpdateDescriptor implements Serializable {
    private String volumeRef;
    private String label;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
