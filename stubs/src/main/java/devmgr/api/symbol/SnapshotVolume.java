// Stand-in for the vendor library's devmgr.api.symbol.SnapshotVolume: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class SnapshotVolume implements Identifiable, Serializable {
    private String worldWideName;
    private String snapshotRef;
    private String label;
    private String baseVolume;
    private String repositoryVolume;
    private String currentManager;
    private SnapshotStatus status;
    private long extentSize;
    private long extentStart;
    private int fullWarnThreshold;
    private RepositoryFullPolicy repFullPolicy;
    private RollbackPriority rollbackPriority;
    private boolean repositoryFull;

    public String getWorldWideName() {
        return worldWideName;
    }

    public void setWorldWideName(String worldWideName) {
        this.worldWideName = worldWideName;
    }

    public String getSnapshotRef() {
        return snapshotRef;
    }

    public void setSnapshotRef(String snapshotRef) {
        this.snapshotRef = snapshotRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getBaseVolume() {
        return baseVolume;
    }

    public void setBaseVolume(String baseVolume) {
        this.baseVolume = baseVolume;
    }

    public String getRepositoryVolume() {
        return repositoryVolume;
    }

    public void setRepositoryVolume(String repositoryVolume) {
        this.repositoryVolume = repositoryVolume;
    }

    public String getCurrentManager() {
        return currentManager;
    }

    public void setCurrentManager(String currentManager) {
        this.currentManager = currentManager;
    }

    public SnapshotStatus getStatus() {
        return status;
    }

    public void setStatus(SnapshotStatus status) {
        this.status = status;
    }

    public long getExtentSize() {
        return extentSize;
    }

    public void setExtentSize(long extentSize) {
        this.extentSize = extentSize;
    }

    public long getExtentStart() {
        return extentStart;
    }

    public void setExtentStart(long extentStart) {
        this.extentStart = extentStart;
    }

    public int getFullWarnThreshold() {
        return fullWarnThreshold;
    }

    public void setFullWarnThreshold(int fullWarnThreshold) {
        this.fullWarnThreshold = fullWarnThreshold;
    }

    public RepositoryFullPolicy getRepFullPolicy() {
        return repFullPolicy;
    }

    public void setRepFullPolicy(RepositoryFullPolicy repFullPolicy) {
        this.repFullPolicy = repFullPolicy;
    }

    public RollbackPriority getRollbackPriority() {
        return rollbackPriority;
    }

    public void setRollbackPriority(RollbackPriority rollbackPriority) {
        this.rollbackPriority = rollbackPriority;
    }

    public boolean isRepositoryFull() {
        return repositoryFull;
    }

    public void setRepositoryFull(boolean repositoryFull) {
        this.repositoryFull = repositoryFull;
    }

    public String getId() {
        return snapshotRef;
    }
}
