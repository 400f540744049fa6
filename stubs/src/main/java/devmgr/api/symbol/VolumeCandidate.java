// Stand-in for the vendor library's devmgr.api.symbol.VolumeCandidate: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeCandidate implements Serializable {
    private String freeExtentRef;
    private long rawSize;
    private long usableSize;
    private int driveCount;
    private DriveRefList driveRefList;
    private RAIDLevel raidLevel;
    private SecurityType securityType;
    private ProtectionInformationCapabilities protectionInformationCapabilities;

    public String getFreeExtentRef() {
        return freeExtentRef;
    }

    public void setFreeExtentRef(String freeExtentRef) {
        this.freeExtentRef = freeExtentRef;
    }

    public long getRawSize() {
        return rawSize;
    }

    public void setRawSize(long rawSize) {
        this.rawSize = rawSize;
    }

    public long getUsableSize() {
        return usableSize;
    }

    public void setUsableSize(long usableSize) {
        this.usableSize = usableSize;
    }

    public int getDriveCount() {
        return driveCount;
    }

    public void setDriveCount(int driveCount) {
        this.driveCount = driveCount;
    }

    public DriveRefList getDriveRefList() {
        return driveRefList;
    }

    public void setDriveRefList(DriveRefList driveRefList) {
        this.driveRefList = driveRefList;
    }

    public RAIDLevel getRaidLevel() {
        return raidLevel;
    }

    public void setRaidLevel(RAIDLevel raidLevel) {
        this.raidLevel = raidLevel;
    }

    public SecurityType getSecurityType() {
        return securityType;
    }

    public void setSecurityType(SecurityType securityType) {
        this.securityType = securityType;
    }

    public ProtectionInformationCapabilities getProtectionInformationCapabilities() {
        return protectionInformationCapabilities;
    }

    public void setProtectionInformationCapabilities(ProtectionInformationCapabilities protectionInformationCapabilities) {
        this.protectionInformationCapabilities = protectionInformationCapabilities;
    }
}
