// Stand-in for the vendor library's devmgr.api.symbol.TargetPropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Pairs a target reference string with its changeable settings.
 */
public class TargetPropertiesUpdateDescriptor implements Serializable {
    private String target;
    private TargetChangeableProperties settings;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public TargetChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(TargetChangeableProperties settings) {
        this.settings = settings;
    }
}
