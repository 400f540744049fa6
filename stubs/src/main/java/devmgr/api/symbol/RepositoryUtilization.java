// Stand-in for the vendor library's devmgr.api.symbol.RepositoryUtilization: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RepositoryUtilization implements Serializable {
    private String snapRef;
    private int repositoryUsage;

    public String getSnapRef() {
        return snapRef;
    }

    public void setSnapRef(String snapRef) {
        this.snapRef = snapRef;
    }

    public int getRepositoryUsage() {
        return repositoryUsage;
    }

    public void setRepositoryUsage(int repositoryUsage) {
        this.repositoryUsage = repositoryUsage;
    }
}
