// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its host, host group, host port, initiator, LUN mapping, iSCSI and NVMe-oF interface procedures, and of its snapshot groups, images, views, legacy snapshots and consistency groups; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.model.HostGroup;
import devmgr.api.model.LegacySnapshotEx;
import devmgr.api.model.PitViewEx;
import devmgr.api.model.Snapshot;
import devmgr.api.model.SnapshotGroup;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HostsAndSnapshots {
    static final String IPV4 = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)";
    private final StandInArray a;
    /** Images taken together (a consistency group's) share a sequence number. */
    private long nextSequence = 1;
    /** The schedule that takes each snapshot group's images. */
    private final Map<String, String> schedules = new HashMap<>();
    /** When each image, legacy snapshot and read-write view began to keep changed data, in array seconds. */
    private final Map<String, Long> since = new HashMap<>();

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
        a.on("setHostPortProperties", (arg, s) -> {
            HostPortPropertiesUpdateDescriptor d = (HostPortPropertiesUpdateDescriptor) arg;
            HostPort port = byRef(a.graph.getStoragePoolBundle().getHostPort(), HostPort::getHostPortRef, d.getHostPortRef());
            HostPortMutableProperties p = d.getSettings();
            String hostRef = first(p.getHostRef(), port.getHostRef());
            a.find(hostRef, Host.class);
            String label = first(p.getLabel(), port.getHostPortName());
            SCSIInitiatorPortId id = p.getPortId() != null && p.getPortId().length > 0 ? p.getPortId()[0] : port.getPortId();
            if (label.trim().isEmpty() || label.length() > 30 || id.getIoInterfaceType() != port.getPortId().getIoInterfaceType()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            port.setHostRef(hostRef);
            port.setHostPortName(label);
            port.setPortId(id);
            return ReturnCode.ok;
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
        a.on("createInitiator", (arg, s) -> {
            InitiatorChangeableProperties p = ((InitiatorCreationDescriptor) arg).getSettings();
            String hostRef = first(p.getHostRef(), null);
            a.find(hostRef, Host.class);
            ScsiNodeName name = p.getNodeName() != null && p.getNodeName().length > 0 ? p.getNodeName()[0] : null;
            StoragePoolBundle pools = a.graph.getStoragePoolBundle();
            requireUniqueNodeName(name, pools.getInitiator(), null);
            Initiator initiator = new Initiator();
            initiator.setInitiatorRef(a.newRef(0x39));
            initiator.setLabel(first(p.getLabel(), ""));
            initiator.setHostRef(hostRef);
            initiator.setNodeName(name);
            if (p.getConfiguredAuthMethods() != null && p.getConfiguredAuthMethods().length > 0) {
                initiator.setConfiguredAuthMethods(p.getConfiguredAuthMethods()[0]);
            }
            pools.setInitiator(append(pools.getInitiator(), fill(initiator)));
            InstanceReturned r = new InstanceReturned();
            r.setReturnCode(ReturnCode.ok);
            return r;
        });
        a.on("setInitiatorProperties", (arg, s) -> {
            InitiatorPropertiesUpdateDescriptor d = (InitiatorPropertiesUpdateDescriptor) arg;
            StoragePoolBundle pools = a.graph.getStoragePoolBundle();
            Initiator initiator = byRef(pools.getInitiator(), Initiator::getInitiatorRef, d.getInitiatorRef());
            InitiatorChangeableProperties p = d.getSettings();
            String hostRef = first(p.getHostRef(), initiator.getHostRef());
            a.find(hostRef, Host.class);
            String label = first(p.getLabel(), initiator.getLabel());
            if (!label.equals(initiator.getLabel())) {
                a.requireLabel(label, pools.getInitiator());
            }
            ScsiNodeName name = p.getNodeName() != null && p.getNodeName().length > 0 ? p.getNodeName()[0] : initiator.getNodeName();
            requireUniqueNodeName(name, pools.getInitiator(), initiator);
            if (name.getIoInterfaceType() != initiator.getNodeName().getIoInterfaceType()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            initiator.setHostRef(hostRef);
            initiator.setLabel(label);
            initiator.setNodeName(name);
            if (p.getConfiguredAuthMethods() != null && p.getConfiguredAuthMethods().length > 0) {
                initiator.setConfiguredAuthMethods(p.getConfiguredAuthMethods()[0]);
            }
            return ReturnCode.ok;
        });
        a.on("moveHost", (arg, s) -> {
            SYMbolRefPair d = (SYMbolRefPair) arg;
            Host host = a.find(d.getItemRef(), Host.class);
            if (!NULL_REF.equals(d.getContainerRef())) {
                a.find(d.getContainerRef(), Cluster.class);
            }
            host.setClusterRef(d.getContainerRef());
            return ReturnCode.ok;
        });

        // iSCSI and NVMe-oF: the entity, the targets, the NVMe-oF interface
        IscsiEntityData entity = a.graph.getSa().getIscsiEntityData();
        entity.setIsnsServerTcpListenPort(3205);
        entity.setIpv4IsnsServerAddressConfigMethod(IpV4ConfigMethod.configStatic);
        a.on("setIscsiEntityProperties", (arg, s) -> {
            IscsiEntityChangeableProperties p = ((IscsiEntityPropertiesUpdateDescriptor) arg).getSettings();
            String ipv4 = first(p.getIpv4IsnsServerAddress(), entity.getIpv4IsnsServerAddress());
            int port = p.getIsnsServerTcpListenPort().length > 0 ? p.getIsnsServerTcpListenPort()[0] : entity.getIsnsServerTcpListenPort();
            if (!ipv4.isEmpty() && !ipv4.matches(IPV4) || port < 1 || port > 65535) {
                throw new Refused(ReturnCode.illegalParam);
            }
            if (p.getIcmpPingResponseEnabled().length > 0) {
                entity.setIcmpPingResponseEnabled(p.getIcmpPingResponseEnabled()[0]);
            }
            if (p.getIsnsServerRegistrationEnabled().length > 0) {
                entity.setIsnsServerRegistrationEnabled(p.getIsnsServerRegistrationEnabled()[0]);
            }
            if (p.getUnnamedDiscoverySessionsEnabled().length > 0) {
                entity.setUnnamedDiscoverySessionsEnabled(p.getUnnamedDiscoverySessionsEnabled()[0]);
            }
            if (p.getIpv4IsnsServerAddressConfigMethod().length > 0) {
                entity.setIpv4IsnsServerAddressConfigMethod(p.getIpv4IsnsServerAddressConfigMethod()[0]);
            }
            entity.setIpv4IsnsServerAddress(ipv4);
            entity.setIpv6IsnsServerAddress(first(p.getIpv6IsnsServerAddress(), entity.getIpv6IsnsServerAddress()));
            entity.setIsnsServerTcpListenPort(port);
            return ReturnCode.ok;
        });
        a.on("setTargetProperties", (arg, s) -> {
            TargetPropertiesUpdateDescriptor d = (TargetPropertiesUpdateDescriptor) arg;
            Target target = byRef(a.graph.getStoragePoolBundle().getTarget(), Target::getTargetRef, d.getTarget());
            TargetChangeableProperties p = d.getSettings();
            if (target.getNodeName().getIoInterfaceType() != IOInterfaceType.iscsi) {
                throw new Refused(ReturnCode.illegalParam);
            }
            if (p.getAlias().length > 0) {
                target.setAlias(p.getAlias()[0]);
            }
            if (p.getConfiguredAuthMethods().length > 0) {
                target.setConfiguredAuthMethods(p.getConfiguredAuthMethods()[0]);
            }
            return ReturnCode.ok;
        });
        addNvmeofInterface();
        a.on("setNVMeHostInterfaceProperties", (arg, s) -> {
            NVMeInterfacePropertiesUpdateDescriptor d = (NVMeInterfacePropertiesUpdateDescriptor) arg;
            IoInterface io = a.find(d.getNvmeInterface(), IoInterface.class);
            NVMeoFProtocolProperties nvmeof = null;
            for (CommandProtocolProperties p : io.getCommandProtocolPropertiesList().getCommandProtocolProperties()) {
                if (p.getCommandProtocol() == CommandProtocol.nvme) {
                    nvmeof = p.getNvmeProperties().getNvmeofProperties();
                }
            }
            ExtendedNVMeInterfaceChangableProperties x = d.getSettings().getProperties();
            String[] ipv4 = x == null ? d.getSettings().getIpv4Address() : x.getIbProperties() == null ? null : x.getIbProperties().getIpv4Address();
            if (nvmeof == null || x != null && x.getRdmaProvider() != nvmeof.getProvider()
                    || ipv4 == null || ipv4.length == 0 || !ipv4[0].matches(IPV4)) {
                throw new Refused(ReturnCode.illegalParam);
            }
            nvmeof.setIpv4Address(ipv4[0]);
            return ReturnCode.ok;
        });

        // Snapshot groups, images and views; their repositories are concat volumes over plain volumes
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        hl.setPitGroup(new SnapshotGroup[0]);
        hl.setPit(new Snapshot[0]);
        hl.setPitView(new PitViewEx[0]);
        hl.setSnapshotVol(new LegacySnapshotEx[0]);
        a.on("createPITGroup", (arg, s) -> {
            PITGroupCreationDescriptor d = (PITGroupCreationDescriptor) arg;
            VolumeEx base = a.find(d.getBaseVolume(), VolumeEx.class);
            a.requireLabel(d.getPitGroupLabel(), hl.getPitGroup());
            OptionalScheduleCreationDescriptor schedule = d.getPitSchedule();
            if (schedule != null && schedule.getOption() == OptionalParameter.present) {
                checkSchedule(schedule.getDescriptor());
            }
            SnapshotGroup group = addGroup(d.getPitGroupLabel(), base, d.getRepositoryCandidate(), NULL_REF,
                    d.getAutoDeleteLimit(), d.getFullWarnThreshold(), d.getRepFullPolicy(), d.getRollbackPriority());
            if (schedule != null && schedule.getOption() == OptionalParameter.present) {
                ScheduleInstance instance = new ScheduleInstance();
                instance.setSchedRef(a.newRef(0x3B));
                instance.setAction(schedule.getDescriptor().getAction());
                instance.setSchedule(schedule.getDescriptor().getSchedule());
                a.graph.setSchedule(append(a.graph.getSchedule(), fill(instance)));
                schedules.put(group.getPitGroupRef(), instance.getSchedRef());
            }
            return withRef(group.getPitGroupRef());
        });
        a.on("setPITGroupParams", (arg, s) -> {
            PITGroupParamsUpdateDescriptor d = (PITGroupParamsUpdateDescriptor) arg;
            SnapshotGroup group = byRef(hl.getPitGroup(), PITGroup::getPitGroupRef, d.getPitGroupRef());
            if (!group.getLabel().equals(d.getPitGroupLabel())) {
                a.requireLabel(d.getPitGroupLabel(), hl.getPitGroup());
            }
            checkPolicy(d.getAutoDeleteLimit(), d.getFullWarnThreshold(), d.getRepFullPolicy(), d.getRollbackPriority());
            if (group.isConsistencyGroup()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            group.setLabel(d.getPitGroupLabel());
            group.setAutoDeleteLimit(d.getAutoDeleteLimit());
            group.setFullWarnThreshold(d.getFullWarnThreshold());
            group.setRepFullPolicy(d.getRepFullPolicy());
            group.setRollbackPriority(d.getRollbackPriority());
            return ReturnCode.ok;
        });
        a.on("deletePITGroup", (arg, s) -> {
            PITGroupDeletionDescriptor d = (PITGroupDeletionDescriptor) arg;
            SnapshotGroup group = byRef(hl.getPitGroup(), PITGroup::getPitGroupRef, d.getPitGroupRef());
            if (group.isConsistencyGroup()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            dropGroup(group, d.isRetainRepositoryMembers());
            return ReturnCode.ok;
        });
        a.on("createPIT", (arg, s) -> {
            List<PITGroup> groups = new ArrayList<>();
            for (String ref : ((PITGroupRefList) arg).getPitGroupRef()) {
                PITGroup group = byRef(hl.getPitGroup(), PITGroup::getPitGroupRef, ref);
                if (group.isConsistencyGroup() || groups.contains(group)) {
                    throw new Refused(ReturnCode.illegalParam);
                }
                groups.add(group);
            }
            return takePits(groups);
        });
        a.on("deletePIT", (arg, s) -> {
            Set<String> refs = new HashSet<>(Arrays.asList(((PITRefList) arg).getPitRef()));
            for (String ref : refs) {
                byRef(hl.getPit(), PIT::getPitRef, ref);
            }
            dropPits(refs);
            return ReturnCode.ok;
        });
        a.on("startPITRollback", (arg, s) -> {
            List<PIT> pits = new ArrayList<>();
            for (String ref : ((PITRefList) arg).getPitRef()) {
                pits.add(byRef(hl.getPit(), PIT::getPitRef, ref));
            }
            rollBack(pits, "startPITRollback");
            return ReturnCode.ok;
        });
        a.on("createPITView", (arg, s) -> withRef(addView((PITViewCreationDescriptor) arg, NULL_REF).getViewRef()));
        a.on("setPITViewParams", (arg, s) -> {
            PITViewParamsUpdateDescriptor d = (PITViewParamsUpdateDescriptor) arg;
            PITView view = byRef(hl.getPitView(), PITView::getViewRef, d.getViewRef());
            if (d.getFullWarnThreshold() < 0 || d.getFullWarnThreshold() > 100) {
                throw new Refused(ReturnCode.illegalParam);
            }
            // A member view's label is its consistency group view's; an empty label leaves it
            if (!d.getViewLabel().isEmpty() && !d.getViewLabel().equals(view.getLabel())) {
                a.requireLabel(d.getViewLabel(), hl.getPitView());
                a.requireLabel(d.getViewLabel(), a.graph.getVolume());
                view.setLabel(d.getViewLabel());
            }
            view.setFullWarnThreshold(d.getFullWarnThreshold());
            return ReturnCode.ok;
        });
        a.on("deletePITView", (arg, s) -> {
            PITViewDeletionDescriptor d = (PITViewDeletionDescriptor) arg;
            PITView view = byRef(hl.getPitView(), PITView::getViewRef, d.getViewRef());
            if (view.getMembership().getViewType() == PITViewType.member) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            dropViews(Set.of(view.getViewRef()), d.isRetainRepositoryMembers());
            return ReturnCode.ok;
        });
        a.on("convertReadOnlyPITViewToReadWrite", (arg, s) -> {
            PITViewRWConversionDescriptor d = (PITViewRWConversionDescriptor) arg;
            PITView view = byRef(hl.getPitView(), PITView::getViewRef, d.getViewRef());
            if (view.getAccessMode() != PITViewAccessMode.readOnly || d.getFullWarnThreshold() < 0 || d.getFullWarnThreshold() > 100) {
                throw new Refused(ReturnCode.illegalParam);
            }
            view.setRepositoryVolume(repository(d.getRepositoryCandidate(), a.find(view.getBaseVol(), VolumeEx.class)));
            view.setAccessMode(PITViewAccessMode.readWrite);
            view.setFullWarnThreshold(d.getFullWarnThreshold());
            since.put(view.getViewRef(), a.now());
            return ReturnCode.ok;
        });
        a.on("getPITGroupRepositoryUtilization", (arg, s) -> {
            List<PITGroupRepositoryUtilization> list = new ArrayList<>();
            for (String ref : ((PITGroupRefList) arg).getPitGroupRef()) {
                PITGroup group = byRef(hl.getPitGroup(), PITGroup::getPitGroupRef, ref);
                String oldest = Arrays.stream(hl.getPit()).filter(p -> p.getPitGroupRef().equals(ref)).map(PIT::getPitRef)
                        .findFirst().orElse(null);
                PITGroupRepositoryUtilization u = new PITGroupRepositoryUtilization();
                u.setPitGroupRef(ref);
                u.setRepositoryCapacity(capacity(group.getRepositoryVolume()));
                u.setUsedCapacity(used(group.getBaseVolume(), oldest, u.getRepositoryCapacity()));
                list.add(u);
            }
            PITGroupRepositoryUtilizationList utilization = new PITGroupRepositoryUtilizationList();
            utilization.setRepositoryUtilization(list.toArray(new PITGroupRepositoryUtilization[0]));
            PITGroupRepositoryUtilizationListReturned r = new PITGroupRepositoryUtilizationListReturned();
            r.setReturnCode(ReturnCode.ok);
            r.setUtilization(utilization);
            return r;
        });
        a.on("getPITViewRepositoryUtilization", (arg, s) -> {
            List<PITViewRepositoryUtilization> list = new ArrayList<>();
            for (String ref : ((PITViewRefList) arg).getPitViewRef()) {
                PITView view = byRef(hl.getPitView(), PITView::getViewRef, ref);
                PITViewRepositoryUtilization u = new PITViewRepositoryUtilization();
                u.setViewRef(ref);
                u.setRepositoryCapacity(capacity(view.getRepositoryVolume()));
                u.setUsedCapacity(used(ref, ref, u.getRepositoryCapacity()));
                list.add(u);
            }
            PITViewRepositoryUtilizationList utilization = new PITViewRepositoryUtilizationList();
            utilization.setRepositoryUtilization(list.toArray(new PITViewRepositoryUtilization[0]));
            PITViewRepositoryUtilizationListReturned r = new PITViewRepositoryUtilizationListReturned();
            r.setReturnCode(ReturnCode.ok);
            r.setUtilization(utilization);
            return r;
        });
        a.on("expandConcatVolume", (arg, s) -> {
            ConcatVolumeExpansionDescriptor d = (ConcatVolumeExpansionDescriptor) arg;
            ConcatVolume concat = byRef(hl.getConcatVolume(), ConcatVolume::getConcatVolRef, d.getConcatVol());
            ConcatVolumeCandidate c = d.getExpandCandidate();
            ThinVolume thin = Arrays.stream(hl.getThinVolume()).filter(t -> t.getRepositoryRef().equals(concat.getConcatVolRef()))
                    .findFirst().orElse(null);
            if (thin != null || c.getCandType() == ConcatVolumeCandidateType.expansion) {
                // A thin volume's repository is its one member volume, grown in place from the pool's free capacity
                long more = c.getExpansionDescriptor() == null ? 0 : c.getExpansionDescriptor().getAdditionalCapacity();
                if (thin == null || c.getCandType() != ConcatVolumeCandidateType.expansion || more <= 0) {
                    throw new Refused(ReturnCode.illegalParam);
                }
                VolumeEx member = a.find(byRef(hl.getConcatVolMember(), ConcatVolumeMember::getConcatVolRef, concat.getConcatVolRef())
                        .getStorageVolumeRef(), VolumeEx.class);
                VolumeGroupEx pool = a.find(member.getVolumeGroupRef(), VolumeGroupEx.class);
                FreeExtent extent = a.extentOf(pool.getVolumeGroupRef());
                if (extent == null || more > extent.getRawCapacity()) {
                    throw new Refused(ReturnCode.illegalParam);
                } else if (more % pool.getVolumeGroupData().getDiskPoolData().getAllocGranularity() != 0) {
                    throw new Refused(ReturnCode.invalidRepositoryCapacity);
                }
                member.setCapacity(member.getCapacity() + more);
                concat.setAggregateCapacity(concat.getAggregateCapacity() + more);
                thin.setCurrentProvisionedCapacity(thin.getCurrentProvisionedCapacity() + more);
                thin.setProvisionedCapacityQuota(Math.max(thin.getProvisionedCapacityQuota(), thin.getCurrentProvisionedCapacity()));
                return withRef(concat.getConcatVolRef());
            }
            String base = null;
            for (PITGroup group : hl.getPitGroup()) {
                base = group.getRepositoryVolume().equals(concat.getConcatVolRef()) ? group.getBaseVolume() : base;
            }
            for (PITView view : hl.getPitView()) {
                base = view.getRepositoryVolume().equals(concat.getConcatVolRef()) ? view.getBaseVol() : base;
            }
            addMembers(concat, repositoryMembers(c, a.find(base, VolumeEx.class)));
            return withRef(concat.getConcatVolRef());
        });

        // Consistency groups: snapshot groups (members) whose images are taken together
        a.on("createPITConsistencyGroup", (arg, s) -> {
            PITConsistencyGroupCreationDescriptor d = (PITConsistencyGroupCreationDescriptor) arg;
            a.requireLabel(d.getLabel(), hl.getPitConsistencyGroup());
            checkPolicy(d.getAutoDeleteLimit(), d.getFullWarnThreshold(), d.getRepFullPolicy(), d.getRollbackPriority());
            if (d.getCgSchedule() != null && d.getCgSchedule().getOption() == OptionalParameter.present) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            PITConsistencyGroup cg = new PITConsistencyGroup();
            cg.setCgRef(a.newRef(0x35));
            cg.setLabel(d.getLabel());
            cg.setAutoDeleteLimit(d.getAutoDeleteLimit());
            cg.setFullWarnThreshold(d.getFullWarnThreshold());
            cg.setRepFullPolicy(d.getRepFullPolicy());
            cg.setRollbackPriority(d.getRollbackPriority());
            hl.setPitConsistencyGroup(append(hl.getPitConsistencyGroup(), fill(cg)));
            return withRef(cg.getCgRef());
        });
        a.on("setPITConsistencyGroupParams", (arg, s) -> {
            PITConsistencyGroupParamsUpdateDescriptor d = (PITConsistencyGroupParamsUpdateDescriptor) arg;
            PITConsistencyGroup cg = byRef(hl.getPitConsistencyGroup(), PITConsistencyGroup::getCgRef, d.getCgRef());
            if (!cg.getLabel().equals(d.getLabel())) {
                a.requireLabel(d.getLabel(), hl.getPitConsistencyGroup());
            }
            checkPolicy(d.getAutoDeleteLimit(), d.getFullWarnThreshold(), d.getRepFullPolicy(), d.getRollbackPriority());
            cg.setLabel(d.getLabel());
            for (PITGroup member : members(cg.getCgRef())) {
                member.setLabel(d.getLabel());
                member.setAutoDeleteLimit(d.getAutoDeleteLimit());
                member.setFullWarnThreshold(d.getFullWarnThreshold());
                member.setRepFullPolicy(d.getRepFullPolicy());
                member.setRollbackPriority(d.getRollbackPriority());
            }
            cg.setAutoDeleteLimit(d.getAutoDeleteLimit());
            cg.setFullWarnThreshold(d.getFullWarnThreshold());
            cg.setRepFullPolicy(d.getRepFullPolicy());
            cg.setRollbackPriority(d.getRollbackPriority());
            return ReturnCode.ok;
        });
        a.on("deletePITConsistencyGroup", (arg, s) -> {
            PITConsistencyGroupDeletionDescriptor d = (PITConsistencyGroupDeletionDescriptor) arg;
            PITConsistencyGroup cg = byRef(hl.getPitConsistencyGroup(), PITConsistencyGroup::getCgRef, d.getCgRef());
            for (PITGroup member : members(cg.getCgRef())) {
                dropGroup(member, d.isRetainRepositoryMembers());
            }
            hl.setPitConsistencyGroupView(keep(hl.getPitConsistencyGroupView(), v -> !v.getGroupRef().equals(cg.getCgRef())));
            hl.setPitConsistencyGroup(keep(hl.getPitConsistencyGroup(), g -> g != cg));
            return ReturnCode.ok;
        });
        a.on("addPITConsistencyGroupMember", (arg, s) -> {
            PITConsistencyGroupAddMemberDescriptor[] adds = ((PITConsistencyGroupAddMemberDescriptorList) arg).getAddMember();
            Set<String> added = new HashSet<>();
            for (PITConsistencyGroupAddMemberDescriptor d : adds) {
                byRef(hl.getPitConsistencyGroup(), PITConsistencyGroup::getCgRef, d.getCgRef());
                a.find(d.getBaseVolume(), VolumeEx.class);
                if (!added.add(d.getCgRef() + d.getBaseVolume())
                        || members(d.getCgRef()).stream().anyMatch(g -> g.getBaseVolume().equals(d.getBaseVolume()))) {
                    throw new Refused(ReturnCode.illegalParam);
                }
            }
            String[] refs = new String[adds.length];
            for (int i = 0; i < adds.length; i++) {
                PITConsistencyGroup cg = byRef(hl.getPitConsistencyGroup(), PITConsistencyGroup::getCgRef, adds[i].getCgRef());
                refs[i] = addGroup(cg.getLabel(), a.find(adds[i].getBaseVolume(), VolumeEx.class), adds[i].getRepositoryCandidate(),
                        cg.getCgRef(), cg.getAutoDeleteLimit(), cg.getFullWarnThreshold(), cg.getRepFullPolicy(),
                        cg.getRollbackPriority()).getPitGroupRef();
            }
            return withRefs(refs);
        });
        a.on("removePITConsistencyGroupMember", (arg, s) -> {
            PITConsistencyGroupRemoveMemberDescriptor d = (PITConsistencyGroupRemoveMemberDescriptor) arg;
            PITGroup member = byRef(members(d.getCgRef()).toArray(new PITGroup[0]), PITGroup::getPitGroupRef, d.getMemberRef());
            dropGroup(member, d.isRetainRepositoryMembers());
            return ReturnCode.ok;
        });
        a.on("createCGPIT", (arg, s) -> {
            byRef(hl.getPitConsistencyGroup(), PITConsistencyGroup::getCgRef, (String) arg);
            return takePits(members((String) arg));
        });
        a.on("deleteCGPIT", (arg, s) -> {
            PITConsistencyGroupPITDeletionDescriptor d = (PITConsistencyGroupPITDeletionDescriptor) arg;
            Set<String> refs = new HashSet<>();
            for (long sequence : d.getPitSequenceNumber()) {
                List<PIT> pits = cgPits(d.getCgRef(), sequence);
                pits.forEach(p -> refs.add(p.getPitRef()));
            }
            dropPits(refs);
            return ReturnCode.ok;
        });
        a.on("startCGRollback", (arg, s) -> {
            PITConsistencyGroupRollbackStartDescriptor d = (PITConsistencyGroupRollbackStartDescriptor) arg;
            rollBack(cgPits(d.getCgRef(), d.getPitSequenceNumber()), "startCGRollback");
            return ReturnCode.ok;
        });
        a.on("createPITConsistencyGroupView", (arg, s) -> {
            PITConsistencyGroupViewCreationDescriptor d = (PITConsistencyGroupViewCreationDescriptor) arg;
            List<PIT> pits = cgPits(d.getCgRef(), d.getPitSequenceNumber());
            a.requireLabel(d.getLabel(), hl.getPitConsistencyGroupView());
            for (PITViewCreationDescriptor view : d.getViewCreationDescriptor()) {
                if (pits.stream().noneMatch(p -> p.getPitRef().equals(view.getBasePIT()))
                        || view.getRepositoryDescriptor().getAccessMode() == null) {
                    throw new Refused(ReturnCode.illegalParam);
                }
            }
            PITConsistencyGroupView cgView = new PITConsistencyGroupView();
            cgView.setCgViewRef(a.newRef(0x36));
            cgView.setGroupRef(d.getCgRef());
            cgView.setLabel(d.getLabel());
            hl.setPitConsistencyGroupView(append(hl.getPitConsistencyGroupView(), fill(cgView)));
            for (PITViewCreationDescriptor view : d.getViewCreationDescriptor()) {
                addView(view, cgView.getCgViewRef());
            }
            return withRef(cgView.getCgViewRef());
        });
        a.on("deletePITConsistencyGroupView", (arg, s) -> {
            PITConsistencyGroupViewDeletionDescriptor d = (PITConsistencyGroupViewDeletionDescriptor) arg;
            dropCgView(byRef(hl.getPitConsistencyGroupView(), PITConsistencyGroupView::getCgViewRef, d.getCgViewRef()),
                    d.isRetainRepositoryMembers());
            return ReturnCode.ok;
        });

        // Legacy snapshots: one image of a volume, its repository a plain volume
        a.on("createSnapshot", (arg, s) -> {
            SnapshotCreationDescriptor d = (SnapshotCreationDescriptor) arg;
            VolumeEx base = a.find(d.getBaseVolume(), VolumeEx.class);
            a.requireLabel(d.getSnapshotLabel(), hl.getSnapshotVol());
            a.requireLabel(d.getSnapshotLabel(), a.graph.getVolume());
            if (d.getWarnThreshold() < 0 || d.getWarnThreshold() > 100) {
                throw new Refused(ReturnCode.illegalParam);
            }
            FreeExtent extent = a.find(d.getCandidate().getFreeExtentRef(), FreeExtent.class);
            VolumeEx repository = a.createVolume(d.getRepositoryLabel(), a.find(extent.getVolumeGroupRef(), VolumeGroup.class),
                    d.getRepositoryCapacity(), base.getCurrentManager());
            LegacySnapshotEx snapshot = new LegacySnapshotEx();
            snapshot.setSnapshotRef(a.newRef(0x3A));
            snapshot.setWorldWideName(String.format("600A0980%024X", a.nextRef * 104729L));
            snapshot.setLabel(d.getSnapshotLabel());
            snapshot.setBaseVolume(base.getVolumeRef());
            snapshot.setRepositoryVolume(repository.getVolumeRef());
            snapshot.setCurrentManager(base.getCurrentManager());
            snapshot.setStatus(SnapshotStatus.active);
            snapshot.setExtentSize(base.getCapacity());
            snapshot.setFullWarnThreshold(d.getWarnThreshold());
            // Left out, the policy is the array's default: base writes fail when the repository is full
            snapshot.setRepFullPolicy(d.getRepFullPolicy() == null || d.getRepFullPolicy() == RepositoryFullPolicy.__UNDEFINED
                    ? RepositoryFullPolicy.failbasewrites : d.getRepFullPolicy());
            hl.setSnapshotVol(append(hl.getSnapshotVol(), fill(snapshot)));
            since.put(snapshot.getSnapshotRef(), a.now());
            return ReturnCode.ok;
        });
        a.on("setSnapshotParams", (arg, s) -> {
            snapshotParams((SnapshotParamsUpdateDescriptor) arg);
            return ReturnCode.ok;
        });
        a.on("disableSnapshot", (arg, s) -> {
            byRef(hl.getSnapshotVol(), SnapshotVolume::getSnapshotRef, (String) arg).setStatus(SnapshotStatus.disabled);
            return ReturnCode.ok;
        });
        a.on("recreateSnapshot", (arg, s) -> {
            // A new image of the base: the repository starts empty again
            SnapshotVolume snapshot = snapshotParams((SnapshotParamsUpdateDescriptor) arg);
            snapshot.setStatus(SnapshotStatus.active);
            since.put(snapshot.getSnapshotRef(), a.now());
            return ReturnCode.ok;
        });
        a.on("getRepositoryUtilization", (arg, s) -> {
            List<RepositoryUtilization> list = new ArrayList<>();
            for (String ref : ((SnapshotRefList) arg).getSnapshotRef()) {
                SnapshotVolume snapshot = byRef(hl.getSnapshotVol(), SnapshotVolume::getSnapshotRef, ref);
                long capacity = a.find(snapshot.getRepositoryVolume(), VolumeEx.class).getCapacity();
                RepositoryUtilization u = new RepositoryUtilization();
                u.setSnapRef(ref);
                u.setRepositoryUsage((int) (used(snapshot.getBaseVolume(), ref, capacity) * 100 / capacity));
                list.add(u);
            }
            RepositoryUtilizationList r = new RepositoryUtilizationList();
            r.setRetCode(ReturnCode.ok);
            r.setUtilization(list.toArray(new RepositoryUtilization[0]));
            return r;
        });
        a.on("deleteSnapshot", (arg, s) -> {
            SnapshotVolume snapshot = byRef(hl.getSnapshotVol(), SnapshotVolume::getSnapshotRef, (String) arg);
            hl.setSnapshotVol(keep(hl.getSnapshotVol(), v -> v != snapshot));
            a.remove(snapshot.getRepositoryVolume());
            return ReturnCode.ok;
        });
    }

    // ---------------------------------------------------------------- helpers

    static ReturnCodeWithRefList withRefs(String[] refs) {
        ReturnCodeWithRefList r = new ReturnCodeWithRefList();
        r.setReturnCode(ReturnCode.ok);
        r.setRefList(refs);
        return r;
    }

    /** An initiator's iSCSI or NVMe qualified name; refused when it has none. */
    /** An initiator's node name is given and no other initiator has it (in any case). */
    static void requireUniqueNodeName(ScsiNodeName name, Initiator[] initiators, Initiator self) throws Refused {
        String node = nodeName(name);
        for (Initiator other : initiators) {
            if (other != self && node.equalsIgnoreCase(nodeName(other.getNodeName()))) {
                throw new Refused(ReturnCode.illegalParam);
            }
        }
    }

    static String nodeName(ScsiNodeName name) throws Refused {
        String node = name == null ? null : name.getIoInterfaceType() == IOInterfaceType.iscsi ? name.getIscsiNodeName()
                : name.getIoInterfaceType() == IOInterfaceType.nvmeof ? name.getNvmeNodeName() : null;
        if (node == null || node.isEmpty()) {
            throw new Refused(ReturnCode.illegalParam);
        }
        return node;
    }

    static void checkPolicy(int autoDeleteLimit, int fullWarnThreshold, PITRepositoryFullPolicy policy, RollbackPriority priority)
            throws Refused {
        if (autoDeleteLimit < 0 || fullWarnThreshold < 0 || fullWarnThreshold > 100 || policy == null || priority == null) {
            throw new Refused(ReturnCode.illegalParam);
        }
    }

    /**
     * Refuses a snapshot group's schedule that takes no images of it, or whose calendar leaves out
     * the days or the times of day its method needs; the times must fit in one day.
     */
    static void checkSchedule(ScheduleCreationDescriptor d) throws Refused {
        ScheduleCalendar c = d.getSchedule() == null ? null : d.getSchedule().getCalendar();
        if (d.getAction() != ScheduleAction.createPIT || c == null || c.getScheduleMethod() == null) {
            throw new Refused(ReturnCode.illegalParam);
        }
        DailySchedule times = null;
        Enum<?>[][] days = {};
        if (c.getScheduleMethod() == ScheduleMethod.daily && c.getDaily() != null) {
            times = c.getDaily().getDailySchedule();
        } else if (c.getScheduleMethod() == ScheduleMethod.weekly && c.getWeekly() != null) {
            times = c.getWeekly().getDailySchedule();
            days = new Enum<?>[][] {c.getWeekly().getDaysOfWeek()};
        } else if (c.getScheduleMethod() == ScheduleMethod.monthlyDate && c.getMonthlyByDate() != null) {
            times = c.getMonthlyByDate().getDailySchedule();
            days = new Enum<?>[][] {c.getMonthlyByDate().getDaysOfMonth(), c.getMonthlyByDate().getMonthsOfYear()};
        }
        for (Enum<?>[] list : days) {
            if (list == null || list.length == 0 || Arrays.stream(list).anyMatch(e -> e == null || e.name().equals("__UNDEFINED"))) {
                throw new Refused(ReturnCode.illegalParam);
            }
        }
        if (times == null || times.getStartTime() < 0 || times.getTimesPerDay() < 1
                || times.getTimesPerDay() > 1 && times.getIntervalMinutes() < 1
                || times.getStartTime() + (times.getTimesPerDay() - 1) * times.getIntervalMinutes() >= 24 * 60) {
            throw new Refused(ReturnCode.illegalParam);
        }
    }

    /** A legacy snapshot with the policy, warning threshold and rollback priority of the descriptor. */
    private SnapshotVolume snapshotParams(SnapshotParamsUpdateDescriptor d) throws Refused {
        SnapshotVolume snapshot = byRef(a.graph.getHighLevelVolBundle().getSnapshotVol(), SnapshotVolume::getSnapshotRef, d.getSnapRef());
        if (d.getRepFullPolicy() == null || d.getRepFullPolicy() == RepositoryFullPolicy.__UNDEFINED
                || d.getWarnThreshold() < 0 || d.getWarnThreshold() > 100) {
            throw new Refused(ReturnCode.illegalParam);
        }
        snapshot.setRepFullPolicy(d.getRepFullPolicy());
        snapshot.setFullWarnThreshold(d.getWarnThreshold());
        if (d.getRollbackPriority() != null) {
            snapshot.setRollbackPriority(d.getRollbackPriority());
        }
        return snapshot;
    }

    /** A repository's capacity; none for NULL_REF (a read-only view's). */
    private long capacity(String concatRef) throws Refused {
        return NULL_REF.equals(concatRef) ? 0
                : byRef(a.graph.getHighLevelVolBundle().getConcatVolume(), ConcatVolume::getConcatVolRef, concatRef).getAggregateCapacity();
    }

    /**
     * A repository's use: the data the simulated workload (CopyMirroringStatistics.writes) changed on ref
     * since the image or view named start began, at most the capacity; none before any image.
     */
    private long used(String ref, String start, long capacity) {
        Long seconds = since.get(start);
        return seconds == null ? 0 : Math.min(capacity, 4096 * CopyMirroringStatistics.writes(ref, a.now() - seconds));
    }

    /** An NVMe over InfiniBand host interface on the first controller, and the array's NVMe-oF target. */
    private void addNvmeofInterface() {
        Controller controller = a.graph.getController()[0];
        IbInterface ib = new IbInterface();
        ib.setInterfaceRef(a.newRef(0x24));
        ib.setChannel(2);
        ib.setPhysicalLocation(a.location(a.graph.getTray()[0].getTrayRef(), 1, controller.getControllerRef()));
        ib.setLinkState(IbLinkState.active);
        ib.setMaximumTransmissionUnit(4096);
        ib.setGlobalIdentifier(String.format("FE80000000000000%016X", a.wwn().hashCode() & 0xffffffffL));
        IOInterfaceTypeData data = new IOInterfaceTypeData();
        data.setInterfaceType(IOInterfaceType.ib);
        data.setIb(ib);
        NVMeoFProtocolProperties nvmeof = new NVMeoFProtocolProperties();
        nvmeof.setProvider(NVMeoFRDMAProvider.providerInfiniband);
        CommandProtocolProperties.NVMeProperties nvme = new CommandProtocolProperties.NVMeProperties();
        nvme.setNvmeofProperties(nvmeof);
        CommandProtocolProperties protocol = new CommandProtocolProperties();
        protocol.setCommandProtocol(CommandProtocol.nvme);
        protocol.setNvmeProperties(nvme);
        CommandProtocolPropertiesList protocols = new CommandProtocolPropertiesList();
        protocols.setCommandProtocolProperties(new CommandProtocolProperties[] {protocol});
        IoInterface io = new IoInterface();
        io.setInterfaceRef(ib.getInterfaceRef());
        io.setChannelType(ChannelType.hostside);
        io.setIoInterfaceTypeData(data);
        io.setCommandProtocolPropertiesList(protocols);
        a.graph.setIoInterface(append(a.graph.getIoInterface(), fill(io)));
        ScsiNodeName nqn = new ScsiNodeName();
        nqn.setIoInterfaceType(IOInterfaceType.nvmeof);
        nqn.setNvmeNodeName("nqn.2002-09.com.standin:array." + a.wwn().toLowerCase());
        Target target = new Target();
        target.setTargetRef(a.newRef(0x90));
        target.setNodeName(nqn);
        StoragePoolBundle pools = a.graph.getStoragePoolBundle();
        pools.setTarget(append(pools.getTarget(), fill(target)));
    }

    /** A snapshot group on the base volume with a new repository; cgRef is its consistency group's or NULL_REF. */
    private SnapshotGroup addGroup(String label, VolumeEx base, ConcatVolumeCreationDescriptor repository, String cgRef,
            int autoDeleteLimit, int fullWarnThreshold, PITRepositoryFullPolicy policy, RollbackPriority priority) throws Refused {
        checkPolicy(autoDeleteLimit, fullWarnThreshold, policy, priority);
        SnapshotGroup group = new SnapshotGroup();
        group.setRepositoryVolume(repository(repository, base));
        group.setPitGroupRef(a.newRef(0x32));
        group.setLabel(label);
        group.setBaseVolume(base.getVolumeRef());
        group.setConsistencyGroup(!NULL_REF.equals(cgRef));
        group.setConsistencyGroupRef(cgRef);
        group.setAutoDeleteLimit(autoDeleteLimit);
        group.setFullWarnThreshold(fullWarnThreshold);
        group.setRepFullPolicy(policy);
        group.setRollbackPriority(priority);
        group.setClusterSize(64 * 1024);
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        hl.setPitGroup(append(hl.getPitGroup(), fill(group)));
        return group;
    }

    /**
     * Makes the repository the descriptor's candidate names, a new volume from a free extent or
     * existing volumes that serve no other repository, as a concat volume: its reference.
     */
    private String repository(ConcatVolumeCreationDescriptor d, VolumeEx base) throws Refused {
        List<VolumeEx> members = repositoryMembers(d == null ? null : d.getCandidate(), base);
        ConcatVolume concat = new ConcatVolume();
        concat.setConcatVolRef(a.newRef(0x37));
        concat.setMediaScanParams(d.getMediaScanParams());
        addMembers(concat, members);
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        hl.setConcatVolume(append(hl.getConcatVolume(), fill(concat)));
        return concat.getConcatVolRef();
    }

    /**
     * The volumes the candidate names for a repository of the base: a new one from a free extent or
     * existing ones that serve no other repository.
     */
    private List<VolumeEx> repositoryMembers(ConcatVolumeCandidate c, VolumeEx base) throws Refused {
        if (c == null) {
            throw new Refused(ReturnCode.illegalParam);
        }
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        List<VolumeEx> members = new ArrayList<>();
        if (c.getCandType() == ConcatVolumeCandidateType.existingVols) {
            ConcatVolumeExistingVolumeCandidate e = c.getExistVolCandidate();
            boolean byLabel = e.getRefType() == ConcatVolumeMemberRefType.label;
            for (String name : byLabel ? e.getMemberLabel() : e.getMemberVolumeRef()) {
                VolumeEx v = byRef(a.graph.getVolume(), x -> byLabel ? x.getLabel() : x.getVolumeRef(), name);
                if (v == base || members.contains(v)
                        || Arrays.stream(hl.getConcatVolMember()).anyMatch(m -> m.getStorageVolumeRef().equals(v.getVolumeRef()))) {
                    throw new Refused(ReturnCode.illegalParam);
                }
                members.add(v);
            }
        } else if (c.getCandType() == ConcatVolumeCandidateType.newVol) {
            ConcatVolumeNewVolumeCandidate n = c.getNewVolCandidate();
            FreeExtent extent = a.find(n.getMemberCandidate().getFreeExtentRef(), FreeExtent.class);
            members.add(a.createVolume(n.getMemberVolumeLabel(), a.find(extent.getVolumeGroupRef(), VolumeGroup.class),
                    n.getMemberCapacity(), base.getCurrentManager()));
        }
        if (members.isEmpty()) {
            throw new Refused(ReturnCode.illegalParam);
        }
        return members;
    }

    /** Adds the volumes to the repository, with their capacity. */
    private void addMembers(ConcatVolume concat, List<VolumeEx> members) {
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        for (VolumeEx v : members) {
            ConcatVolumeMember member = new ConcatVolumeMember();
            member.setConcatVolRef(concat.getConcatVolRef());
            member.setStorageVolumeRef(v.getVolumeRef());
            hl.setConcatVolMember(append(hl.getConcatVolMember(), member));
            concat.setAggregateCapacity(concat.getAggregateCapacity() + v.getCapacity());
        }
    }

    /** Removes a repository; its member volumes too unless they are retained. */
    private void dropRepository(String concatRef, boolean retain) {
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        for (ConcatVolumeMember m : hl.getConcatVolMember()) {
            if (m.getConcatVolRef().equals(concatRef) && !retain) {
                a.remove(m.getStorageVolumeRef());
            }
        }
        hl.setConcatVolMember(keep(hl.getConcatVolMember(), m -> !m.getConcatVolRef().equals(concatRef)));
        hl.setConcatVolume(keep(hl.getConcatVolume(), c -> !c.getConcatVolRef().equals(concatRef)));
    }

    private List<PITGroup> members(String cgRef) {
        List<PITGroup> members = new ArrayList<>();
        for (PITGroup group : a.graph.getHighLevelVolBundle().getPitGroup()) {
            if (group.getConsistencyGroupRef().equals(cgRef)) {
                members.add(group);
            }
        }
        return members;
    }

    /** The images a consistency group took under one sequence number; refused when there are none. */
    private List<PIT> cgPits(String cgRef, long sequence) throws Refused {
        byRef(a.graph.getHighLevelVolBundle().getPitConsistencyGroup(), PITConsistencyGroup::getCgRef, cgRef);
        List<PIT> pits = new ArrayList<>();
        for (PIT pit : a.graph.getHighLevelVolBundle().getPit()) {
            if (pit.getPitSequenceNumber() == sequence && members(cgRef).stream().anyMatch(g -> g.getPitGroupRef().equals(pit.getPitGroupRef()))) {
                pits.add(pit);
            }
        }
        if (pits.isEmpty()) {
            throw new Refused(ReturnCode.illegalParam);
        }
        return pits;
    }

    /** One image of each group's base volume, all under one new sequence number. */
    private ReturnCodeWithRefList takePits(List<PITGroup> groups) throws Refused {
        if (groups.isEmpty()) {
            throw new Refused(ReturnCode.illegalParam);
        }
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        long sequence = nextSequence++;
        String[] refs = new String[groups.size()];
        for (int i = 0; i < refs.length; i++) {
            Snapshot pit = new Snapshot();
            pit.setPitRef(a.newRef(0x33));
            pit.setPitGroupRef(groups.get(i).getPitGroupRef());
            pit.setPitSequenceNumber(sequence);
            pit.setPitCapacity(a.find(groups.get(i).getBaseVolume(), VolumeEx.class).getCapacity());
            hl.setPit(append(hl.getPit(), fill(pit)));
            since.put(pit.getPitRef(), a.now());
            refs[i] = pit.getPitRef();
        }
        return withRefs(refs);
    }

    /** Rolls each image's base volume back to it: the base is under the rollback action until it ends; refused while a base is busy. */
    private void rollBack(List<PIT> pits, String procName) throws Refused {
        if (pits.isEmpty()) {
            throw new Refused(ReturnCode.illegalParam);
        }
        List<VolumeEx> bases = new ArrayList<>();
        for (PIT pit : pits) {
            VolumeEx base = a.find(byRef(a.graph.getHighLevelVolBundle().getPitGroup(), PITGroup::getPitGroupRef,
                    pit.getPitGroupRef()).getBaseVolume(), VolumeEx.class);
            if (base.getAction() != VolumeAction.none || bases.contains(base)) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            bases.add(base);
        }
        for (VolumeEx base : bases) {
            a.startAction(base, VolumeAction.rollback, procName);
        }
    }

    /** Removes images; refused while a view shows one of them. */
    private void dropPits(Set<String> refs) throws Refused {
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        if (Arrays.stream(hl.getPitView()).anyMatch(v -> refs.contains(v.getBasePIT()))) {
            throw new Refused(ReturnCode.invalidRequest);
        }
        hl.setPit(keep(hl.getPit(), p -> !refs.contains(p.getPitRef())));
    }

    /** Removes a snapshot group with its images, their views, its schedule and its repository. */
    private void dropGroup(PITGroup group, boolean retain) {
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        Set<String> pits = new HashSet<>();
        for (PIT pit : hl.getPit()) {
            if (pit.getPitGroupRef().equals(group.getPitGroupRef())) {
                pits.add(pit.getPitRef());
            }
        }
        Set<String> views = new HashSet<>();
        for (PITView view : hl.getPitView()) {
            if (pits.contains(view.getBasePIT())) {
                views.add(view.getViewRef());
            }
        }
        dropViews(views, retain);
        hl.setPit(keep(hl.getPit(), p -> !pits.contains(p.getPitRef())));
        hl.setPitGroup(keep(hl.getPitGroup(), g -> g != group));
        String schedule = schedules.remove(group.getPitGroupRef());
        a.graph.setSchedule(keep(a.graph.getSchedule(), i -> !i.getSchedRef().equals(schedule)));
        dropRepository(group.getRepositoryVolume(), retain);
    }

    /** A view of an image, standalone or a member of the consistency group view cgViewRef. */
    private PITView addView(PITViewCreationDescriptor d, String cgViewRef) throws Refused {
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        PIT pit = byRef(hl.getPit(), PIT::getPitRef, d.getBasePIT());
        VolumeEx base = a.find(byRef(hl.getPitGroup(), PITGroup::getPitGroupRef, pit.getPitGroupRef()).getBaseVolume(), VolumeEx.class);
        boolean member = !NULL_REF.equals(cgViewRef);
        if (!member) {
            a.requireLabel(d.getViewLabel(), hl.getPitView());
            a.requireLabel(d.getViewLabel(), a.graph.getVolume());
        }
        PITViewAccessMode mode = d.getRepositoryDescriptor().getAccessMode();
        if (mode == null || d.getFullWarnThreshold() < 0 || d.getFullWarnThreshold() > 100) {
            throw new Refused(ReturnCode.illegalParam);
        }
        PitViewEx view = new PitViewEx();
        view.setRepositoryVolume(mode == PITViewAccessMode.readWrite ? repository(d.getRepositoryDescriptor().getRepositoryCandidate(), base) : NULL_REF);
        view.setViewRef(a.newRef(0x34));
        view.setLabel(d.getViewLabel());
        view.setWorldWideName(String.format("600A0980%024X", a.nextRef * 104729L));
        view.setBaseVol(base.getVolumeRef());
        view.setBasePIT(pit.getPitRef());
        view.setCurrentManager(base.getCurrentManager());
        view.setStatus(PITViewStatus.active);
        view.setAccessMode(mode);
        view.setFullWarnThreshold(d.getFullWarnThreshold());
        PITViewMembership membership = new PITViewMembership();
        membership.setViewType(member ? PITViewType.member : PITViewType.standalone);
        membership.setCgViewRef(cgViewRef);
        view.setMembership(membership);
        hl.setPitView(append(hl.getPitView(), fill(view)));
        since.put(view.getViewRef(), a.now());
        return view;
    }

    /** Removes views with their repositories (unless retained). */
    private void dropViews(Set<String> refs, boolean retain) {
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        for (PITView view : hl.getPitView()) {
            if (refs.contains(view.getViewRef())) {
                dropRepository(view.getRepositoryVolume(), retain);
            }
        }
        hl.setPitView(keep(hl.getPitView(), v -> !refs.contains(v.getViewRef())));
    }

    private void dropCgView(PITConsistencyGroupView cgView, boolean retain) {
        HighLevelVolBundle hl = a.graph.getHighLevelVolBundle();
        Set<String> views = new HashSet<>();
        for (PITView view : hl.getPitView()) {
            if (view.getMembership().getCgViewRef().equals(cgView.getCgViewRef())) {
                views.add(view.getViewRef());
            }
        }
        dropViews(views, retain);
        hl.setPitConsistencyGroupView(keep(hl.getPitConsistencyGroupView(), v -> v != cgView));
    }
}
