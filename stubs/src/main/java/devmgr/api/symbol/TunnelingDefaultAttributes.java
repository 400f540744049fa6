// Stand-in for the vendor library's devmgr.api.symbol.TunnelingDefaultAttributes: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class TunnelingDefaultAttributes implements Serializable {
    private int maxAPIBufferBytes;

    public int getMaxAPIBufferBytes() {
        return maxAPIBufferBytes;
    }

    public void setMaxAPIBufferBytes(int maxAPIBufferBytes) {
        this.maxAPIBufferBytes = maxAPIBufferBytes;
    }
}
