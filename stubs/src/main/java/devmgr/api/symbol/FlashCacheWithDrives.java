// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheWithDrives: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FlashCacheWithDrives implements Serializable {
    private static final long serialVersionUID = 1L;
    private SecurityType securityType;
    private ProtectionInformationCapabilities protectionInformationCapabilities;

    public SecurityType getSecurityType() {
        return securityType;
    }

    public void setSecurityType(SecurityType securityType) {
        this.securityType = securityType;
    }

    public ProtectionInformationCapabilities getProtectionInformationCapabilities() {
        return protectionInformationCapabilities;
    }

    public void setProtectionInformationCapabilities(ProtectionInformationCapabilities protectionInformationCapabilities) {
        this.protectionInformationCapabilities = protectionInformationCapabilities;
    }
}
