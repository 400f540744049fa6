// Stand-in for the vendor library's devmgr.api.symbol.VolumeCopyCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeCopyCreationDescriptor implements Serializable {
    private String sourceVolume;
    private String targetVolume;
    private String pgRef;
    private VolumeCopyPriority copyPriority;
    private boolean idleTargetWriteProt;
    private boolean disableSnapshot;

    public String getSourceVolume() {
        return sourceVolume;
    }

    public void setSourceVolume(String sourceVolume) {
        this.sourceVolume = sourceVolume;
    }

    public String getTargetVolume() {
        return targetVolume;
    }

    public void setTargetVolume(String targetVolume) {
        this.targetVolume = targetVolume;
    }

    public String getPgRef() {
        return pgRef;
    }

    public void setPgRef(String pgRef) {
        this.pgRef = pgRef;
    }

    public VolumeCopyPriority getCopyPriority() {
        return copyPriority;
    }

    public void setCopyPriority(VolumeCopyPriority copyPriority) {
        this.copyPriority = copyPriority;
    }

    public boolean isIdleTargetWriteProt() {
        return idleTargetWriteProt;
    }

    public void setIdleTargetWriteProt(boolean idleTargetWriteProt) {
        this.idleTargetWriteProt = idleTargetWriteProt;
    }

    public boolean isDisableSnapshot() {
        return disableSnapshot;
    }

    public void setDisableSnapshot(boolean disableSnapshot) {
        this.disableSnapshot = disableSnapshot;
    }
}
