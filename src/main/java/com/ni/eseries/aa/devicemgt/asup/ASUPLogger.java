/*
 * Formats each entry as one pipe-separated line and logs it at WARNING for failures, INFO
 * otherwise. It also pushes the line onto a bounded in-memory deque that getLogEntries reads from
 * the newest end.
 */
package com.ni.eseries.aa.devicemgt.asup;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The AutoSupport activity log. Entries go to a java.util.logging logger and the most recent
 * ones are also kept in memory, so the configuration response can show them.
 */
public final class ASUPLogger {
    private static final Logger ASUP_LOG = Logger.getLogger("com.ni.eseries.aa.devicemgt.asup");
    /**
     * Caps memory use; the oldest entry is dropped past this count.
     */
    private static final int MAX_KEPT_ENTRIES = 1000;
    /**
     * Newest entry at the head. All access synchronizes on the deque itself.
     */
    private static final Deque<String> ENTRIES = new ArrayDeque<>();

    private ASUPLogger() {
    }

    public static Logger getAsupLog() {
        return ASUP_LOG;
    }

    public static void log(ASUPTaskType taskType, ASUPStatus status, ASUPMsgDeliveryType deliveryType,
            ASUPScheduleType scheduleType, String message) {
        add(taskType, status, deliveryType, String.valueOf(scheduleType), message);
    }

    public static void log(ASUPTaskType taskType, ASUPStatus status, ASUPMsgDeliveryType deliveryType,
            ASUPDispatchType dispatchType, String message) {
        add(taskType, status, deliveryType, String.valueOf(dispatchType), message);
    }

    private static void add(ASUPTaskType taskType, ASUPStatus status, ASUPMsgDeliveryType deliveryType,
            String type, String message) {
        // SimpleDateFormat is not thread-safe, so a new one is made per entry.
        final String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date())
                + " | " + taskType + " | " + status + " | " + deliveryType + " | " + type + " | " + message;
        ASUP_LOG.log(status == ASUPStatus.FAILED ? Level.WARNING : Level.INFO, entry);
        synchronized (ENTRIES) {
            ENTRIES.addFirst(entry);
            // Only one entry is added at a time, so removing one from the tail keeps the size at
            // most 1000.
            if (ENTRIES.size() > MAX_KEPT_ENTRIES) {
                ENTRIES.removeLast();
            }
        }
    }

    /**
     * @return up to count of the latest entries, newest first
     */
    public static List<String> getLogEntries(int count) {
        // Math.max keeps a negative count from failing the ArrayList constructor. Such a count
        // returns an empty list, since 0 >= count at once.
        final List<String> ret = new ArrayList<>(Math.max(0, count));
        synchronized (ENTRIES) {
            // Copying under the lock gives the caller a snapshot that later logging cannot change.
            for (String entry : ENTRIES) {
                if (ret.size() >= count) {
                    break;
                }
                ret.add(entry);
            }
        }
        return ret;
    }
}
