// Stand-in for the vendor library's devmgr.api.symbol.RemoteVolume: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RemoteVolume implements Serializable {
    private String remoteVolRef;
    private String remoteVolWWN;
    private String worldWideName;
    private SAIdentifier remoteArrayId;
    private long remoteVolCapacity;
    private String remoteVolUserLabel;
    private VolumePerms perms;
    private String manager;
    private int volumeHandle;

    public String getRemoteVolRef() {
        return remoteVolRef;
    }

    public void setRemoteVolRef(String remoteVolRef) {
        this.remoteVolRef = remoteVolRef;
    }

    public String getRemoteVolWWN() {
        return remoteVolWWN;
    }

    public void setRemoteVolWWN(String remoteVolWWN) {
        this.remoteVolWWN = remoteVolWWN;
    }

    public String getWorldWideName() {
        return worldWideName;
    }

    public void setWorldWideName(String worldWideName) {
        this.worldWideName = worldWideName;
    }

    public SAIdentifier getRemoteArrayId() {
        return remoteArrayId;
    }

    public void setRemoteArrayId(SAIdentifier remoteArrayId) {
        this.remoteArrayId = remoteArrayId;
    }

    public long getRemoteVolCapacity() {
        return remoteVolCapacity;
    }

    public void setRemoteVolCapacity(long remoteVolCapacity) {
        this.remoteVolCapacity = remoteVolCapacity;
    }

    public String getRemoteVolUserLabel() {
        return remoteVolUserLabel;
    }

    public void setRemoteVolUserLabel(String remoteVolUserLabel) {
        this.remoteVolUserLabel = remoteVolUserLabel;
    }

    public VolumePerms getPerms() {
        return perms;
    }

    public void setPerms(VolumePerms perms) {
        this.perms = perms;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public int getVolumeHandle() {
        return volumeHandle;
    }

    public void setVolumeHandle(int volumeHandle) {
        this.volumeHandle = volumeHandle;
    }
}
