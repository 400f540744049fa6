// Stand-in for the vendor library's devmgr.api.symbol.Drive: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class Drive implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String driveRef;
    private String worldWideName;
    private String serialNumber;
    private String manufacturer;
    private String productID;
    private String softwareVersion;
    private DriveStatus status;
    private boolean available;
    private boolean hotSpare;
    private boolean removed;
    private boolean offline;
    private boolean pfa;
    private DrivePfaReason pfaReason;
    private boolean uncertified;
    private boolean invalidDriveData;
    private boolean nonRedundantAccess;
    private boolean hasDegradedChannel;
    private boolean fdeCapable;
    private boolean fdeEnabled;
    private boolean fdeLocked;
    private String lockKeyID;
    private String currentVolumeGroupRef;
    private String sparedForDriveRef;
    private int volumeGroupIndex;
    private int blkSize;
    private long rawCapacity;
    private long usableCapacity;
    private int spindleSpeed;
    private DriveMediaType driveMediaType;
    private PhysicalDriveType phyDriveType;
    private Drive.PhysicalDriveTypeData phyDriveTypeData;
    private DriveTypeData interfaceType;
    private Location physicalLocation;
    private ProtectionInformationCapabilities protectionInformationCapabilities;
    private boolean interposerPresent;
    private String interposerRef;

    public String getDriveRef() {
        return driveRef;
    }

    public void setDriveRef(String driveRef) {
        this.driveRef = driveRef;
    }

    public String getWorldWideName() {
        return worldWideName;
    }

    public void setWorldWideName(String worldWideName) {
        this.worldWideName = worldWideName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public DriveStatus getStatus() {
        return status;
    }

    public void setStatus(DriveStatus status) {
        this.status = status;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isHotSpare() {
        return hotSpare;
    }

    public void setHotSpare(boolean hotSpare) {
        this.hotSpare = hotSpare;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isPfa() {
        return pfa;
    }

    public void setPfa(boolean pfa) {
        this.pfa = pfa;
    }

    public DrivePfaReason getPfaReason() {
        return pfaReason;
    }

    public void setPfaReason(DrivePfaReason pfaReason) {
        this.pfaReason = pfaReason;
    }

    public boolean isUncertified() {
        return uncertified;
    }

    public void setUncertified(boolean uncertified) {
        this.uncertified = uncertified;
    }

    public boolean isInvalidDriveData() {
        return invalidDriveData;
    }

    public void setInvalidDriveData(boolean invalidDriveData) {
        this.invalidDriveData = invalidDriveData;
    }

    public boolean isNonRedundantAccess() {
        return nonRedundantAccess;
    }

    public void setNonRedundantAccess(boolean nonRedundantAccess) {
        this.nonRedundantAccess = nonRedundantAccess;
    }

    public boolean isHasDegradedChannel() {
        return hasDegradedChannel;
    }

    public void setHasDegradedChannel(boolean hasDegradedChannel) {
        this.hasDegradedChannel = hasDegradedChannel;
    }

    public boolean isFdeCapable() {
        return fdeCapable;
    }

    public void setFdeCapable(boolean fdeCapable) {
        this.fdeCapable = fdeCapable;
    }

    public boolean isFdeEnabled() {
        return fdeEnabled;
    }

    public void setFdeEnabled(boolean fdeEnabled) {
        this.fdeEnabled = fdeEnabled;
    }

    public boolean isFdeLocked() {
        return fdeLocked;
    }

    public void setFdeLocked(boolean fdeLocked) {
        this.fdeLocked = fdeLocked;
    }

    public String getLockKeyID() {
        return lockKeyID;
    }

    public void setLockKeyID(String lockKeyID) {
        this.lockKeyID = lockKeyID;
    }

    public String getCurrentVolumeGroupRef() {
        return currentVolumeGroupRef;
    }

    public void setCurrentVolumeGroupRef(String currentVolumeGroupRef) {
        this.currentVolumeGroupRef = currentVolumeGroupRef;
    }

    public String getSparedForDriveRef() {
        return sparedForDriveRef;
    }

    public void setSparedForDriveRef(String sparedForDriveRef) {
        this.sparedForDriveRef = sparedForDriveRef;
    }

    public int getVolumeGroupIndex() {
        return volumeGroupIndex;
    }

    public void setVolumeGroupIndex(int volumeGroupIndex) {
        this.volumeGroupIndex = volumeGroupIndex;
    }

    public int getBlkSize() {
        return blkSize;
    }

    public void setBlkSize(int blkSize) {
        this.blkSize = blkSize;
    }

    public long getRawCapacity() {
        return rawCapacity;
    }

    public void setRawCapacity(long rawCapacity) {
        this.rawCapacity = rawCapacity;
    }

    public long getUsableCapacity() {
        return usableCapacity;
    }

    public void setUsableCapacity(long usableCapacity) {
        this.usableCapacity = usableCapacity;
    }

    public int getSpindleSpeed() {
        return spindleSpeed;
    }

    public void setSpindleSpeed(int spindleSpeed) {
        this.spindleSpeed = spindleSpeed;
    }

    public DriveMediaType getDriveMediaType() {
        return driveMediaType;
    }

    public void setDriveMediaType(DriveMediaType driveMediaType) {
        this.driveMediaType = driveMediaType;
    }

    public PhysicalDriveType getPhyDriveType() {
        return phyDriveType;
    }

    public void setPhyDriveType(PhysicalDriveType phyDriveType) {
        this.phyDriveType = phyDriveType;
    }

    public Drive.PhysicalDriveTypeData getPhyDriveTypeData() {
        return phyDriveTypeData;
    }

    public void setPhyDriveTypeData(Drive.PhysicalDriveTypeData phyDriveTypeData) {
        this.phyDriveTypeData = phyDriveTypeData;
    }

    public DriveTypeData getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(DriveTypeData interfaceType) {
        this.interfaceType = interfaceType;
    }

    public Location getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(Location physicalLocation) {
        this.physicalLocation = physicalLocation;
    }

    public ProtectionInformationCapabilities getProtectionInformationCapabilities() {
        return protectionInformationCapabilities;
    }

    public void setProtectionInformationCapabilities(ProtectionInformationCapabilities protectionInformationCapabilities) {
        this.protectionInformationCapabilities = protectionInformationCapabilities;
    }

    public boolean isInterposerPresent() {
        return interposerPresent;
    }

    public void setInterposerPresent(boolean interposerPresent) {
        this.interposerPresent = interposerPresent;
    }

    public String getInterposerRef() {
        return interposerRef;
    }

    public void setInterposerRef(String interposerRef) {
        this.interposerRef = interposerRef;
    }

    public String getId() {
        return driveRef;
    }

    public static class PhysicalDriveTypeData implements Serializable {
        private static final long serialVersionUID = 1L;
        private SataDriveAttributes sataDriveAttributes;

        public SataDriveAttributes getSataDriveAttributes() {
            return sataDriveAttributes;
        }

        public void setSataDriveAttributes(SataDriveAttributes sataDriveAttributes) {
            this.sataDriveAttributes = sataDriveAttributes;
        }
    }

    public static class SataDriveAttributes implements Serializable {
        private static final long serialVersionUID = 1L;
        private String ataDiskFwRevision;

        public String getAtaDiskFwRevision() {
            return ataDiskFwRevision;
        }

        public void setAtaDiskFwRevision(String ataDiskFwRevision) {
            this.ataDiskFwRevision = ataDiskFwRevision;
        }
    }
}
