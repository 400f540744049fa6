/*
 * Supplies the ExceptionStrategy implementations that RetryCallerImpl consults after each failed
 * attempt: retry on everything, stop on a listed set of exception classes, or retry only on a
 * listed set. The set-based strategies compare exact classes against the thrown exception and its
 * immediate cause, so subclasses and deeper causes never match.
 */
package com.ni.eseries.aa.utils.retry;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionStrategies {
    private static final Logger LOG = LoggerFactory.getLogger(ExceptionStrategies.class);

    private ExceptionStrategies() {
        //No-arg private Ctor
    }

    public static RetryOnAllExceptionsStrategy retryOnAllExceptions() {
        return new RetryOnAllExceptionsStrategy();
    }

    public static StopExceptionStrategy stopException(Class<? extends Throwable> exception) {
        return new StopExceptionStrategy(exception);
    }

    public static RetryExceptionStrategy retryException(Class<? extends Throwable> exception) {
        return new RetryExceptionStrategy(exception);
    }

    public final static class RetryOnAllExceptionsStrategy implements ExceptionStrategy {
        @Override
        public boolean shouldRetry(Exception exception) {
            return true;
        }
    }

    public final static class StopExceptionStrategy implements ExceptionStrategy {
        /**
         * Matched with Set.contains on Class objects, so only the exact class counts; a subclass
         * of a listed exception is treated as retryable.
         */
        private Set<Class<? extends Throwable>> stopExceptions = new HashSet<>();

        private StopExceptionStrategy(Class<? extends Throwable> exception) {
            stopExceptions.add(exception);
        }

        public StopExceptionStrategy withNewException(Class<? extends Throwable> exception) {
            stopExceptions.add(exception);
            return this;
        }

        public StopExceptionStrategy withExceptions(Set<Class<? extends Throwable>> exceptions) {
            // Replaces the set with the caller's own set object, dropping the class given to the
            // factory; later withNewException calls add into that caller-owned set.
            stopExceptions = exceptions;
            return this;
        }

        @Override
        public boolean shouldRetry(Exception exception) {
            if (stopExceptions.contains(exception.getClass())) {
                return false;
            } else if (exception.getCause() != null && stopExceptions.contains(exception.getCause().getClass())) {
                return false;
            }
            return true;
        }
    }

    public final static class RetryExceptionStrategy implements ExceptionStrategy {
        private Set<Class<? extends Throwable>> retryExceptions = new HashSet<>();

        private RetryExceptionStrategy(Class<? extends Throwable> exception) {
            retryExceptions.add(exception);
        }

        public RetryExceptionStrategy withNewException(Class<? extends Throwable> exception) {
            retryExceptions.add(exception);
            return this;
        }

        public RetryExceptionStrategy withExceptions(Set<Class<? extends Throwable>> exceptions) {
            retryExceptions = exceptions;
            return this;
        }

        @Override
        public boolean shouldRetry(Exception exception) {
            if (retryExceptions.contains(exception.getClass())) {
                return true;
            } else if (exception.getCause() != null && retryExceptions.contains(exception.getCause().getClass())) {
                return true;
            }
            // Any exception not listed ends retrying; the warning is logged here, and
            // RetryCallerImpl then throws a RetryException with this exception as its cause.
            LOG.warn("An unexpected exception occurred. Stopping retries", exception);
            return false;
        }
    }
}
