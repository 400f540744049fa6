// Stand-in for the vendor library's devmgr.api.model.VolumeGroupEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.DriveMediaType;
import devmgr.api.symbol.FreeExtent;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.VolumeGroup;

import java.util.Collections;
import java.util.List;

/** A volume group or disk pool with the space figures and drive types the object graph fetch works out. */
public class VolumeGroupEx extends VolumeGroup {
    private DriveSpindleSpeed normalizedSpindleSpeed;
    private long usedSpace;
    private long totalRaidedSpace;
    private long freeSpace;
    private long largestFreeExtentSize;
    private List<FreeExtent> extents = Collections.emptyList();
    private DriveMediaType driveMediaType;
    private PhysicalDriveType drivePhysicalType;

    public boolean isDiskPool() {
        return getRaidLevel() == RAIDLevel.raidDiskPool;
    }

    public DriveSpindleSpeed getNormalizedSpindleSpeed() {
        return normalizedSpindleSpeed;
    }

    public void setNormalizedSpindleSpeed(DriveSpindleSpeed normalizedSpindleSpeed) {
        this.normalizedSpindleSpeed = normalizedSpindleSpeed;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public long getTotalRaidedSpace() {
        return totalRaidedSpace;
    }

    public void setTotalRaidedSpace(long totalRaidedSpace) {
        this.totalRaidedSpace = totalRaidedSpace;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public long getLargestFreeExtentSize() {
        return largestFreeExtentSize;
    }

    public void setLargestFreeExtentSize(long largestFreeExtentSize) {
        this.largestFreeExtentSize = largestFreeExtentSize;
    }

    public List<FreeExtent> getExtents() {
        return extents;
    }

    public void setExtents(List<FreeExtent> extents) {
        this.extents = extents;
    }

    public DriveMediaType getDriveMediaType() {
        return driveMediaType;
    }

    public void setDriveMediaType(DriveMediaType driveMediaType) {
        this.driveMediaType = driveMediaType;
    }

    public PhysicalDriveType getDrivePhysicalType() {
        return drivePhysicalType;
    }

    public void setDrivePhysicalType(PhysicalDriveType drivePhysicalType) {
        this.drivePhysicalType = drivePhysicalType;
    }
}
