// Stand-in for the vendor library's devmgr.api.symbol.BundleKey: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class BundleKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private String digest;
    private int keyVersion;
    private SAIdentifier saId;
    private String sourceSubmodelId;
    private String targetSubmodelId;

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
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

    public String getSourceSubmodelId() {
        return sourceSubmodelId;
    }

    public void setSourceSubmodelId(String sourceSubmodelId) {
        this.sourceSubmodelId = sourceSubmodelId;
    }

    public String getTargetSubmodelId() {
        return targetSubmodelId;
    }

    public void setTargetSubmodelId(String targetSubmodelId) {
        this.targetSubmodelId = targetSubmodelId;
    }
}
