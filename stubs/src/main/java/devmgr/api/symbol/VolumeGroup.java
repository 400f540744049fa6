// Stand-in for the vendor library's devmgr.api.symbol.VolumeGroup: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeGroup implements Serializable, devmgr.api.model.Identifiable, devmgr.api.model.Named {
    private String volumeGroupRef;
    private String label;
    private String worldWideName;
    private RAIDLevel raidLevel;
    private SecurityType securityType;
    private VolumeGroupState state;
    private VolumeStatus raidStatus;
    private int spindleSpeed;
    private boolean reservedSpaceAllocated;
    private ProtectionInformationCapabilities protectionInformationCapabilities;
    private VolumeGroupTypeData volumeGroupData;

    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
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

    public VolumeGroupState getState() {
        return state;
    }

    public void setState(VolumeGroupState state) {
        this.state = state;
    }

    public VolumeStatus getRaidStatus() {
        return raidStatus;
    }

    public void setRaidStatus(VolumeStatus raidStatus) {
        this.raidStatus = raidStatus;
    }

    public int getSpindleSpeed() {
        return spindleSpeed;
    }

    public void setSpindleSpeed(int spindleSpeed) {
        this.spindleSpeed = spindleSpeed;
    }

    public boolean isReservedSpaceAllocated() {
        return reservedSpaceAllocated;
    }

    public void setReservedSpaceAllocated(boolean reservedSpaceAllocated) {
        this.reservedSpaceAllocated = reservedSpaceAllocated;
    }

    public ProtectionInformationCapabilities getProtectionInformationCapabilities() {
        return protectionInformationCapabilities;
    }

    public void setProtectionInformationCapabilities(ProtectionInformationCapabilities protectionInformationCapabilities) {
        this.protectionInformationCapabilities = protectionInformationCapabilities;
    }

    public VolumeGroupTypeData getVolumeGroupData() {
        return volumeGroupData;
    }

    public void setVolumeGroupData(VolumeGroupTypeData volumeGroupData) {
        this.volumeGroupData = volumeGroupData;
    }

    public String getId() {
        return volumeGroupRef;
    }

    public String getName() {
        return label;
    }
}
