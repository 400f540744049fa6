// Stand-in for the vendor library's devmgr.api.symbol.FeatureState: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FeatureState implements Serializable {
    private static final long serialVersionUID = 1L;
    private String featureRef;
    private FeatureId featureId;
    private Capability capability;
    private boolean isEnabled;
    private boolean isCompliant;
    private int limit;

    public String getFeatureRef() {
        return featureRef;
    }

    public void setFeatureRef(String featureRef) {
        this.featureRef = featureRef;
    }

    public FeatureId getFeatureId() {
        return featureId;
    }

    public void setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
    }

    public Capability getCapability() {
        return capability;
    }

    public void setCapability(Capability capability) {
        this.capability = capability;
    }

    public boolean isIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isIsCompliant() {
        return isCompliant;
    }

    public void setIsCompliant(boolean isCompliant) {
        this.isCompliant = isCompliant;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
