/*
 * Collects the retry, stop and exception strategies and an optional executor, then passes them
 * unchanged to a new RetryCallerImpl in build. Only the retry strategy is required; the stop
 * strategy defaults to never stopping and the exception strategy to retrying on every exception.
 */
package com.ni.eseries.aa.utils.retry;

import java.util.concurrent.ExecutorService;

/**
 * This is the builder for all the interfaces required to retry a function till success
 */
@SuppressWarnings({"Duplicates", "unused"})
public class RetryBuilder<R> {
    private RetryStrategy retryStrategy;
    // With this default a successful result never ends the loop, so a caller built without
    // withStopStrategy can only finish by throwing RetryException once retries run out.
    private StopStrategy<R> stopStrategy = StopStrategies.neverStop();
    private ExceptionStrategy exceptionStrategy = ExceptionStrategies.retryOnAllExceptions();
    // Stays null unless set; the one-argument callAsync on the built caller then throws
    // IllegalStateException.
    private ExecutorService threadPoolExecutor;

    public static <R> RetryBuilder<R> newRetryBuilder(RetryStrategy retryStrategy) {
        return new RetryBuilder<>(retryStrategy);
    }

    public static <R> RetryBuilder<R> newRetryBuilder() {
        return new RetryBuilder<>();
    }

    private RetryBuilder(RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
    }

    private RetryBuilder() {
        //Private ctor
    }

    public RetryBuilder<R> withRetryStrategy(RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
        return this;
    }

    public RetryBuilder<R> withStopStrategy(StopStrategy<R> stopStrategy) {
        this.stopStrategy = stopStrategy;
        return this;
    }

    public RetryBuilder<R> withExceptionStrategy(ExceptionStrategy exceptionStrategy) {
        this.exceptionStrategy = exceptionStrategy;
        return this;
    }

    public RetryBuilder<R> withExecutorService(ExecutorService executor) {
        this.threadPoolExecutor = executor;
        return this;
    }

    public RetryCaller<R> build() {
        if (retryStrategy == null) {
            throw new IllegalStateException("Retry strategy cannot be null!", null);
        }
        return new RetryCallerImpl<>(retryStrategy, stopStrategy, exceptionStrategy, threadPoolExecutor);
    }
}
