// Stand-in for the vendor library's devmgr.api.symbol.PITGroup: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import devmgr.api.model.Named;
import java.io.Serializable;

public class PITGroup implements Serializable, Identifiable, Named {
    private String pitGroupRef;
    private String label;
    private String baseVolume;
    private String repositoryVolume;
    private boolean consistencyGroup;
    private String consistencyGroupRef;
    private int autoDeleteLimit;
    private int fullWarnThreshold;
    private int clusterSize;
    private PITRepositoryFullPolicy repFullPolicy;
    private RollbackPriority rollbackPriority;

    public String getPitGroupRef() {
        return pitGroupRef;
    }

    public void setPitGroupRef(String pitGroupRef) {
        this.pitGroupRef = pitGroupRef;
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

    public boolean isConsistencyGroup() {
        return consistencyGroup;
    }

    public void setConsistencyGroup(boolean consistencyGroup) {
        this.consistencyGroup = consistencyGroup;
    }

    public String getConsistencyGroupRef() {
        return consistencyGroupRef;
    }

    public void setConsistencyGroupRef(String consistencyGroupRef) {
        this.consistencyGroupRef = consistencyGroupRef;
    }

    public int getAutoDeleteLimit() {
        return autoDeleteLimit;
    }

    public void setAutoDeleteLimit(int autoDeleteLimit) {
        this.autoDeleteLimit = autoDeleteLimit;
    }

    public int getFullWarnThreshold() {
        return fullWarnThreshold;
    }

    public void setFullWarnThreshold(int fullWarnThreshold) {
        this.fullWarnThreshold = fullWarnThreshold;
    }

    public int getClusterSize() {
        return clusterSize;
    }

    public void setClusterSize(int clusterSize) {
        this.clusterSize = clusterSize;
    }

    public PITRepositoryFullPolicy getRepFullPolicy() {
        return repFullPolicy;
    }

    public void setRepFullPolicy(PITRepositoryFullPolicy repFullPolicy) {
        this.repFullPolicy = repFullPolicy;
    }

    public RollbackPriority getRollbackPriority() {
        return rollbackPriority;
    }

    public void setRollbackPriority(RollbackPriority rollbackPriority) {
        this.rollbackPriority = rollbackPriority;
    }

    @Override
    public String getId() {
        return pitGroupRef;
    }

    @Override
    public String getName() {
        return label;
    }
}
