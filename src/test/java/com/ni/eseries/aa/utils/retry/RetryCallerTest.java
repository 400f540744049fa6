/*
 * Builds retry callers that stop once a call returns true, and checks three outcomes. A call that
 * succeeds on its second attempt returns true. When every attempt returns false, a RetryException
 * reports three attempts and the last result. When the exception strategy stops on the thrown
 * exception, a RetryException is raised at once.
 */
package com.ni.eseries.aa.utils.retry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class RetryCallerTest {

    /**
     * Each test builds its own caller with a fixed retry of 3 at 1 ms; only the exception strategy
     * varies.
     */
    private static RetryCaller<Boolean> caller(ExceptionStrategy exceptions) {
        return RetryBuilder.<Boolean>newRetryBuilder(RetryStrategies.fixedRetry(3, 1, TimeUnit.MILLISECONDS))
                .withStopStrategy(StopStrategies.desiredResult(true))
                .withExceptionStrategy(exceptions)
                .build();
    }

    @Test
    void retriesUntilTheDesiredResultThenStopsAtTheAttemptLimit() {
        AtomicInteger calls = new AtomicInteger();
        // The first call yields false and the second true, so the caller returns true after
        // exactly two calls.
        assertEquals(true, caller(ExceptionStrategies.retryOnAllExceptions()).call(() -> calls.incrementAndGet() == 2));
        assertEquals(2, calls.get());

        RetryException exhausted = assertThrows(RetryException.class,
                () -> caller(ExceptionStrategies.retryOnAllExceptions()).call(() -> false));
        // Every attempt returns false, so after three attempts the exception reports that count
        // and the last result.
        assertEquals(3, exhausted.getAttempts());
        assertEquals(false, exhausted.getLastResult());
    }

    @Test
    void anExceptionTheStrategyRejectsEndsTheRetriesAtOnce() {
        AtomicInteger calls = new AtomicInteger();
        RetryException failed = assertThrows(RetryException.class,
                () -> caller(ExceptionStrategies.stopException(IllegalStateException.class)).call(() -> {
                    calls.incrementAndGet();
                    throw new IllegalStateException("array busy");
                }));
        // stopException for IllegalStateException ends retrying at the first throw, and the thrown
        // exception becomes the RetryException's cause.
        assertEquals(1, calls.get());
        assertEquals(IllegalStateException.class, failed.getCause().getClass());
    }
}
