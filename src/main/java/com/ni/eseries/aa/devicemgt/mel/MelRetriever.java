package com.ni.eseries.aa.devicemgt.mel;

import com.google.common.util.concurrent.CheckedFuture;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.MelExtent;

import java.util.List;
import java.util.Set;

/**
 * An interface which declares retrieval support - asynchronous or synchronous for any fetcher
 * of MEL entries.
 *
 *
 */
public interface MelRetriever {

    /**
     * Gets the non-null list of MEL entries for the specified storage device.
     * @param filterOff
     *            - a set of EventPriorities that are to be filtered out from
     *            the result set.
     * @param extent - The extent of the MEL desired.
     * @return A checked asynchronous result of the MEL.  If successful, the
     * {@link CheckedFuture} should contain the (possibly empty) list of {@link MelEntry}'s
     * that constitute the desired extent.
     */
    CheckedFuture<List<MelEntry>, SanModelException> getMelEntries(MelExtent extent, Set<EventPriority> filterOff);

    /**
     * Gets the non-null list of MEL entries for the specified storage device.
     * @param extent - The extent of the MEL desired.
     * @return A checked asynchronous result of the MEL.  If successful, the
     * {@link CheckedFuture} will contain the (possibly empty) list of
     * {@link MelEntry}'s that constitute the desired extent.
     */
    CheckedFuture<List<MelEntry>, SanModelException> getMelEntries(MelExtent extent);
}
