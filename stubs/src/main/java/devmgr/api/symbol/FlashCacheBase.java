// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheBase: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FlashCacheBase implements Serializable {
    private static final long serialVersionUID = 1L;
    private String label;
    private FlashCacheStatus status;
    private FlashCacheConfigType configType;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public FlashCacheStatus getStatus() {
        return status;
    }

    public void setStatus(FlashCacheStatus status) {
        this.status = status;
    }

    public FlashCacheConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(FlashCacheConfigType configType) {
        this.configType = configType;
    }
}
