// Stand-in for the vendor library's devmgr.api.symbol.SYMbolAccessChangeDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SYMbolAccessChangeDesc implements Serializable {
    private boolean isEnabled;

    public boolean isIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
