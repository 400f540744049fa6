// Stand-in for the vendor library's devmgr.api.model.HostTypeValues: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.HostSpecificValues;

/** One host type entry with its position in the array's list and whether it is the default. */
public class HostTypeValues extends HostSpecificValues {
    private int index;
    private boolean isDefault;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
