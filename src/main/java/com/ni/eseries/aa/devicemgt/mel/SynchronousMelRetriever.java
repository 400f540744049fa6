package com.ni.eseries.aa.devicemgt.mel;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.CheckedFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelExceptionMapper;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.MelEntryList;
import devmgr.api.symbol.MelExtent;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A {@link MelRetriever} implementation that makes all synchronous requests,
 * but performs them on an internal thread.
 *
 */
class SynchronousMelRetriever implements MelRetriever {
    /** The (static, final) default exception mapper. */
    private static final Function<Throwable, SanModelException> mapper = new SanModelExceptionMapper();

    /**
     * The storage device to retrieve MEL entries for.
     */
    private final StorageDevice device;

    /**
     * Constructor for {@link SynchronousMelRetriever}.
     *
     * @param device - The {@link StorageDevice} for which to retrieve MEL
     *            events
     */
    public SynchronousMelRetriever(final StorageDevice device) {
        this.device = device;
    }

    @Override
    public CheckedFuture<List<MelEntry>, SanModelException> getMelEntries(final MelExtent extent,
                                                                          final Set<EventPriority> exclusions) {
        // The whole fetch runs inside this task. Errors reach the caller through the checked
        // future, translated by mapper.
        final ListenableFutureTask<List<MelEntry>> task = ListenableFutureTask.create(() -> {
            // The initial capacity is capped at MEL_MAX_COUNT. For an extent of 0–99 it is 99.
            final List<MelEntry> ret = Lists.newArrayListWithCapacity((int) Math.min(MelConstant.MEL_MAX_COUNT,
                    extent.getEndingSeqNum() - extent.getStartingSeqNum()));
            final List<MelExtent> extents = getMelExtents(extent);
            // A single client serves every extent, and try-with-resources closes it even when a
            // call throws.
            try (final FTClient client = this.device.getConPool().getFTClient()) {
                for (final MelExtent ext : extents) {
                    final MelEntryList list = (MelEntryList) client.call("getMelEntries", ext);
                    for (final MelEntry entry : list.getEvents()) {
                        // Excluded priorities are dropped entry by entry, so the result keeps the
                        // device's return order.
                        if (!exclusions.contains(entry.getPriority())) {
                            ret.add(entry);
                        }
                    }
                }
            }
            return ret;
        });
        // Each call starts a new unpooled thread, so none of the asynchronous retriever's permit
        // limits apply here.
        new Thread(task).start();
        return Futures.makeChecked(task, mapper);
    }

    @Override
    public CheckedFuture<List<MelEntry>, SanModelException> getMelEntries(final MelExtent extent) {
        return getMelEntries(extent, Collections.emptySet());
    }

    /**
     * Splits the requested extent into fixed-size MEL requests.
     *
     * @param extent - The {@link MelExtent} to split.
     * @return The list of split {@link MelExtent}'s.
     */
    private List<MelExtent> getMelExtents(final MelExtent extent) {
        final List<MelExtent> extents = Lists.newArrayList();
        final long max = extent.getEndingSeqNum();
        for (long i = extent.getStartingSeqNum(); i <= max; i += 64L) {
            final MelExtent ext = new MelExtent();
            ext.setStartingSeqNum(i);
            ext.setEndingSeqNum(Math.min(i + 63L, max));
            extents.add(ext);
        }
        return extents;
    }
}
