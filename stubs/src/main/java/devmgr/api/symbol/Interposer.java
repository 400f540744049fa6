// Stand-in for the vendor library's devmgr.api.symbol.Interposer: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class Interposer implements Serializable {
    private static final long serialVersionUID = 1L;
    private String interposerRef;
    private InterposerTypeData interposerTypeData;

    public String getInterposerRef() {
        return interposerRef;
    }

    public void setInterposerRef(String interposerRef) {
        this.interposerRef = interposerRef;
    }

    public InterposerTypeData getInterposerTypeData() {
        return interposerTypeData;
    }

    public void setInterposerTypeData(InterposerTypeData interposerTypeData) {
        this.interposerTypeData = interposerTypeData;
    }
}
