// Stand-in for the vendor library's devmgr.api.symbol.InterposerTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InterposerTypeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private InterposerData fcSasInterposer;

    public InterposerData getFcSasInterposer() {
        return fcSasInterposer;
    }

    public void setFcSasInterposer(InterposerData fcSasInterposer) {
        this.fcSasInterposer = fcSasInterposer;
    }
}
