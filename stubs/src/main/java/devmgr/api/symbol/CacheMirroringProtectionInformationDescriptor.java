// Stand-in for the vendor library's devmgr.api.symbol.CacheMirroringProtectionInformationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CacheMirroringProtectionInformationDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean enableCacheMirroringProtectionInformation;

    public boolean isEnableCacheMirroringProtectionInformation() {
        return enableCacheMirroringProtectionInformation;
    }

    public void setEnableCacheMirroringProtectionInformation(boolean enableCacheMirroringProtectionInformation) {
        this.enableCacheMirroringProtectionInformation = enableCacheMirroringProtectionInformation;
    }
}
