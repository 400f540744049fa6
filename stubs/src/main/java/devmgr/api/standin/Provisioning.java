// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its provisioning procedures: volume candidates, volume groups, disk pools and volumes; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.model.DriveEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.*;
import java.util.ArrayList;
import java.util.List;

final class Provisioning {
    private final StandInArray a;

    Provisioning(StandInArray array) {
        this.a = array;
    }

    void register() {
        a.on("getProductCapabilities", (arg, s) -> fill(new ProductCapabilityList()));
        // TEMP i20: issue 18 owns this
        a.on("getSystemAttributeDefaults", (arg, s) -> {
            SystemAttributeDefaultsReturned r = new SystemAttributeDefaultsReturned();
            r.setReturnCode(ReturnCode.ok);
            r.setDefaults(fill(new SystemAttributeDefaults()));
            r.getDefaults().getStatisticsDefaultAttributes().setLowHighSamplingSupported(true);
            return r;
        });
        a.on("getVolumeCandidates", (arg, s) -> {
            VolumeCandidateRequest request = (VolumeCandidateRequest) arg;
            List<VolumeCandidate> candidates = new ArrayList<>();
            if (request == null || request.getCandidateSelectionType() == null
                    || request.getCandidateSelectionType().getCandidateSelectionType() == CandidateSelectionType.freeExtent) {
                for (FreeExtent extent : a.graph.getFreeExtent()) {
                    VolumeCandidate c = new VolumeCandidate();
                    c.setFreeExtentRef(extent.getFreeExtentRef());
                    c.setRawSize(extent.getRawCapacity());
                    c.setUsableSize(extent.getRawCapacity());
                    c.setRaidLevel(extent.getRaidLevel());
                    c.setDriveCount(a.drivesOf(extent.getVolumeGroupRef()).size());
                    candidates.add(fill(c));
                }
            } else {
                List<String> free = new ArrayList<>();
                for (DriveEx d : a.graph.getDrive()) {
                    if (d.isAvailable()) {
                        free.add(d.getDriveRef());
                    }
                }
                RAIDLevel level = request.getRaidLevel() == null || request.getRaidLevel() == RAIDLevel.raidAll
                        ? RAIDLevel.raidDiskPool : request.getRaidLevel();
                if (dataDrives(level, free.size()) > 0) {
                    VolumeCandidate c = new VolumeCandidate();
                    DriveRefList refs = new DriveRefList();
                    refs.setDriveRef(free.toArray(new String[0]));
                    c.setDriveRefList(refs);
                    c.setDriveCount(free.size());
                    c.setRaidLevel(level);
                    c.setRawSize(free.size() * DRIVE_CAPACITY);
                    c.setUsableSize(dataDrives(level, free.size()) * DRIVE_CAPACITY);
                    c.setFreeExtentRef(NULL_REF);
                    candidates.add(fill(c));
                }
            }
            VolumeCandidateList list = new VolumeCandidateList();
            list.setReturnCode(ReturnCode.ok);
            list.setVolumeCandidate(candidates.toArray(new VolumeCandidate[0]));
            return list;
        });
        a.on("createVolumeGroup", (arg, s) -> {
            VolumeGroupCreationDescriptor d = (VolumeGroupCreationDescriptor) arg;
            VolumeCandidate c = d.getCandidate();
            a.createGroup(d.getLabel(), c == null ? null : c.getRaidLevel(), driveRefs(c));
            return ReturnCode.ok;
        });
        a.on("createDiskPool", (arg, s) -> {
            DiskPoolCreationDescriptor d = (DiskPoolCreationDescriptor) arg;
            a.createGroup(d.getLabel(), RAIDLevel.raidDiskPool, driveRefs(d.getCandidate()));
            return ReturnCode.ok;
        });
        a.on("createVolume", (arg, s) -> {
            VolumeCreationDescriptor d = (VolumeCreationDescriptor) arg;
            VolumeGroup group = null;
            if (d.getCandidate() != null && d.getCandidate().getFreeExtentRef() != null) {
                Object extent = a.find(d.getCandidate().getFreeExtentRef());
                if (extent instanceof FreeExtent) {
                    group = a.find(((FreeExtent) extent).getVolumeGroupRef(), VolumeGroup.class);
                }
            }
            for (VolumeGroupEx g : a.graph.getVolumeGroup()) {
                if (group == null && g.getLabel().equals(d.getVolumeGroupLabel())) {
                    group = g;
                }
            }
            if (group == null) {
                throw new Refused(ReturnCode.illegalParam);
            }
            long capacity = d.getCapacity() > 0 ? d.getCapacity() : d.getCandidate().getUsableSize();
            String manager = d.getManager() == null || d.getManager().isEmpty() ? s.controllerRef : d.getManager();
            VolumeEx volume = a.createVolume(d.getLabel(), group, capacity, manager);
            if (d.getProtectionType() != null && d.getProtectionType() != ProtectionType.__UNDEFINED) {
                volume.setProtectionType(d.getProtectionType());
            }
            if (d.getSegmentSize() > 0 && d.getSegmentSize() != 65535) {
                volume.setSegmentSize(d.getSegmentSize());
            }
            return ReturnCode.ok;
        });
    }

    private static String[] driveRefs(VolumeCandidate candidate) {
        return candidate == null || candidate.getDriveRefList() == null ? null : candidate.getDriveRefList().getDriveRef();
    }

}
