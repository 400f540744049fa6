// Stand-in for the vendor library's devmgr.api.symbol.CertificateRevocationSettings: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CertificateRevocationSettings implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean certificateRevocationCheckEnabled;
    private boolean isOCSPResponderAddressSet;
    private String ocspResponderAddress;

    public boolean isCertificateRevocationCheckEnabled() {
        return certificateRevocationCheckEnabled;
    }

    public void setCertificateRevocationCheckEnabled(boolean certificateRevocationCheckEnabled) {
        this.certificateRevocationCheckEnabled = certificateRevocationCheckEnabled;
    }

    public boolean isIsOCSPResponderAddressSet() {
        return isOCSPResponderAddressSet;
    }

    public void setIsOCSPResponderAddressSet(boolean isOCSPResponderAddressSet) {
        this.isOCSPResponderAddressSet = isOCSPResponderAddressSet;
    }

    public String getOcspResponderAddress() {
        return ocspResponderAddress;
    }

    public void setOcspResponderAddress(String ocspResponderAddress) {
        this.ocspResponderAddress = ocspResponderAddress;
    }
}
