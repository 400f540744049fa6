// Stand-in for the vendor library's devmgr.api.symbol.SAData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SAData implements Serializable {
    private SAIdentifier saId;
    private String storageArrayLabel;
    private String fwVersion;
    private String appVersion;
    private String bootVersion;
    private String nvsramVersion;
    private String chassisSerialNumber;
    private long bootTime;
    private long configGeneration;
    private long lastCriticalMelSeqNumber;
    private boolean needsAttention;
    private ExtendedSAData extendedSAData;
    private boolean responseFromAgent;
    private int[] arrayAttributes;
    private AccessibleController[] controllers;

    public SAIdentifier getSaId() {
        return saId;
    }

    public void setSaId(SAIdentifier saId) {
        this.saId = saId;
    }

    public String getStorageArrayLabel() {
        return storageArrayLabel;
    }

    public void setStorageArrayLabel(String storageArrayLabel) {
        this.storageArrayLabel = storageArrayLabel;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

    public String getNvsramVersion() {
        return nvsramVersion;
    }

    public void setNvsramVersion(String nvsramVersion) {
        this.nvsramVersion = nvsramVersion;
    }

    public String getChassisSerialNumber() {
        return chassisSerialNumber;
    }

    public void setChassisSerialNumber(String chassisSerialNumber) {
        this.chassisSerialNumber = chassisSerialNumber;
    }

    public long getBootTime() {
        return bootTime;
    }

    public void setBootTime(long bootTime) {
        this.bootTime = bootTime;
    }

    public long getConfigGeneration() {
        return configGeneration;
    }

    public void setConfigGeneration(long configGeneration) {
        this.configGeneration = configGeneration;
    }

    public long getLastCriticalMelSeqNumber() {
        return lastCriticalMelSeqNumber;
    }

    public void setLastCriticalMelSeqNumber(long lastCriticalMelSeqNumber) {
        this.lastCriticalMelSeqNumber = lastCriticalMelSeqNumber;
    }

    public boolean isNeedsAttention() {
        return needsAttention;
    }

    public void setNeedsAttention(boolean needsAttention) {
        this.needsAttention = needsAttention;
    }

    public ExtendedSAData getExtendedSAData() {
        return extendedSAData;
    }

    public void setExtendedSAData(ExtendedSAData extendedSAData) {
        this.extendedSAData = extendedSAData;
    }

    public boolean isResponseFromAgent() {
        return responseFromAgent;
    }

    public void setResponseFromAgent(boolean responseFromAgent) {
        this.responseFromAgent = responseFromAgent;
    }

    public int[] getArrayAttributes() {
        return arrayAttributes;
    }

    public void setArrayAttributes(int[] arrayAttributes) {
        this.arrayAttributes = arrayAttributes;
    }

    public AccessibleController[] getControllers() {
        return controllers;
    }

    public void setControllers(AccessibleController[] controllers) {
        this.controllers = controllers;
    }
}
