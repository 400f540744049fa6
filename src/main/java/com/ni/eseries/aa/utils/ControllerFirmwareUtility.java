/*
 * Pure string matching of firmware version numbers against compatibility patterns, with no parsing
 * into numbers.
 */
package com.ni.eseries.aa.utils;

import javax.annotation.Nullable;

/**
 * Compares controller firmware version numbers with the entries of firmware compatibility lists.
 */
public final class ControllerFirmwareUtility {
    private ControllerFirmwareUtility() {
    }

    /**
     * Matches a version against a compatibility entry, position by position and ignoring case and
     * the dots between fields. An 'x' or '*' in either string matches any character, so
     * "08.40.10.00" matches "08.40.XX.XX" but not "08.41.XX.XX".
     */
    public static boolean isVersionNumberMatch(@Nullable String version, @Nullable String compatibleVersion) {
        if (version == null || compatibleVersion == null) {
            return false;
        }
        // Dots are removed before comparing, so field widths must agree. "8.40" becomes "840" and
        // "08.40" becomes "0840"; the lengths differ, so the two do not match.
        String a = version.trim().replace(".", "").toLowerCase();
        String b = compatibleVersion.trim().replace(".", "").toLowerCase();
        // Two blank strings also fail here, because an empty version never matches anything.
        if (a.isEmpty() || a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            if (ca != cb && !isWildcard(ca) && !isWildcard(cb)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWildcard(char c) {
        return c == 'x' || c == '*';
    }
}
