// Stand-in for the vendor library's devmgr.api.melutil.EventDecoder: only the members this project calls.
package devmgr.api.melutil;

import devmgr.api.rpc.Client;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.ObjectBundle;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Turns event log entries into text for one locale at a time: lockBundle picks the locale and
 * holds it until unlockBundle. An entry's event type is the number of the SYMbol procedure whose
 * completion it records.
 */
public class EventDecoder {
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static Locale locale = Locale.getDefault();

    private EventDecoder() {
    }

    public static void lockBundle(Locale requested) {
        LOCK.lock();
        locale = requested == null ? Locale.getDefault() : requested;
    }

    public static void unlockBundle() {
        LOCK.unlock();
    }

    public static String getDescription(MelEntry entry) {
        ApiDefinition.ProcTableEntry proc = Client.api.getProcByNumber(entry.getEventType());
        String what = proc == null ? "Event" : proc.procName;
        return String.format(locale, "%s (event type 0x%04X, %s)", what, entry.getEventType(), entry.getPriority());
    }

    /** Events are logged for the storage array as a whole. */
    public static String getComponentLocation(MelEntry entry, ObjectBundle bundle) {
        String label = bundle == null ? null : bundle.getSa().getSaData().getStorageArrayLabel();
        return String.format(locale, "Storage array %s", label == null ? "" : label);
    }
}
