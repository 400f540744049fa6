// Stand-in for the vendor library's devmgr.api.symbol.VolumeCandidateRequest: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeCandidateRequest implements Serializable {
    private CandidateSelectionTypeData candidateSelectionType;
    private PhysicalDriveType phyDriveType;
    private DriveMediaType driveMediaType;
    private RAIDLevel raidLevel;
    private SecurityType securityType;
    private boolean allocateReservedSpace;
    private boolean dssPreallocEnabled;
    private boolean onlyProtectionInformationCapable;
    private VolumeCandidateRequestTypeData volumeCandidateRequestData;

    public CandidateSelectionTypeData getCandidateSelectionType() {
        return candidateSelectionType;
    }

    public void setCandidateSelectionType(CandidateSelectionTypeData candidateSelectionType) {
        this.candidateSelectionType = candidateSelectionType;
    }

    public PhysicalDriveType getPhyDriveType() {
        return phyDriveType;
    }

    public void setPhyDriveType(PhysicalDriveType phyDriveType) {
        this.phyDriveType = phyDriveType;
    }

    public DriveMediaType getDriveMediaType() {
        return driveMediaType;
    }

    public void setDriveMediaType(DriveMediaType driveMediaType) {
        this.driveMediaType = driveMediaType;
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

    public boolean isAllocateReservedSpace() {
        return allocateReservedSpace;
    }

    public void setAllocateReservedSpace(boolean allocateReservedSpace) {
        this.allocateReservedSpace = allocateReservedSpace;
    }

    public boolean isDssPreallocEnabled() {
        return dssPreallocEnabled;
    }

    public void setDssPreallocEnabled(boolean dssPreallocEnabled) {
        this.dssPreallocEnabled = dssPreallocEnabled;
    }

    public boolean isOnlyProtectionInformationCapable() {
        return onlyProtectionInformationCapable;
    }

    public void setOnlyProtectionInformationCapable(boolean onlyProtectionInformationCapable) {
        this.onlyProtectionInformationCapable = onlyProtectionInformationCapable;
    }

    public VolumeCandidateRequestTypeData getVolumeCandidateRequestData() {
        return volumeCandidateRequestData;
    }

    public void setVolumeCandidateRequestData(VolumeCandidateRequestTypeData volumeCandidateRequestData) {
        this.volumeCandidateRequestData = volumeCandidateRequestData;
    }
}
