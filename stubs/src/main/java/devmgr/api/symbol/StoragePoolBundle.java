// Stand-in for the vendor library's devmgr.api.symbol.StoragePoolBundle: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.HostEx;
import devmgr.api.model.HostGroup;
import java.io.Serializable;

public class StoragePoolBundle implements Serializable {
    private HostGroup[] cluster;
    private HostEx[] host;
    private HostPort[] hostPort;
    private Initiator[] initiator;
    private LUNMapping[] lunMapping;
    private RemoteTarget[] remoteTarget;
    private Target[] target;

    public HostGroup[] getCluster() {
        return cluster;
    }

    public void setCluster(HostGroup[] cluster) {
        this.cluster = cluster;
    }

    public HostEx[] getHost() {
        return host;
    }

    public void setHost(HostEx[] host) {
        this.host = host;
    }

    public HostPort[] getHostPort() {
        return hostPort;
    }

    public void setHostPort(HostPort[] hostPort) {
        this.hostPort = hostPort;
    }

    public Initiator[] getInitiator() {
        return initiator;
    }

    public void setInitiator(Initiator[] initiator) {
        this.initiator = initiator;
    }

    public LUNMapping[] getLunMapping() {
        return lunMapping;
    }

    public void setLunMapping(LUNMapping[] lunMapping) {
        this.lunMapping = lunMapping;
    }

    public RemoteTarget[] getRemoteTarget() {
        return remoteTarget;
    }

    public void setRemoteTarget(RemoteTarget[] remoteTarget) {
        this.remoteTarget = remoteTarget;
    }

    public Target[] getTarget() {
        return target;
    }

    public void setTarget(Target[] target) {
        this.target = target;
    }
}
