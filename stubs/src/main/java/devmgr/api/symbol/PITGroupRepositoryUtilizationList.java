// Stand-in for the vendor library's devmgr.api.symbol.PITGroupRepositoryUtilizationList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITGroupRepositoryUtilizationList implements Serializable {
    private PITGroupRepositoryUtilization[] repositoryUtilization;

    public PITGroupRepositoryUtilization[] getRepositoryUtilization() {
        return repositoryUtilization;
    }

    public void setRepositoryUtilization(PITGroupRepositoryUtilization[] repositoryUtilization) {
        this.repositoryUtilization = repositoryUtilization;
    }
}
