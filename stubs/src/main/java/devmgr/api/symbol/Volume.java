// Stand-in for the vendor library's devmgr.api.symbol.Volume: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class Volume implements Serializable {
    private String volumeRef;
    private String label;
    private String worldWideName;
    private String volumeGroupRef;
    private long capacity;
    private int blkSize;
    private int segmentSize;
    private ProtectionType protectionType;
    private VolumeStatus status;
    private VolumeAction action;
    private VolumeCache cache;
    private VolumeMediaScanParams mediaScan;
    private String currentManager;
    private String preferredManager;
    private int reconPriority;
    private boolean dssPreallocEnabled;
    private boolean preReadRedundancyCheckEnabled;
    private VolumePerms perms;
    private int volumeHandle;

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

    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public int getBlkSize() {
        return blkSize;
    }

    public void setBlkSize(int blkSize) {
        this.blkSize = blkSize;
    }

    public int getSegmentSize() {
        return segmentSize;
    }

    public void setSegmentSize(int segmentSize) {
        this.segmentSize = segmentSize;
    }

    public ProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(ProtectionType protectionType) {
        this.protectionType = protectionType;
    }

    public VolumeStatus getStatus() {
        return status;
    }

    public void setStatus(VolumeStatus status) {
        this.status = status;
    }

    public VolumeAction getAction() {
        return action;
    }

    public void setAction(VolumeAction action) {
        this.action = action;
    }

    public VolumeCache getCache() {
        return cache;
    }

    public void setCache(VolumeCache cache) {
        this.cache = cache;
    }

    public VolumeMediaScanParams getMediaScan() {
        return mediaScan;
    }

    public void setMediaScan(VolumeMediaScanParams mediaScan) {
        this.mediaScan = mediaScan;
    }

    public String getCurrentManager() {
        return currentManager;
    }

    public void setCurrentManager(String currentManager) {
        this.currentManager = currentManager;
    }

    public String getPreferredManager() {
        return preferredManager;
    }

    public void setPreferredManager(String preferredManager) {
        this.preferredManager = preferredManager;
    }

    public int getReconPriority() {
        return reconPriority;
    }

    public void setReconPriority(int reconPriority) {
        this.reconPriority = reconPriority;
    }

    public boolean isDssPreallocEnabled() {
        return dssPreallocEnabled;
    }

    public void setDssPreallocEnabled(boolean dssPreallocEnabled) {
        this.dssPreallocEnabled = dssPreallocEnabled;
    }

    public boolean isPreReadRedundancyCheckEnabled() {
        return preReadRedundancyCheckEnabled;
    }

    public void setPreReadRedundancyCheckEnabled(boolean preReadRedundancyCheckEnabled) {
        this.preReadRedundancyCheckEnabled = preReadRedundancyCheckEnabled;
    }

    public VolumePerms getPerms() {
        return perms;
    }

    public void setPerms(VolumePerms perms) {
        this.perms = perms;
    }

    public int getVolumeHandle() {
        return volumeHandle;
    }

    public void setVolumeHandle(int volumeHandle) {
        this.volumeHandle = volumeHandle;
    }

    public String getId() {
        return volumeRef;
    }
}
