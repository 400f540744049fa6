// Stand-in for the vendor library's devmgr.api.symbol.PITViewRepositoryUtilization: only the members this project calls, and what a repository's use needs.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewRepositoryUtilization implements Serializable {
    private String viewRef;
    private long repositoryCapacity;
    private long usedCapacity;

    public String getViewRef() {
        return viewRef;
    }

    public void setViewRef(String viewRef) {
        this.viewRef = viewRef;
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
