/*
 * Mutable Serializable holder for two values, the time the alternate was last seen and whether the
 * two controllers are synchronized, which are read and written through plain getters and setters.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import java.io.Serializable;

public class OrchestrationPackage implements Serializable {
    /**
     * value to hold the last time the alternate was seen
     */
    private long alternateLastSeen;

    /**
     * value to see if the two controllers are synchronized
     */
    private boolean isSynchronized;

    /**
     * Leaves alternateLastSeen at 0 and isSynchronized false, the Java defaults.
     */
    public OrchestrationPackage(){
    }

    public OrchestrationPackage(long alternateLastSeen, boolean isSynchronized) {
        this.alternateLastSeen = alternateLastSeen;
        this.isSynchronized = isSynchronized;
    }

    public long getAlternateLastSeen() {
        return alternateLastSeen;
    }

    public void setAlternateLastSeen(long alternateLastSeen) {
        this.alternateLastSeen = alternateLastSeen;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setSynchronized(boolean aSynchronized) {
        isSynchronized = aSynchronized;
    }

    @Override
    public String toString() {
        return "OrchestrationPackage{" +
                "alternateLastSeen=" + alternateLastSeen +
                ", isSynchronized=" + isSynchronized +
                '}';
    }
}
