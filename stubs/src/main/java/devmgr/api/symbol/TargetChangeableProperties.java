// Stand-in for the vendor library's devmgr.api.symbol.TargetChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Both properties are arrays, stored and returned without copying.
 */
public class TargetChangeableProperties implements Serializable {
    private ScsiAlias[] alias;
    private AuthenticationBundle[] configuredAuthMethods;

    public ScsiAlias[] getAlias() {
        return alias;
    }

    public void setAlias(ScsiAlias[] alias) {
        this.alias = alias;
    }

    public AuthenticationBundle[] getConfiguredAuthMethods() {
        return configuredAuthMethods;
    }

    public void setConfiguredAuthMethods(AuthenticationBundle[] configuredAuthMethods) {
        this.configuredAuthMethods = configuredAuthMethods;
    }
}
