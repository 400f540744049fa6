// Stand-in for the vendor library's devmgr.api.symbol.DirectoryServicesStatusDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DirectoryServicesStatusDesc implements Serializable {
    private static final long serialVersionUID = 1L;
    private DirectoryServicesDomain domain;
    private DirectoryServicesStatus status;

    public DirectoryServicesDomain getDomain() {
        return domain;
    }

    public void setDomain(DirectoryServicesDomain domain) {
        this.domain = domain;
    }

    public DirectoryServicesStatus getStatus() {
        return status;
    }

    public void setStatus(DirectoryServicesStatus status) {
        this.status = status;
    }
}
