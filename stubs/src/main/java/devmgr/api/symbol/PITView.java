// Stand-in for the vendor library's devmgr.api.symbol.PITView: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import devmgr.api.model.Named;
import java.io.Serializable;

public class PITView implements Serializable, Identifiable, Named {
    private String viewRef;
    private String label;
    private String baseVol;
    private String basePIT;
    private String repositoryVolume;
    private String currentManager;
    private String worldWideName;
    private PITViewStatus status;
    private PITViewAccessMode accessMode;
    private int fullWarnThreshold;
    private PITViewMembership membership;

    public String getViewRef() {
        return viewRef;
    }

    public void setViewRef(String viewRef) {
        this.viewRef = viewRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getBaseVol() {
        return baseVol;
    }

    public void setBaseVol(String baseVol) {
        this.baseVol = baseVol;
    }

    public String getBasePIT() {
        return basePIT;
    }

    public void setBasePIT(String basePIT) {
        this.basePIT = basePIT;
    }

    public String getRepositoryVolume() {
        return repositoryVolume;
    }

    public void setRepositoryVolume(String repositoryVolume) {
        this.repositoryVolume = repositoryVolume;
    }

    public String getCurrentManager() {
        return currentManager;
    }

    public void setCurrentManager(String currentManager) {
        this.currentManager = currentManager;
    }

    public String getWorldWideName() {
        return worldWideName;
    }

    public void setWorldWideName(String worldWideName) {
        this.worldWideName = worldWideName;
    }

    public PITViewStatus getStatus() {
        return status;
    }

    public void setStatus(PITViewStatus status) {
        this.status = status;
    }

    public PITViewAccessMode getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(PITViewAccessMode accessMode) {
        this.accessMode = accessMode;
    }

    public int getFullWarnThreshold() {
        return fullWarnThreshold;
    }

    public void setFullWarnThreshold(int fullWarnThreshold) {
        this.fullWarnThreshold = fullWarnThreshold;
    }

    public PITViewMembership getMembership() {
        return membership;
    }

    public void setMembership(PITViewMembership membership) {
        this.membership = membership;
    }

    @Override
    public String getId() {
        return viewRef;
    }

    @Override
    public String getName() {
        return label;
    }
}
