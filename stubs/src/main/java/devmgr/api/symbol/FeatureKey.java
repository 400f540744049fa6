// Stand-in for the vendor library's devmgr.api.symbol.FeatureKey: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FeatureKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private String keyId;
    private String digest;
    private Capability capability;
    private int keyVersion;
    private SAIdentifier saId;
    private int limit;
    private int duration;
    private int supportedFeatureBundleId;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public Capability getCapability() {
        return capability;
    }

    public void setCapability(Capability capability) {
        this.capability = capability;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    public SAIdentifier getSaId() {
        return saId;
    }

    public void setSaId(SAIdentifier saId) {
        this.saId = saId;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSupportedFeatureBundleId() {
        return supportedFeatureBundleId;
    }

    public void setSupportedFeatureBundleId(int supportedFeatureBundleId) {
        this.supportedFeatureBundleId = supportedFeatureBundleId;
    }
}
