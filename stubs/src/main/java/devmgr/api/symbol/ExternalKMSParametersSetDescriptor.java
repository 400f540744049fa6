// Stand-in for the vendor library's devmgr.api.symbol.ExternalKMSParametersSetDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ExternalKMSParametersSetDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private ExternalKMSEndpoint kmsEndpoint;

    public ExternalKMSEndpoint getKmsEndpoint() {
        return kmsEndpoint;
    }

    public void setKmsEndpoint(ExternalKMSEndpoint kmsEndpoint) {
        this.kmsEndpoint = kmsEndpoint;
    }
}
