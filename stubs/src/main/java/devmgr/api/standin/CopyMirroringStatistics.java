// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its statistics procedures, and (to come) volume copy and mirroring; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.symbol.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CopyMirroringStatistics {
    private final StandInArray a;

    CopyMirroringStatistics(StandInArray array) {
        this.a = array;
    }

    void register() {
        a.on("getCumulativeStatisticsBundle", (arg, s) -> {
            CumulativeStatisticsDescriptor d = (CumulativeStatisticsDescriptor) arg;
            CumulativeStatisticsBundleReturned r = new CumulativeStatisticsBundleReturned();
            r.setStatBundle(statistics(d.getGroupType(), d.getObjectRef()));
            r.setReturnCode(ReturnCode.ok);
            return r;
        });
        a.on("getCumulativeStatisticsBundles", (arg, s) -> {
            CumulativeStatisticsListDescriptor d = (CumulativeStatisticsListDescriptor) arg;
            List<CumulativeStatisticsBundle> bundles = new ArrayList<>();
            if (d.getObjectRef() != null && d.getObjectRef().length > 0) {
                for (ObjectReference ref : d.getObjectRef()) {
                    bundles.add(statistics(d.getGroupType(), ref));
                }
            } else {
                for (String ref : statisticsObjects(d.getGroupType())) {
                    ObjectReference r = new ObjectReference();
                    r.setRefType(ObjectReferenceType.generic);
                    r.setSymbolRef(ref);
                    bundles.add(statistics(d.getGroupType(), r));
                }
            }
            CumulativeStatisticsBundleListReturned r = new CumulativeStatisticsBundleListReturned();
            r.setStatBundle(bundles.toArray(new CumulativeStatisticsBundle[0]));
            r.setReturnCode(ReturnCode.ok);
            return r;
        });
        a.on("resetCumulativeStatistics", (arg, s) -> {
            a.statisticsBaseSeconds = a.now();
            return ReturnCode.ok;
        });
        // Premium features and their trials need a key signed for this array; the stand-in has none
    }

    // ---------------------------------------------------------------- statistics

    private List<String> statisticsObjects(CounterGroupType type) {
        List<String> refs = new ArrayList<>();
        if (type == CounterGroupType.volume) {
            Arrays.stream(a.graph.getVolume()).forEach(v -> refs.add(v.getVolumeRef()));
        } else if (type == CounterGroupType.drive) {
            Arrays.stream(a.graph.getDrive()).forEach(d -> refs.add(d.getDriveRef()));
        } else if (type == CounterGroupType.controller) {
            Arrays.stream(a.graph.getController()).forEach(c -> refs.add(c.getControllerRef()));
        } else {
            Arrays.stream(a.graph.getIoInterface()).forEach(i -> refs.add(i.getInterfaceRef()));
        }
        return refs;
    }

    /**
     * Counters of a steady simulated workload: each object serves its own rate of 4 KiB reads and
     * writes, so counts grow with the seconds since the last reset.
     */
    private CumulativeStatisticsBundle statistics(CounterGroupType type, ObjectReference ref) throws Refused {
        String symbolRef = ref == null ? null : ref.getSymbolRef() != null ? ref.getSymbolRef() : ref.getControllerRef();
        Object target = a.find(symbolRef);
        if (target == null) {
            throw new Refused(ReturnCode.illegalParam);
        }
        long seconds = Math.max(1, a.now() - a.statisticsBaseSeconds);
        long rate = 20 + Math.floorMod(symbolRef.hashCode(), 80);
        long reads = seconds * rate;
        long writes = seconds * rate / 2;
        String controller = target instanceof Volume ? ((Volume) target).getCurrentManager() : a.graph.getController()[0].getControllerRef();
        CounterGroup group = new CounterGroup();
        group.setGroupType(type);
        if (type == CounterGroupType.volume && target instanceof Volume) {
            VolumeCounterGroup v = new VolumeCounterGroup();
            v.setControllerRef(controller);
            v.setBaseTime(a.statisticsBaseSeconds);
            v.setReadOps(reads);
            v.setReadBytes(reads * 4096);
            v.setReadHitOps(reads / 2);
            v.setReadHitBytes(reads / 2 * 4096);
            v.setReadTimeTotal(reads * 500);
            v.setWriteOps(writes);
            v.setWriteBytes(writes * 4096);
            v.setWriteHitOps(writes);
            v.setWriteHitBytes(writes * 4096);
            v.setWriteTimeTotal(writes * 300);
            v.setIdleTime(seconds * 1000000 / 2);
            group.setVolCounterGroup(fill(v));
        } else if (type == CounterGroupType.drive && target instanceof Drive) {
            DriveCounterGroup d = new DriveCounterGroup();
            d.setBaseTime(a.statisticsBaseSeconds);
            d.setReadOps(reads);
            d.setReadBytes(reads * 4096);
            d.setReadTimeTotal(reads * 4000);
            d.setWriteOps(writes);
            d.setWriteBytes(writes * 4096);
            d.setWriteTimeTotal(writes * 3000);
            d.setIdleTime(seconds * 1000000 / 2);
            group.setDrvCounterGroup(fill(d));
        } else if (type == CounterGroupType.controller && target instanceof Controller) {
            ControllerCounterGroup c = new ControllerCounterGroup();
            c.setControllerRef(symbolRef);
            c.setBaseTime(a.statisticsBaseSeconds);
            c.setReadIopsTotal(reads);
            c.setReadBytesTotal(reads * 4096);
            c.setWriteIopsTotal(writes);
            c.setWriteBytesTotal(writes * 4096);
            c.setTotalIopsServiced(reads + writes);
            c.setTotalBytesServiced((reads + writes) * 4096);
            c.setCacheHitsIopsTotal(reads / 2);
            c.setCacheHitsBytesTotal(reads / 2 * 4096);
            group.setControllerCounterGroup(fill(c));
        } else if ((type == CounterGroupType.iointerface || type == CounterGroupType.io) && target instanceof IoInterface) {
            InterfaceCounterGroup i = new InterfaceCounterGroup();
            i.setBaseTime(a.statisticsBaseSeconds);
            i.setChannelType(((IoInterface) target).getChannelType());
            i.setChannelNumber(1);
            i.setReadOps(reads);
            i.setReadBytes(reads * 4096);
            i.setWriteOps(writes);
            i.setWriteBytes(writes * 4096);
            group.setInterfaceCounterGroup(fill(i));
        } else {
            throw new Refused(ReturnCode.illegalParam);
        }
        CumulativeStatisticsBundle bundle = new CumulativeStatisticsBundle();
        bundle.setObjectRef(ref);
        bundle.setObservationTime(a.now());
        bundle.setCounterGroup(new CounterGroup[] {fill(group)});
        return bundle;
    }

}
