// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorRepositoryUtilizationList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorRepositoryUtilizationList implements Serializable {
    private static final long serialVersionUID = 1L;
    private AsyncMirrorRepositoryUtilization[] repositoryUtilization;

    public AsyncMirrorRepositoryUtilization[] getRepositoryUtilization() {
        return repositoryUtilization;
    }

    public void setRepositoryUtilization(AsyncMirrorRepositoryUtilization[] repositoryUtilization) {
        this.repositoryUtilization = repositoryUtilization;
    }
}
