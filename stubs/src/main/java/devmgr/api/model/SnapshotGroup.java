// Stand-in for the vendor library's devmgr.api.model.SnapshotGroup: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.PITGroup;

/** A PiT group with its snapshot count and repository figures. */
public class SnapshotGroup extends PITGroup {
    private int snapshotCount;
    private long repositoryCapacity;
    private String volcopyId;

    public int getSnapshotCount() {
        return snapshotCount;
    }

    public void setSnapshotCount(int snapshotCount) {
        this.snapshotCount = snapshotCount;
    }

    public long getRepositoryCapacity() {
        return repositoryCapacity;
    }

    public void setRepositoryCapacity(long repositoryCapacity) {
        this.repositoryCapacity = repositoryCapacity;
    }

    public String getVolcopyId() {
        return volcopyId;
    }

    public void setVolcopyId(String volcopyId) {
        this.volcopyId = volcopyId;
    }
}
