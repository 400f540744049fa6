// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Mutable holder for every input of a thin volume creation, including a nested repository creation
 * descriptor; setters store values without checks, so any capacity, threshold or null is accepted.
 */
public class ThinVolumeCreationDescriptor implements Serializable {
    private String volumeLabel;
    private String manager;
    private long virtualCapacity;
    private long provisionedCapacityQuota;
    private int growthAlertThreshold;
    private int readAhead;
    private boolean noMapping;
    private ProtectionType protectionType;
    private ThinVolumeRepositoryExpansionPolicy repositoryExpansionPolicy;
    private ConcatVolumeCreationDescriptor repositoryCreationDescriptor;

    public String getVolumeLabel() {
        return volumeLabel;
    }

    public void setVolumeLabel(String volumeLabel) {
        this.volumeLabel = volumeLabel;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public long getVirtualCapacity() {
        return virtualCapacity;
    }

    public void setVirtualCapacity(long virtualCapacity) {
        this.virtualCapacity = virtualCapacity;
    }

    public long getProvisionedCapacityQuota() {
        return provisionedCapacityQuota;
    }

    public void setProvisionedCapacityQuota(long provisionedCapacityQuota) {
        this.provisionedCapacityQuota = provisionedCapacityQuota;
    }

    public int getGrowthAlertThreshold() {
        return growthAlertThreshold;
    }

    public void setGrowthAlertThreshold(int growthAlertThreshold) {
        this.growthAlertThreshold = growthAlertThreshold;
    }

    public int getReadAhead() {
        return readAhead;
    }

    public void setReadAhead(int readAhead) {
        this.readAhead = readAhead;
    }

    public boolean isNoMapping() {
        return noMapping;
    }

    public void setNoMapping(boolean noMapping) {
        this.noMapping = noMapping;
    }

    public ProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(ProtectionType protectionType) {
        this.protectionType = protectionType;
    }

    public ThinVolumeRepositoryExpansionPolicy getRepositoryExpansionPolicy() {
        return repositoryExpansionPolicy;
    }

    public void setRepositoryExpansionPolicy(ThinVolumeRepositoryExpansionPolicy repositoryExpansionPolicy) {
        this.repositoryExpansionPolicy = repositoryExpansionPolicy;
    }

    public ConcatVolumeCreationDescriptor getRepositoryCreationDescriptor() {
        return repositoryCreationDescriptor;
    }

    public void setRepositoryCreationDescriptor(ConcatVolumeCreationDescriptor repositoryCreationDescriptor) {
        this.repositoryCreationDescriptor = repositoryCreationDescriptor;
    }
}
