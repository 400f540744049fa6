// Stand-in for the vendor library's devmgr.api.symbol.StagedFirmware: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class StagedFirmware implements Serializable {
    private boolean stagedFwValid;
    private long timeStamp;
    private String fwVersion;
    private String appVersion;
    private String bootVersion;
    private String nvsramVersion;
    private VersionDescriptor[] codeVersions;

    public boolean isStagedFwValid() {
        return stagedFwValid;
    }

    public void setStagedFwValid(boolean stagedFwValid) {
        this.stagedFwValid = stagedFwValid;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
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

    public VersionDescriptor[] getCodeVersions() {
        return codeVersions;
    }

    public void setCodeVersions(VersionDescriptor[] codeVersions) {
        this.codeVersions = codeVersions;
    }
}
