// Stand-in for the vendor library's devmgr.api.symbol.ThinVolume: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Mutable holder of a thin volume's references, label, capacities, status, policies and cache
 * settings; getId returns volumeRef, so it and getVolumeRef always agree, and there is no separate
 * id field. Numeric fields read zero and object fields null until set.
 */
public class ThinVolume implements Serializable {
    private String preferredManager;
    private long capacity;
    private String volumeRef;
    private String label;
    private String worldWideName;
    private String currentManager;
    private String repositoryRef;
    private ProtectionType protectionType;
    private ThinVolumeStatus status;
    private ThinVolumeRepositoryExpansionPolicy expansionPolicy;
    private long currentProvisionedCapacity;
    private long provisionedCapacityQuota;
    private VolumeCache cacheSettings;
    private int segmentSize;

    public String getPreferredManager() {
        return preferredManager;
    }

    public void setPreferredManager(String preferredManager) {
        this.preferredManager = preferredManager;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getWorldWideName() {
        return worldWideName;
    }

    public void setWorldWideName(String worldWideName) {
        this.worldWideName = worldWideName;
    }

    public String getCurrentManager() {
        return currentManager;
    }

    public void setCurrentManager(String currentManager) {
        this.currentManager = currentManager;
    }

    public String getRepositoryRef() {
        return repositoryRef;
    }

    public void setRepositoryRef(String repositoryRef) {
        this.repositoryRef = repositoryRef;
    }

    public ProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(ProtectionType protectionType) {
        this.protectionType = protectionType;
    }

    public ThinVolumeStatus getStatus() {
        return status;
    }

    public void setStatus(ThinVolumeStatus status) {
        this.status = status;
    }

    public ThinVolumeRepositoryExpansionPolicy getExpansionPolicy() {
        return expansionPolicy;
    }

    public void setExpansionPolicy(ThinVolumeRepositoryExpansionPolicy expansionPolicy) {
        this.expansionPolicy = expansionPolicy;
    }

    public long getCurrentProvisionedCapacity() {
        return currentProvisionedCapacity;
    }

    public void setCurrentProvisionedCapacity(long currentProvisionedCapacity) {
        this.currentProvisionedCapacity = currentProvisionedCapacity;
    }

    public long getProvisionedCapacityQuota() {
        return provisionedCapacityQuota;
    }

    public void setProvisionedCapacityQuota(long provisionedCapacityQuota) {
        this.provisionedCapacityQuota = provisionedCapacityQuota;
    }

    public String getId() {
        return volumeRef;
    }

    public VolumeCache getCacheSettings() {
        return cacheSettings;
    }

    public void setCacheSettings(VolumeCache cacheSettings) {
        this.cacheSettings = cacheSettings;
    }

    public int getSegmentSize() {
        return segmentSize;
    }

    public void setSegmentSize(int segmentSize) {
        this.segmentSize = segmentSize;
    }
}
