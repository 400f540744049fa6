/*
 * Names the AutoSupport feature phase, release or test, which the message invokers read from a
 * system property.
 */
package com.ni.eseries.aa.devicemgt.asup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum AutoSupportFeaturePhase {
    release("release"),
    test("test");

    private String value;

    AutoSupportFeaturePhase(String value) {
        this.value = value;
    }

    @Nonnull
    public String getValue() {
        return this.value;
    }

    /**
     * Matches case-insensitively; null or unknown text such as "beta" falls back to release, so
     * the result is never null.
     */
    @Nonnull
    public static AutoSupportFeaturePhase fromValue(@Nullable String featurePhase) {
        AutoSupportFeaturePhase convertedFeaturePhase = null;
        for (AutoSupportFeaturePhase phase : values()) {
            if (phase.getValue().equalsIgnoreCase(featurePhase)) {
                convertedFeaturePhase = phase;
                break;
            }
        }
        return convertedFeaturePhase != null ? convertedFeaturePhase : release;
    }
}
