/*
 * Static factory that fills a new MelExtent with a starting and an ending sequence number; the
 * private constructor blocks instantiation.
 */
package com.ni.eseries.aa.devicemgt.mel.util;

import devmgr.api.symbol.MelExtent;

public class MelExtentBuilder {
    private MelExtentBuilder() {};
    
    public static MelExtent create(long start, long end) {
        MelExtent extent = new MelExtent();
        extent.setStartingSeqNum(start);
        extent.setEndingSeqNum(end);
        return extent;
    }
}
