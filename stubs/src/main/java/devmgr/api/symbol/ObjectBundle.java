// Stand-in for the vendor library's devmgr.api.symbol.ObjectBundle: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.DriveEx;
import devmgr.api.model.TrayEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import java.io.Serializable;

public class ObjectBundle implements Serializable {
    private long configGeneration;
    private StorageArray sa;
    private Controller[] controller;
    private DriveEx[] drive;
    private TrayEx[] tray;
    private VolumeGroupEx[] volumeGroup;
    private VolumeEx[] volume;
    private FreeExtent[] freeExtent;
    private IoInterface[] ioInterface;
    private DVEVolume[] dveVol;
    private Interposer[] interposer;
    private LockKeyID[] lockKeyIDs;
    private RemoteArray[] remoteArray;
    private ScheduleInstance[] schedule;
    private HighLevelVolBundle highLevelVolBundle;
    private StoragePoolBundle storagePoolBundle;
    private ComponentBundle componentBundle;
    private FlashCacheBundle flashCacheBundle;
    private ConsistencyGroupBundle consistencyGroupBundle;
    private ApplicationAwarenessBundle applicationAwarenessBundle;
    private GhostVolBundle ghostVolBundle;
    private SNMPAgentBundle snmpBundle;

    public long getConfigGeneration() {
        return configGeneration;
    }

    public void setConfigGeneration(long configGeneration) {
        this.configGeneration = configGeneration;
    }

    public StorageArray getSa() {
        return sa;
    }

    public void setSa(StorageArray sa) {
        this.sa = sa;
    }

    public Controller[] getController() {
        return controller;
    }

    public void setController(Controller[] controller) {
        this.controller = controller;
    }

    public DriveEx[] getDrive() {
        return drive;
    }

    public void setDrive(DriveEx[] drive) {
        this.drive = drive;
    }

    public TrayEx[] getTray() {
        return tray;
    }

    public void setTray(TrayEx[] tray) {
        this.tray = tray;
    }

    public VolumeGroupEx[] getVolumeGroup() {
        return volumeGroup;
    }

    public void setVolumeGroup(VolumeGroupEx[] volumeGroup) {
        this.volumeGroup = volumeGroup;
    }

    public VolumeEx[] getVolume() {
        return volume;
    }

    public void setVolume(VolumeEx[] volume) {
        this.volume = volume;
    }

    public FreeExtent[] getFreeExtent() {
        return freeExtent;
    }

    public void setFreeExtent(FreeExtent[] freeExtent) {
        this.freeExtent = freeExtent;
    }

    public IoInterface[] getIoInterface() {
        return ioInterface;
    }

    public void setIoInterface(IoInterface[] ioInterface) {
        this.ioInterface = ioInterface;
    }

    public DVEVolume[] getDveVol() {
        return dveVol;
    }

    public void setDveVol(DVEVolume[] dveVol) {
        this.dveVol = dveVol;
    }

    public Interposer[] getInterposer() {
        return interposer;
    }

    public void setInterposer(Interposer[] interposer) {
        this.interposer = interposer;
    }

    public LockKeyID[] getLockKeyIDs() {
        return lockKeyIDs;
    }

    public void setLockKeyIDs(LockKeyID[] lockKeyIDs) {
        this.lockKeyIDs = lockKeyIDs;
    }

    public RemoteArray[] getRemoteArray() {
        return remoteArray;
    }

    public void setRemoteArray(RemoteArray[] remoteArray) {
        this.remoteArray = remoteArray;
    }

    public ScheduleInstance[] getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleInstance[] schedule) {
        this.schedule = schedule;
    }

    public HighLevelVolBundle getHighLevelVolBundle() {
        return highLevelVolBundle;
    }

    public void setHighLevelVolBundle(HighLevelVolBundle highLevelVolBundle) {
        this.highLevelVolBundle = highLevelVolBundle;
    }

    public StoragePoolBundle getStoragePoolBundle() {
        return storagePoolBundle;
    }

    public void setStoragePoolBundle(StoragePoolBundle storagePoolBundle) {
        this.storagePoolBundle = storagePoolBundle;
    }

    public ComponentBundle getComponentBundle() {
        return componentBundle;
    }

    public void setComponentBundle(ComponentBundle componentBundle) {
        this.componentBundle = componentBundle;
    }

    public FlashCacheBundle getFlashCacheBundle() {
        return flashCacheBundle;
    }

    public void setFlashCacheBundle(FlashCacheBundle flashCacheBundle) {
        this.flashCacheBundle = flashCacheBundle;
    }

    public ConsistencyGroupBundle getConsistencyGroupBundle() {
        return consistencyGroupBundle;
    }

    public void setConsistencyGroupBundle(ConsistencyGroupBundle consistencyGroupBundle) {
        this.consistencyGroupBundle = consistencyGroupBundle;
    }

    public ApplicationAwarenessBundle getApplicationAwarenessBundle() {
        return applicationAwarenessBundle;
    }

    public void setApplicationAwarenessBundle(ApplicationAwarenessBundle applicationAwarenessBundle) {
        this.applicationAwarenessBundle = applicationAwarenessBundle;
    }

    public GhostVolBundle getGhostVolBundle() {
        return ghostVolBundle;
    }

    public void setGhostVolBundle(GhostVolBundle ghostVolBundle) {
        this.ghostVolBundle = ghostVolBundle;
    }

    public SNMPAgentBundle getSnmpBundle() {
        return snmpBundle;
    }

    public void setSnmpBundle(SNMPAgentBundle snmpBundle) {
        this.snmpBundle = snmpBundle;
    }
}
