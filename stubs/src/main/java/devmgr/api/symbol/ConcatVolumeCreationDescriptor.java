// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ConcatVolumeCreationDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private ConcatVolumeCandidate candidate;
    private VolumeMediaScanParams mediaScanParams;

    public ConcatVolumeCandidate getCandidate() {
        return candidate;
    }

    public void setCandidate(ConcatVolumeCandidate candidate) {
        this.candidate = candidate;
    }

    public VolumeMediaScanParams getMediaScanParams() {
        return mediaScanParams;
    }

    public void setMediaScanParams(VolumeMediaScanParams mediaScanParams) {
        this.mediaScanParams = mediaScanParams;
    }
}
