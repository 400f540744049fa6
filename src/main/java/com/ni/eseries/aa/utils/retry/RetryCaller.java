package com.ni.eseries.aa.utils.retry;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

/**
 * This is the API that should be called to use the retry tool
 * <p>
 * Functions passed through this API should return success only when no error occurs. Any failure scenario
 * should be propagated as an exception
 */
@SuppressWarnings("unused")
public interface RetryCaller<R> {

    /**
     * Sync call
     * @param callable
     * @return Result of the retry function
     */
    R call(Callable<R> callable);

    /**
     * Async call with default executor provided by {@link RetryBuilder#withExecutorService}
     * @param callable
     * @return Future result of the retry function
     */
    Future<R> callAsync(Callable<R> callable);

    /**
     * Async call with custom executor provided by the caller
     * @param callable
     * @return Future result of the retry function
     */
    Future<R> callAsync(@Nonnull ExecutorService executor, Callable<R> callable);
}
