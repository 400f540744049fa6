package com.ni.eseries.aa.devicemgt;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.mel.MelRetriever;
import com.ni.eseries.aa.devicemgt.mel.MelRetrieverFactory;
import com.ni.eseries.aa.devicemgt.mel.cache.MelCache;
import com.ni.eseries.aa.devicemgt.mel.cache.MelCacheFactory;
import com.ni.eseries.aa.devicemgt.mel.util.MelExtentBuilder;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.melutil.EventDecoder;
import devmgr.api.model.MelEntryEx;
import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.MelExtent;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism to read a storage device's event log (aka MEL)
 */
@ParametersAreNonnullByDefault
public class EventLogService extends AbstractSymbolService
    {
    private static final Logger LOG = LoggerFactory.getLogger(EventLogService.class);

    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    public EventLogService(StorageDevice device)
        {
        super(device);
        }

    /**
     * Asks the controller for its current extent over a pooled connection that is closed on every
     * path. A ReturnCode reply is reported as a connection failure, and any other non-extent reply
     * as an unexpected error.
     */
    private MelExtent getControllerMelExtent() throws Exception
        {
        try (FTClient client = device.getConPool().getFTClient())
            {
            Object result = client.call("getMelExtent", null);
            if (result instanceof MelExtent)
                {
                return (MelExtent) result;
                }
            if (result instanceof ReturnCode)
                {
                throw SanModelException.createException(ExceptionTypes.connectionfailed,
                                                       "Unable to connect to the storage device. Return code: " + ((ReturnCode)result).name());
                }

            throw SanModelException.createException(ExceptionTypes.unexpectedError,
                                                    "Unexpected return type encountered.");
            }
        }

    /**
     * Returns a mel extent of availabe events
     * @param cacheOnly If true, the cached value is returned. Otherwise, obtains the mel information directly from the controller.
     * @return Returns a {@code MelExtent}
     * @throws Exception
     */
    public MelExtent getAvailableEvents(boolean cacheOnly) throws Exception
        {
        // The cached extent can lag the controller. Pass false when the range must match what the
        // controller holds now.
        if (cacheOnly)
            {
            return MelCacheFactory.getMelCache().getAvailable(device.getId());
            }
        else
            {
            return getControllerMelExtent();
            }
        }

    /**
     * Ordering for the event log entries
     */
    public enum MelEntryOrdering implements Comparator<MelEntry>
        {
        /**
         * Ordering uses only the sequence number. Two entries with equal numbers compare as 0, so
         * a sorted set keeps just one of them.
         */
        oldestFirst
            {
            @Override
            public int compare(MelEntry o1, MelEntry o2)
                {
                return Long.compare(o1.getSequenceNumber(), o2.getSequenceNumber());
                }

            },
        newestFirst
            {
            @Override
            public int compare(MelEntry o1, MelEntry o2)
                {
                return Long.compare(o2.getSequenceNumber(), o1.getSequenceNumber());
                }
            }
        };

    /**
     * Order and remove duplicate events
     */
    public ImmutableSortedSet<MelEntryEx> orderAndDeduplicate(Iterable<MelEntryEx> entries, Comparator<MelEntry> comparator)
        {
        // Duplicates are entries the comparator rates equal. With MelEntryOrdering that means the
        // same sequence number, and only one of each survives.
        return FluentIterable.from(entries).toSortedSet(comparator);
        }

    /**
     * Returns a list of {@code MelEntryEx} entries, ordered oldest first. Note that the sequence number parameters are used to fetch a "page" of results.
     * @param requestedStartSeqNum The starting sequence number for the log entries to be returned. Entries with this and higher sequence numbers
     *            are returned. A negative value returns the most recent entries. The number of values to be returned is defined by requestedNumberToGet
     * @param requestedNumberToGet A value between 1-8192; larger values are limited to 8192
     * @param criticalOnly If true will return critical entries only else critical/warning/informational
     * @param debug If true, debug {@link EventPriority} messages will be included
     * @param locale The locale used to return string representations
     * @return Returns a list of at most <b>requestedNumberToGet</b> entries
     * @throws Exception
     */
    public List<MelEntryEx> getMelEntries(long requestedStartSeqNum, int requestedNumberToGet, boolean criticalOnly, boolean debug, Locale locale) throws Exception
        {
        // A zero or negative count returns an empty list before any controller call.
        if (requestedNumberToGet < 1)
            {
            return Collections.emptyList();
            }

        // Do not fetch large sets
        final int numberToGet = Math.min(requestedNumberToGet, 8192);
        // Use the available mel extent to restrict the scope of the log "get" methods
        final MelExtent availableExtent = getControllerMelExtent();
        // Requested exclusions
        final Set<EventPriority> exclusions;

        // List of entries to be loaded
        final List<MelEntry> allEntries;

        // Number of mel entries to be loaded by the first request
        final int requestCount;

        // Number to be loaded during "extended" fetches
        // subsequent calls will request mel entries in page sets of this size
        final int subsequentRequestCount;

        // Filtering down to critical entries can leave a page mostly empty. So this path reads
        // fixed pages of 2048 sequence numbers, whatever count was asked for.
        if (criticalOnly)
            {
            // Exclude every priority except critical
            exclusions = EnumSet.complementOf(EnumSet.of(EventPriority.priorityCritical));
            allEntries = Lists.newArrayList();
            requestCount = 2048;
            subsequentRequestCount = requestCount;
            }
        else
            {
            // Debug entries are dropped unless debug is set. The first page spans exactly
            // numberToGet sequence numbers, and later pages add 64 at a time to make up for what
            // the filter removed.
            exclusions = debug ? EnumSet.noneOf(EventPriority.class) : EnumSet.of(EventPriority.priorityDebug);
            allEntries = Lists.newArrayListWithCapacity(numberToGet);
            requestCount = numberToGet;
            subsequentRequestCount = 64;
            }

        // Sequence numbers for the request
        final long startingSeqNum, endingSeqNum;
        // The extent's ending number is one past the newest entry. A negative start anchors the
        // window on the newest entry and pages backward. With an extent of 100 to 1100 and
        // requestCount 500, the first page is 600..1099.
        if (requestedStartSeqNum < 0)
            {
            endingSeqNum = availableExtent.getEndingSeqNum() - 1;
            startingSeqNum = endingSeqNum - requestCount + 1;
            }
        else if (requestedStartSeqNum >= availableExtent.getEndingSeqNum())
            {
            return Collections.emptyList();
            }
        else
            {
            // A start older than the oldest retained entry is moved up to it. The page then runs
            // forward requestCount numbers.
            startingSeqNum = (requestedStartSeqNum < availableExtent.getStartingSeqNum()) ? availableExtent.getStartingSeqNum() : requestedStartSeqNum;
            endingSeqNum = startingSeqNum + requestCount - 1;
            }

        final MelRetriever retriever = MelRetrieverFactory.getInstance(device);

        long nextStartSeqNum = startingSeqNum, nextEndSeqNum = endingSeqNum;
        do
            {
            // Each page is clamped to the available range, since the first window or a later step
            // can overshoot either end. The example above with requestCount 2048 would start at
            // -948 and clamp to 100.
            nextStartSeqNum = Math.max(nextStartSeqNum, availableExtent.getStartingSeqNum());
            nextEndSeqNum = Math.min(nextEndSeqNum, availableExtent.getEndingSeqNum() - 1);

            MelExtent extent = MelExtentBuilder.create(nextStartSeqNum, nextEndSeqNum);

            final List<MelEntry> entries = retriever.getMelEntries(extent, exclusions).checkedGet();
            if (entries.size() > 0)
                {
                allEntries.addAll(entries);
                }

            // Step to the adjacent page only while the current one stops short of an end of the
            // log. Once a page reaches both ends, there is nothing left to read.
            if (nextStartSeqNum > availableExtent.getStartingSeqNum() || nextEndSeqNum < (availableExtent.getEndingSeqNum() - 1))
                {
                if (requestedStartSeqNum < 0)
                    {
                    nextEndSeqNum = nextStartSeqNum - 1;
                    nextStartSeqNum -= subsequentRequestCount;
                    }
                else
                    {
                    nextStartSeqNum = nextEndSeqNum + 1;
                    nextEndSeqNum += subsequentRequestCount;
                    }
                }
            else
                {
                break;
                }
            }
        // Stops when enough entries are gathered or the next page lies wholly outside the
        // available range. Pages are added whole, so the list can hold more than numberToGet.
        while (allEntries.size() < numberToGet &&
               nextStartSeqNum < availableExtent.getEndingSeqNum() &&
               nextEndSeqNum >= availableExtent.getStartingSeqNum());

            // Backward paging appends older pages after newer ones. Sorting restores oldest-first
            // before trimming.
            List<MelEntry> finalList = allEntries.stream().sorted(MelEntryOrdering.oldestFirst)
                                                 .collect(Collectors.toList());

        // Trim to numberToGet, keeping the entries nearest the anchor. That means the newest ones
        // for a negative start, otherwise the oldest from the start number.
        if(finalList.size() > numberToGet)
             {
             if(requestedStartSeqNum < 0)
                 {
                finalList = finalList.subList(finalList.size() - numberToGet, finalList.size());
                }
             else
                 {
                finalList = finalList.subList(0, numberToGet);
                }
             }

        return makeMelEntryEx(finalList, locale);
        }

    /**
     * Fetches up to <b>numberToGet</b> event log entries from the storage array, starting at the oldest available entry.
     *
     * @param numberToGet Maximum number of events to fetch.
     * @return List of {@link MelEntryEx} entries
     * @throws Exception
     */
    public List<MelEntryEx> getMelEntries(int numberToGet) throws Exception
        {
        if (LOG.isTraceEnabled())
            {
            LOG.trace(getClass().getName(), "getMelEntries", device.getId());
            }
        try
            {
            if (numberToGet < 1)
                {
                return Collections.emptyList();
                }

            MelExtent available = getAvailableEvents(false);
            // The extent end is exclusive, so subtracting 1 gives an inclusive end. With an extent
            // of 100 to 1100 and numberToGet 50 this reads 100..149; a count above 1000 stops at
            // 1099.
            long endingSequenceNumber = Math.min(available.getEndingSeqNum(), available.getStartingSeqNum() + numberToGet) - 1;

            return loadMelEntries(available.getStartingSeqNum(), endingSequenceNumber, DEFAULT_LOCALE);
            }
        finally
            {
            if (LOG.isTraceEnabled())
                {
                LOG.trace(getClass().getName(), "getMelEntries");
                }
            }

        }

    /**
     * Returns a list of MelEntryEx objects from the storage device
     * from <b>startSeqNum</b> to <b>endSeqNum</b> inclusive
     *
     * @throws SanModelException
     */
    private List<MelEntryEx> loadMelEntries(long startSeqNum, long endSeqNum, Locale locale)
        throws SanModelException
        {
        MelExtent extent = MelExtentBuilder.create(startSeqNum, endSeqNum);

        List<MelEntry> eventEntries = MelRetrieverFactory.getInstance(device).getMelEntries(extent).checkedGet();
        List<MelEntryEx> eventList = makeMelEntryEx(eventEntries, locale);
        return eventList;
        }

    private List<MelEntryEx> makeMelEntryEx(Collection<MelEntry> eventEntries, Locale locale)
        {
        List<MelEntryEx> eventList = Lists.newArrayListWithCapacity(eventEntries.size());

        final ObjectBundle bundle = device.getGraph();
        // Locations and descriptions are decoded while the bundle for the locale is locked. The
        // finally releases it even if decoding an entry throws. Output keeps the input order.
        EventDecoder.lockBundle(locale);
        try
            {
            for (MelEntry me : eventEntries)
                {
                MelEntryEx m = MelEntryEx.fromMelEntry(me);
                m.setLocation(EventDecoder.getComponentLocation(me, bundle));
                m.setDescription(EventDecoder.getDescription(me));
                eventList.add(m);
                }
            }
        finally
            {
            EventDecoder.unlockBundle();
            }
        return eventList;
        }

    public void clearEventsCache()
        {
        // Drops only this device's cached data; the log on the controller is untouched.
        MelCache cache = MelCacheFactory.getMelCache();
        cache.clear(device.getId());
        }

    /**
     * Clears the event log on the storage device.
     */
    public void clearEventLog() throws Exception
        {
        // Clears the log on the controller itself, unlike clearEventsCache.
        try (FTClient client = device.getConPool().getFTClient())
            {
            ReturnCode result = (ReturnCode)client.call("resetMel", null);
            checkResult(result);
            }
        }
    }
