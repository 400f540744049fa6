// Stand-in for the vendor library's devmgr.api.symbol.MetadataVolume: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MetadataVolume implements Serializable {
    private String metadataVolRef;
    private String associatedVolume;

    public String getMetadataVolRef() {
        return metadataVolRef;
    }

    public void setMetadataVolRef(String metadataVolRef) {
        this.metadataVolRef = metadataVolRef;
    }

    public String getAssociatedVolume() {
        return associatedVolume;
    }

    public void setAssociatedVolume(String associatedVolume) {
        this.associatedVolume = associatedVolume;
    }
}
