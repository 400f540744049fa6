/*
 * Hands out one shared MEL cache: the disk-backed one while its Guava service state is anything
 * but FAILED, otherwise the no-op fallback.
 */
package com.ni.eseries.aa.devicemgt.mel.cache;

import com.google.common.util.concurrent.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MelCacheFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(MelCacheFactory.class);
    private static final MelCache DISK_MEL_CACHE = new DiskMelCache();
    private static final MelCache FALLBACK_MEL_CACHE = new NoOpMelCache();

    public synchronized static MelCache getMelCache(){
        // A cache still in state NEW is returned too; this method does not start it.
        if(DISK_MEL_CACHE.state() != Service.State.FAILED){
            return DISK_MEL_CACHE;
        }
        return FALLBACK_MEL_CACHE;
    }
}
