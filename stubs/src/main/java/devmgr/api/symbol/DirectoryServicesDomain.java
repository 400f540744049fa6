// Stand-in for the vendor library's devmgr.api.symbol.DirectoryServicesDomain: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DirectoryServicesDomain implements Serializable {
    private static final long serialVersionUID = 1L;
    private String domain;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
