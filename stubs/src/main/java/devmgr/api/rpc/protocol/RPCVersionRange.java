// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCVersionRange: only the members this project calls.
package devmgr.api.rpc.protocol;

import java.io.Serializable;

public class RPCVersionRange implements Serializable {
    private static final long serialVersionUID = 1L;
    private int low;
    private int high;

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }
}
