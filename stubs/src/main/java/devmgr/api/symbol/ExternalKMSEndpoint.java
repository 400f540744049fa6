// Stand-in for the vendor library's devmgr.api.symbol.ExternalKMSEndpoint: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ExternalKMSEndpoint implements Serializable {
    private static final long serialVersionUID = 1L;
    private NetworkAddress kmsAddress;
    private int kmsPort;

    public NetworkAddress getKmsAddress() {
        return kmsAddress;
    }

    public void setKmsAddress(NetworkAddress kmsAddress) {
        this.kmsAddress = kmsAddress;
    }

    public int getKmsPort() {
        return kmsPort;
    }

    public void setKmsPort(int kmsPort) {
        this.kmsPort = kmsPort;
    }
}
