// Stand-in for the vendor library's devmgr.api.symbol.NVMeoFProtocolProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NVMeoFProtocolProperties implements Serializable {
    private NVMeoFRDMAProvider provider;

    public NVMeoFRDMAProvider getProvider() {
        return provider;
    }

    public void setProvider(NVMeoFRDMAProvider provider) {
        this.provider = provider;
    }
}
