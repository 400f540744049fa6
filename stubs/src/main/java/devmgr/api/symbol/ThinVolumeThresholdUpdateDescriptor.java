// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeThresholdUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Pairs a volume reference with an int threshold.
 */
public class ThinVolumeThresholdUpdateDescriptor implements Serializable {
    private String volumeRef;
    private int threshold;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
