// Stand-in for the vendor library's devmgr.api.model.settings.CertRevocatSettings: only the members this project calls.
package devmgr.api.model.settings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class CertRevocatSettings implements SettingsComponent {
    private Boolean revocationChecking;
    private String ocspResponderAddress;
    private Boolean strictCertVerificationEnabled;

    /** Defaults: both checks off, no OCSP responder. */
    public CertRevocatSettings() {
        this(false, null, false);
    }

    /** Also the JSON creator, so a property left out of a request stays null. */
    @JsonCreator
    public CertRevocatSettings(@JsonProperty("revocationChecking") Boolean revocationChecking,
            @JsonProperty("ocspResponderAddress") String ocspResponderAddress,
            @JsonProperty("strictCertVerificationEnabled") Boolean strictCertVerificationEnabled) {
        this.revocationChecking = revocationChecking;
        this.ocspResponderAddress = ocspResponderAddress;
        this.strictCertVerificationEnabled = strictCertVerificationEnabled;
    }

    public Boolean getRevocationChecking() {
        return revocationChecking;
    }

    public void setRevocationChecking(Boolean revocationChecking) {
        this.revocationChecking = revocationChecking;
    }

    public String getOcspResponderAddress() {
        return ocspResponderAddress;
    }

    public void setOcspResponderAddress(String ocspResponderAddress) {
        this.ocspResponderAddress = ocspResponderAddress;
    }

    public Boolean getStrictCertVerificationEnabled() {
        return strictCertVerificationEnabled;
    }

    public void setStrictCertVerificationEnabled(Boolean strictCertVerificationEnabled) {
        this.strictCertVerificationEnabled = strictCertVerificationEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CertRevocatSettings)) {
            return false;
        }
        CertRevocatSettings other = (CertRevocatSettings) o;
        return Objects.equals(revocationChecking, other.revocationChecking)
                && Objects.equals(ocspResponderAddress, other.ocspResponderAddress)
                && Objects.equals(strictCertVerificationEnabled, other.strictCertVerificationEnabled);
    }

    @Override
    public int hashCode() {
        return Objects.hash(revocationChecking, ocspResponderAddress, strictCertVerificationEnabled);
    }
}
