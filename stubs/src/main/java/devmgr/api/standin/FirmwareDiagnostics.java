// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its event log (MEL) procedures, and (to come) firmware and diagnostics; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.symbol.*;
import java.util.ArrayList;
import java.util.List;

final class FirmwareDiagnostics {
    private final StandInArray a;

    FirmwareDiagnostics(StandInArray array) {
        this.a = array;
    }

    void register() {
        a.on("getMelExtent", (arg, s) -> {
            MelExtent extent = new MelExtent();
            extent.setStartingSeqNum(a.events.isEmpty() ? a.nextMelSequence : a.events.get(0).getSequenceNumber());
            extent.setEndingSeqNum(a.nextMelSequence);
            return extent;
        });
        a.on("getMelEntries", (arg, s) -> {
            MelExtent wanted = (MelExtent) arg;
            List<MelEntry> found = new ArrayList<>();
            for (MelEntry e : a.events) {
                if (wanted == null || (e.getSequenceNumber() >= wanted.getStartingSeqNum()
                        && e.getSequenceNumber() <= wanted.getEndingSeqNum())) {
                    found.add(e);
                }
            }
            MelEntryList list = new MelEntryList();
            list.setEvents(found.toArray(new MelEntry[0]));
            return list;
        });
        a.on("resetMel", (arg, s) -> {
            a.events.clear();
            return ReturnCode.ok;
        });
        a.on("enableASUP", (arg, s) -> {
            a.graph.getSa().setAsupEnabled(true);
            return ReturnCode.ok;
        });
        a.on("disableASUP", (arg, s) -> {
            a.graph.getSa().setAsupEnabled(false);
            return ReturnCode.ok;
        });
    }
}
