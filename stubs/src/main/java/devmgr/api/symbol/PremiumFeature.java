// Stand-in for the vendor library's devmgr.api.symbol.PremiumFeature: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PremiumFeature implements Serializable {
    private FeatureId featureId;
    private boolean isEnabled;
    private boolean isCompliant;
    private boolean isWithinLimits;

    public FeatureId getFeatureId() {
        return featureId;
    }

    public void setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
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

    public boolean isIsWithinLimits() {
        return isWithinLimits;
    }

    public void setIsWithinLimits(boolean isWithinLimits) {
        this.isWithinLimits = isWithinLimits;
    }
}
