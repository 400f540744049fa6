// Stand-in for the vendor library's devmgr.api.symbol.VolumeGroupCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeGroupCreationDescriptor implements Serializable {
    private String label;
    private VolumeCandidate candidate;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public VolumeCandidate getCandidate() {
        return candidate;
    }

    public void setCandidate(VolumeCandidate candidate) {
        this.candidate = candidate;
    }
}
