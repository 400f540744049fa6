// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeDirectExpansionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ConcatVolumeDirectExpansionDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private long additionalCapacity;

    public long getAdditionalCapacity() {
        return additionalCapacity;
    }

    public void setAdditionalCapacity(long additionalCapacity) {
        this.additionalCapacity = additionalCapacity;
    }
}
