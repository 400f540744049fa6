// Stand-in for the vendor library's devmgr.api.symbol.SecuritySettings: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SecuritySettings implements Serializable {
    private CertificateRevocationSettings certificateRevocationSettings;

    public CertificateRevocationSettings getCertificateRevocationSettings() {
        return certificateRevocationSettings;
    }

    public void setCertificateRevocationSettings(CertificateRevocationSettings certificateRevocationSettings) {
        this.certificateRevocationSettings = certificateRevocationSettings;
    }
}
