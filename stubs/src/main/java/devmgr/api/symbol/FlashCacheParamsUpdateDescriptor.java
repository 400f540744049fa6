// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheParamsUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FlashCacheParamsUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String flashCacheRef;
    private FlashCacheConfigType configType;
    private String userLabel;

    public String getFlashCacheRef() {
        return flashCacheRef;
    }

    public void setFlashCacheRef(String flashCacheRef) {
        this.flashCacheRef = flashCacheRef;
    }

    public FlashCacheConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(FlashCacheConfigType configType) {
        this.configType = configType;
    }

    public String getUserLabel() {
        return userLabel;
    }

    public void setUserLabel(String userLabel) {
        this.userLabel = userLabel;
    }
}
