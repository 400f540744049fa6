/*
 * Runs a callable in a loop driven by three strategies: the retry strategy grants each attempt and
 * supplies the wait between them, the stop strategy judges each returned result, and the exception
 * strategy judges each thrown exception. Strategy objects are held by reference, so counters
 * inside FixedRetry or TieredRetry carry over between calls on the same caller.
 */
package com.ni.eseries.aa.utils.retry;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class RetryCallerImpl<R> implements RetryCaller<R> {
    public static final Logger LOG = LoggerFactory.getLogger(RetryCallerImpl.class);

    private RetryStrategy retryStrategy;
    private StopStrategy<R> stopStrategy;
    private ExceptionStrategy exceptionStrategy;
    private ExecutorService threadPoolExecutor;

    public RetryCallerImpl(RetryStrategy retryStrategy, StopStrategy<R> stopStrategy, ExceptionStrategy exceptionStrategy, ExecutorService threadPoolExecutor) {
        this.retryStrategy = retryStrategy;
        this.stopStrategy = stopStrategy;
        this.exceptionStrategy = exceptionStrategy;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    private R callFunction(Callable<R> callable) {
        // Counts completed calls of the callable, whether they returned or threw; this count is
        // reported in every RetryException.
        AtomicInteger attempts = new AtomicInteger(0);
        R result = null;

        // Take fixedRetry(3, 1) under retryOnAllExceptions with a callable that always throws: the
        // callable runs three times, and a one-second wait follows each run, including the last.
        // The fourth retryFunction call then returns false and leads to a RetryException with
        // attempts 3. An interrupt during a wait ends the loop at the next check.
        while (retryStrategy.retryFunction()) {
            try {
                //Call the function
                result = callable.call();
                attempts.incrementAndGet();
                if (stopStrategy.shouldStop(result)) {
                    return result;
                }
            } catch (Exception e) {
                // The result still holds the last value the callable returned, or null if it never
                // returned, and is carried into the RetryException.
                attempts.incrementAndGet();
                //This decision should be made by the exception strategy
                if (!exceptionStrategy.shouldRetry(e)) {
                    //There was an exception and we have to throw to propagate exception information
                    throw new RetryException(result, attempts.get(), e);
                }
            }

            //This wait occurs in 2 scenarios
            //1. When stop strategy does not accept the result
            //2. When the exception is handled by the exception strategy
            retryStrategy.retryWait();
        }

        //This retry exception is only when the retrying ends due to exhaustion of all retry tiers
        throw new RetryException(result, attempts.get(), null);
    }

    @Override
    public R call(Callable<R> callable) {
        return callFunction(callable);
    }

    @Override
    public Future<R> callAsync(Callable<R> callable) {
        if (threadPoolExecutor == null) {
            throw new IllegalStateException("ThreadPoolExecutor cannot be null!", null);
        }

        return threadPoolExecutor.submit(()-> callFunction(callable));
    }

    @Override
    public Future<R> callAsync(ExecutorService threadPoolExecutor, Callable<R> callable) {
        if (threadPoolExecutor == null) {
            throw new IllegalStateException("ThreadPoolExecutor cannot be null!", null);
        }

        return threadPoolExecutor.submit(()-> callFunction(callable));
    }
}
