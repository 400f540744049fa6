// Stand-in for the vendor library's devmgr.api.symbol.ThinVolDefaultAttributes: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Holds one minimum provisioned capacity value.
 */
public class ThinVolDefaultAttributes implements Serializable {
    private long minProvisionedCapacity;

    public long getMinProvisionedCapacity() {
        return minProvisionedCapacity;
    }

    public void setMinProvisionedCapacity(long minProvisionedCapacity) {
        this.minProvisionedCapacity = minProvisionedCapacity;
    }
}
