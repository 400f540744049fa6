// Stand-in for the vendor library's devmgr.api.symbol.PITGroupRepositoryUtilization: only the members this project calls, and what a repository's use needs.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITGroupRepositoryUtilization implements Serializable {
    private String pitGroupRef;
    private long repositoryCapacity;
    private long usedCapacity;

    public String getPitGroupRef() {
        return pitGroupRef;
    }

    public void setPitGroupRef(String pitGroupRef) {
        this.pitGroupRef = pitGroupRef;
    }

    public long getRepositoryCapacity() {
        return repositoryCapacity;
    }

    public void setRepositoryCapacity(long repositoryCapacity) {
        this.repositoryCapacity = repositoryCapacity;
    }

    public long getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(long usedCapacity) {
        this.usedCapacity = usedCapacity;
    }
}
