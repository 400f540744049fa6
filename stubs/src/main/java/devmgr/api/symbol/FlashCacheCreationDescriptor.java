// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FlashCacheCreationDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String flashCacheLabel;
    private FlashCacheType flashCacheType;
    private Boolean enableExisting;
    private VolumeCandidate candidate;

    public String getFlashCacheLabel() {
        return flashCacheLabel;
    }

    public void setFlashCacheLabel(String flashCacheLabel) {
        this.flashCacheLabel = flashCacheLabel;
    }

    public FlashCacheType getFlashCacheType() {
        return flashCacheType;
    }

    public void setFlashCacheType(FlashCacheType flashCacheType) {
        this.flashCacheType = flashCacheType;
    }

    public Boolean getEnableExisting() {
        return enableExisting;
    }

    public void setEnableExisting(Boolean enableExisting) {
        this.enableExisting = enableExisting;
    }

    public VolumeCandidate getCandidate() {
        return candidate;
    }

    public void setCandidate(VolumeCandidate candidate) {
        this.candidate = candidate;
    }
}
