// Stand-in for the vendor library's devmgr.api.symbol.VolumeCopy: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class VolumeCopy implements Identifiable, Serializable {
    private String volcopyRef;
    private String worldWideName;
    private String sourceVolume;
    private String targetVolume;
    private String pgRef;
    private String currentManager;
    private VolumeCopyStatus status;
    private VolumeCopyPriority copyPriority;
    private boolean cloneCopy;
    private boolean idleTargetWriteProt;
    private boolean onlineCopy;

    public String getVolcopyRef() {
        return volcopyRef;
    }

    public void setVolcopyRef(String volcopyRef) {
        this.volcopyRef = volcopyRef;
    }

    public String getWorldWideName() {
        return worldWideName;
    }

    public void setWorldWideName(String worldWideName) {
        this.worldWideName = worldWideName;
    }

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

    public String getCurrentManager() {
        return currentManager;
    }

    public void setCurrentManager(String currentManager) {
        this.currentManager = currentManager;
    }

    public VolumeCopyStatus getStatus() {
        return status;
    }

    public void setStatus(VolumeCopyStatus status) {
        this.status = status;
    }

    public VolumeCopyPriority getCopyPriority() {
        return copyPriority;
    }

    public void setCopyPriority(VolumeCopyPriority copyPriority) {
        this.copyPriority = copyPriority;
    }

    public boolean isCloneCopy() {
        return cloneCopy;
    }

    public void setCloneCopy(boolean cloneCopy) {
        this.cloneCopy = cloneCopy;
    }

    public boolean isIdleTargetWriteProt() {
        return idleTargetWriteProt;
    }

    public void setIdleTargetWriteProt(boolean idleTargetWriteProt) {
        this.idleTargetWriteProt = idleTargetWriteProt;
    }

    public boolean isOnlineCopy() {
        return onlineCopy;
    }

    public void setOnlineCopy(boolean onlineCopy) {
        this.onlineCopy = onlineCopy;
    }

    public String getId() {
        return volcopyRef;
    }
}
