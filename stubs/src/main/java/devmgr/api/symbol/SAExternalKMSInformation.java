// Stand-in for the vendor library's devmgr.api.symbol.SAExternalKMSInformation: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SAExternalKMSInformation implements Serializable {
    private ExternalKMSEndpoint kmsEndpoint;

    public ExternalKMSEndpoint getKmsEndpoint() {
        return kmsEndpoint;
    }

    public void setKmsEndpoint(ExternalKMSEndpoint kmsEndpoint) {
        this.kmsEndpoint = kmsEndpoint;
    }
}
