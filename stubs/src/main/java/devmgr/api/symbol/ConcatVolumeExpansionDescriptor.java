// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeExpansionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ConcatVolumeExpansionDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String concatVol;
    private ConcatVolumeCandidate expandCandidate;

    public String getConcatVol() {
        return concatVol;
    }

    public void setConcatVol(String concatVol) {
        this.concatVol = concatVol;
    }

    public ConcatVolumeCandidate getExpandCandidate() {
        return expandCandidate;
    }

    public void setExpandCandidate(ConcatVolumeCandidate expandCandidate) {
        this.expandCandidate = expandCandidate;
    }
}
