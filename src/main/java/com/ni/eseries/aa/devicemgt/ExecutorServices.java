/*
 * Builds three process-wide thread pools once, when the class loads, and hands them out through
 * static getters: a non-blocking scheduled pool, a blocking scheduled pool, and a fixed-size
 * blocking pool whose queue runs higher-priority tasks first. Pool sizes come from system
 * properties, falling back to small defaults in embedded mode and to 32 threads otherwise. A
 * priority is attached by passing wrap(task, priority) to submit on the prioritized pool, whose
 * newTaskFor turns each submitted task into a ComparableFutureTask for the queue's comparator to
 * order. ExecutorStatistics copies a pool's counters for reporting.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorServices
    {
    private static final Logger LOG = LoggerFactory.getLogger(ExecutorServices.class);

    private static final int DEFAULT_POOL_THREAD_COUNT_PROXY = 32;
    private static final int DEFAULT_BLOCKING_POOL_THREAD_COUNT_EMBEDDED = 6;
    private static final int DEFAULT_BLOCKING_SCHEDULED_POOL_THREAD_COUNT_EMBEDDED = 1;
    private static final int DEFAULT_NON_BLOCKING_POOL_THREAD_COUNT_EMBEDDED = 2;
    /**
     * Read once at class load. Boolean.valueOf accepts only the text "true", in any case, so any
     * other value means proxy mode, and later property changes have no effect.
     */
    private static final boolean IS_EMBEDDED_MODE_ENABLED =
        Boolean.valueOf(System.getProperty("webserver.embedded", "false"));

    /**
     * Orders the prioritized pool's queue so the highest Priority ordinal is taken first. A plain
     * Runnable handed to execute() skips newTaskFor and reaches the queue unwrapped, so anything
     * that is not a ComparableFutureTask counts as medium. Example: a raw Runnable as o1 (medium,
     * 2) against a high task as o2 (3) gives Integer.compare(3, 2) = 1, so the high task runs
     * first.
     */
    private static final Comparator<? super Runnable> comparator = (o1, o2) ->
        {
        if (o1 instanceof ComparableFutureTask && o2 instanceof ComparableFutureTask)
            {
            return ((ComparableFutureTask) o1).compareTo((ComparableFutureTask) o2);
            }
        else
            {
            Priority prioritySecond = o2 instanceof ComparableFutureTask ?
                ((ComparableFutureTask) o2).getPriority() :
                Priority.medium;
            Priority priorityFirst = o1 instanceof ComparableFutureTask ?
                ((ComparableFutureTask) o1).getPriority() :
                Priority.medium;

            return Integer.compare(prioritySecond.ordinal(), priorityFirst.ordinal());
            }
        };
    private static int BLOCKING_POOL_THREAD_COUNT;
    private static int BLOCKING_SCHEDULED_POOL_THREAD_COUNT;
    private static int NON_BLOCKING_POOL_THREAD_COUNT;

    private static final ScheduledThreadPoolExecutor WRAPPED_NON_BLOCKING_POOL;
    private static final ListeningScheduledExecutorService NON_BLOCKING_POOL;
    private static final ScheduledThreadPoolExecutor WRAPPED_BLOCKING_SCHEDULED_POOL;
    private static final ListeningScheduledExecutorService BLOCKING_SCHEDULED_POOL;
    private static final ThreadPoolExecutor PRIORITIZED_BLOCKING_POOL;

    /**
     * All three sizes follow the same rule: the embedded or proxy default, unless the named system
     * property is set, in which case the property text goes through PropertyUtilities.getInteger
     * with that default.
     */
    static
        {
        String threadCount = System.getProperty("restapi.blocking.pool.max.thread.count");
        int defaultThreadCount = IS_EMBEDDED_MODE_ENABLED ? DEFAULT_BLOCKING_POOL_THREAD_COUNT_EMBEDDED : DEFAULT_POOL_THREAD_COUNT_PROXY;

        if (threadCount != null)
            {
            BLOCKING_POOL_THREAD_COUNT = PropertyUtilities.getInteger(threadCount, defaultThreadCount);
            }
        else
            {
            BLOCKING_POOL_THREAD_COUNT = defaultThreadCount;
            }

        threadCount = System.getProperty("restapi.blocking.scheduled.pool.max.thread.count");
        defaultThreadCount = IS_EMBEDDED_MODE_ENABLED ? DEFAULT_BLOCKING_SCHEDULED_POOL_THREAD_COUNT_EMBEDDED : DEFAULT_POOL_THREAD_COUNT_PROXY;

        if (threadCount != null)
            {
            BLOCKING_SCHEDULED_POOL_THREAD_COUNT = PropertyUtilities.getInteger(threadCount, defaultThreadCount);
            }
        else
            {
            BLOCKING_SCHEDULED_POOL_THREAD_COUNT = defaultThreadCount;
            }

        threadCount = System.getProperty("restapi.nonblocking.pool.max.thread.count");
        defaultThreadCount = IS_EMBEDDED_MODE_ENABLED ? DEFAULT_NON_BLOCKING_POOL_THREAD_COUNT_EMBEDDED : DEFAULT_POOL_THREAD_COUNT_PROXY;

        if (threadCount != null)
            {
            NON_BLOCKING_POOL_THREAD_COUNT = PropertyUtilities.getInteger(threadCount, defaultThreadCount);
            }
        else
            {
            NON_BLOCKING_POOL_THREAD_COUNT = defaultThreadCount;
            }

        // Each scheduled pool keeps its raw ScheduledThreadPoolExecutor because the listening
        // decorator's interface has no active-count or pool-size methods, and ExecutorStatistics
        // needs those.
        WRAPPED_NON_BLOCKING_POOL =
            new ScheduledThreadPoolExecutor(NON_BLOCKING_POOL_THREAD_COUNT, new NamedThreadFactory("NonBlockingPool"));

        NON_BLOCKING_POOL = MoreExecutors.listeningDecorator(WRAPPED_NON_BLOCKING_POOL);

        WRAPPED_BLOCKING_SCHEDULED_POOL =
            new ScheduledThreadPoolExecutor(BLOCKING_SCHEDULED_POOL_THREAD_COUNT, new NamedThreadFactory("BlockingScheduledPool"));

        BLOCKING_SCHEDULED_POOL = MoreExecutors.listeningDecorator(WRAPPED_BLOCKING_SCHEDULED_POOL);

        // Core and maximum size are equal, and the PriorityBlockingQueue is unbounded (10 is only
        // its initial capacity). The pool therefore stays at BLOCKING_POOL_THREAD_COUNT threads,
        // and extra work waits in priority order. Tasks of equal priority compare as 0, and the
        // queue keeps no first-in-first-out order among them.
        PRIORITIZED_BLOCKING_POOL =
            new ThreadPoolExecutor(BLOCKING_POOL_THREAD_COUNT, BLOCKING_POOL_THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue(10, comparator), new NamedThreadFactory("PrioritizedBlockingPool"))
                {
                    // Called by submit with a Runnable. The superclass task is wrapped again as
                    // the runnable of a ComparableFutureTask, which takes its priority from a
                    // PrioritizedRunnable and is medium otherwise.
                    @Override
                    protected <T> RunnableFuture<T> newTaskFor(@Nonnull Runnable runnable, T value)
                        {
                        if (runnable instanceof PrioritizedRunnable)
                            {
                            RunnableFuture<T> task = super.newTaskFor(runnable, value);

                            return new ComparableFutureTask<>(task, value, ((PrioritizedRunnable)runnable).getPriority());
                            }
                        else
                            {
                            RunnableFuture<T> task = super.newTaskFor(runnable, value);

                            return new ComparableFutureTask<>(task, value, Priority.medium);
                            }

                        }

                    // Callables carry no priority, so submit(Callable) always queues at medium.
                    @Override
                    protected <T> RunnableFuture<T> newTaskFor(@Nonnull Callable<T> callable)
                        {
                        return new ComparableFutureTask<>(callable, Priority.medium);
                        }
                };
        }

    /**
     * Size of the prioritized blocking pool after any property override.
     */
    public static int getBlockingPoolThreadCount()
        {
        return BLOCKING_POOL_THREAD_COUNT;
        }

    /**
     * Only the prioritized pool's submit reads this priority. Through execute, or on the other
     * pools, the task still runs, but at no particular priority.
     */
    public static PrioritizedRunnable wrap(Runnable task, Priority priority)
        {
        return new PrioritizedRunnable()
            {
                @Override
                public Priority getPriority()
                    {
                    return priority;
                    }

                @Override
                public void run()
                    {
                    LOG.debug("Executing {} with priority={}.", this, priority);

                    task.run();
                    }
            };
        }

    public static ExecutorStatistics getNonBlockingPoolStatistics()
        {
        return new ExecutorStatistics(WRAPPED_NON_BLOCKING_POOL);
        }

    public static ListeningScheduledExecutorService getNonBlockingPool()
        {
        return NON_BLOCKING_POOL;
        }

    public static ExecutorStatistics getPrioritizedBlockingPoolStatistics()
        {
        return new ExecutorStatistics(PRIORITIZED_BLOCKING_POOL);
        }

    public static ExecutorService getPrioritizedBlockingPool()
        {
        return PRIORITIZED_BLOCKING_POOL;
        }

    public static ExecutorStatistics getScheduledBlockingPoolStatistics()
        {
        return new ExecutorStatistics(WRAPPED_BLOCKING_SCHEDULED_POOL);
        }

    public static ListeningScheduledExecutorService getScheduledBlockingPool()
        {
        return BLOCKING_SCHEDULED_POOL;
        }

    public enum Priority
        {
        lowest,
        low,
        medium,
        high,
        highest
        }

    public interface PrioritizedRunnable extends Runnable
        {
        Priority getPriority();
        }

    /**
     * Wraps queued work so the prioritized pool's queue can order it. compareTo reverses the
     * ordinals so that higher priority sorts first. For this = high (3) and o = medium (2),
     * Integer.compare(2, 3) = -1 places this ahead.
     */
    static class ComparableFutureTask<V> extends FutureTask<V> implements Comparable<ComparableFutureTask>
        {
        private final Priority priority;

        ComparableFutureTask(@Nonnull Runnable runnable, V value, Priority priority)
            {
            super(runnable, value);

            this.priority = priority;
            }

        ComparableFutureTask(@Nonnull Callable<V> callable, Priority priority)
            {
            super(callable);

            this.priority = priority;
            }

        Priority getPriority()
            {
            return priority;
            }

        @Override
        public int compareTo(@Nonnull ComparableFutureTask o)
            {
            return Integer.compare(o.priority.ordinal(), priority.ordinal());
            }
        }

    /**
     * Copies a pool's counters once, at construction, and never refreshes them. Each value is read
     * separately while tasks may be running, so the four need not agree with one another. Each
     * statistics getter builds a new copy.
     */
    public static class ExecutorStatistics
        {
        private int processingTasks;
        private long queuedTasks;
        private long completedTasks;
        private int poolSize;

        ExecutorStatistics(ThreadPoolExecutor executor)
            {
            processingTasks = executor.getActiveCount();
            // getTaskCount is the approximate total of tasks ever scheduled, including running and
            // completed ones, not the current queue length.
            queuedTasks = executor.getTaskCount();
            completedTasks = executor.getCompletedTaskCount();
            poolSize = executor.getPoolSize();
            }

        public int getProcessingTasks()
            {
            return processingTasks;
            }

        public long getQueuedTasks()
            {
            return queuedTasks;
            }

        public long getCompletedTasks()
            {
            return completedTasks;
            }

        public int getPoolSize()
            {
            return poolSize;
            }
        }
    }
