package com.ni.eseries.aa.devicemgt.mel;

/**
 * Maximum MEL entry count, used to cap the initial result-list capacity.
 */
public final class MelConstant {

    /**
     * The maximum number of MEL entries.
     */
    public static final int MEL_MAX_COUNT = 8192;

    //Prevent instantiation.
    private MelConstant() {

    }

}
