// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its host, host group, host port and LUN mapping procedures, and (to come) snapshots and consistency groups; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.model.HostGroup;
import devmgr.api.symbol.*;

final class HostsAndSnapshots {
    private final StandInArray a;

    HostsAndSnapshots(StandInArray array) {
        this.a = array;
    }

    void register() {
        a.on("createHost", (arg, s) -> {
            HostCreationDescriptor d = (HostCreationDescriptor) arg;
            HostChangeableProperties p = d.getSettings();
            String label = first(p == null ? null : p.getLabel(), d.getLabel());
            String cluster = first(p == null ? null : p.getClusterRef(), d.getClusterRef());
            int type = p != null && p.getHostTypeIndex() != null && p.getHostTypeIndex().length > 0 ? p.getHostTypeIndex()[0] : 0;
            return withRef(a.addHost(label, cluster, type).getHostRef());
        });
        a.on("setHostProperties", (arg, s) -> {
            HostPropertiesUpdateDescriptor d = (HostPropertiesUpdateDescriptor) arg;
            Host host = a.find(d.getHostRef(), Host.class);
            HostChangeableProperties p = d.getSettings();
            String label = first(p == null ? null : p.getLabel(), host.getLabel());
            if (!label.equals(host.getLabel())) {
                a.requireLabel(label, a.graph.getStoragePoolBundle().getHost());
            }
            String cluster = first(p == null ? null : p.getClusterRef(), host.getClusterRef());
            if (!NULL_REF.equals(cluster)) {
                a.find(cluster, Cluster.class);
            }
            int type = p != null && p.getHostTypeIndex() != null && p.getHostTypeIndex().length > 0
                    ? p.getHostTypeIndex()[0] : host.getHostTypeIndex();
            if (type < 0 || type >= a.graph.getSa().getHostType().length) {
                throw new Refused(ReturnCode.illegalParam);
            }
            host.setLabel(label);
            host.setClusterRef(cluster);
            host.setHostTypeIndex(type);
            return ReturnCode.ok;
        });
        a.on("createCluster", (arg, s) -> {
            a.requireLabel((String) arg, a.graph.getStoragePoolBundle().getCluster());
            HostGroup cluster = new HostGroup();
            cluster.setClusterRef(a.newRef(0x85));
            cluster.setLabel((String) arg);
            StoragePoolBundle pools = a.graph.getStoragePoolBundle();
            pools.setCluster(append(pools.getCluster(), fill(cluster)));
            return withRef(cluster.getClusterRef());
        });
        a.on("createAHostPort", (arg, s) -> {
            HostPortMutableProperties p = ((HostPortCreateDescriptor) arg).getSettings();
            String hostRef = first(p == null ? null : p.getHostRef(), null);
            a.find(hostRef, Host.class);
            HostPort port = new HostPort();
            port.setHostPortRef(a.newRef(0x38));
            port.setHostPortName(first(p.getLabel(), ""));
            port.setHostRef(hostRef);
            if (p.getPortId() != null && p.getPortId().length > 0) {
                port.setPortId(p.getPortId()[0]);
            }
            StoragePoolBundle pools = a.graph.getStoragePoolBundle();
            pools.setHostPort(append(pools.getHostPort(), fill(port)));
            InstanceReturned r = new InstanceReturned();
            r.setReturnCode(ReturnCode.ok);
            return r;
        });
        a.on("createLUNMapping", (arg, s) -> {
            LUNMappingCreationDescriptor d = (LUNMappingCreationDescriptor) arg;
            return withRef(a.map(d.getLun(), d.getVolumeRef(), d.getMapRef()).getLunMappingRef());
        });
        a.on("moveLUNMapping", (arg, s) -> {
            LUNMappingUpdateDescriptor d = (LUNMappingUpdateDescriptor) arg;
            LUNMapping old = a.find(d.getLunMappingRef(), LUNMapping.class);
            StoragePoolBundle pools = a.graph.getStoragePoolBundle();
            LUNMapping[] before = pools.getLunMapping();
            pools.setLunMapping(keep(before, m -> m != old));
            try {
                a.map(d.getLun(), old.getVolumeRef(), d.getMapRef()).setLunMappingRef(old.getLunMappingRef());
            } catch (Refused e) {
                pools.setLunMapping(before);
                throw e;
            }
            return ReturnCode.ok;
        });
    }
}
