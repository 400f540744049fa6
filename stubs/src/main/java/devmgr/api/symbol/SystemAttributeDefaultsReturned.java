// Stand-in for the vendor library's devmgr.api.symbol.SystemAttributeDefaultsReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Pairs a return code with defaults; both start null.
 */
public class SystemAttributeDefaultsReturned implements Serializable {
    private ReturnCode returnCode;
    private SystemAttributeDefaults defaults;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public SystemAttributeDefaults getDefaults() {
        return defaults;
    }

    public void setDefaults(SystemAttributeDefaults defaults) {
        this.defaults = defaults;
    }
}
