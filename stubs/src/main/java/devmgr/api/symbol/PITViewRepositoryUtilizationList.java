// Stand-in for the vendor library's devmgr.api.symbol.PITViewRepositoryUtilizationList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewRepositoryUtilizationList implements Serializable {
    private PITViewRepositoryUtilization[] repositoryUtilization;

    public PITViewRepositoryUtilization[] getRepositoryUtilization() {
        return repositoryUtilization;
    }

    public void setRepositoryUtilization(PITViewRepositoryUtilization[] repositoryUtilization) {
        this.repositoryUtilization = repositoryUtilization;
    }
}
