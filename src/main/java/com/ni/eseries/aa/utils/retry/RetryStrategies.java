/*
 * Builds the RetryStrategy implementations that RetryCallerImpl drives: a fixed number of attempts
 * with one wait, endless attempts, or a sequence of tiers each with its own count and wait. Each
 * retryFunction call both decides on and consumes an attempt, and retryWait sleeps for the current
 * tier's duration. All three stop granting attempts once the current thread is interrupted; an
 * interrupted sleep restores the flag so the next retryFunction call returns false. Overloads
 * without a unit use seconds.
 */
package com.ni.eseries.aa.utils.retry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryStrategies {
    private static final Logger LOG = LoggerFactory.getLogger(RetryStrategies.class);

    private RetryStrategies() {
        //No-arg private Ctor
    }

    public static FixedRetry fixedRetry(int attempts, long waitDuration, TimeUnit timeUnit) {
        return new FixedRetry(new RetryData(attempts, waitDuration, timeUnit));
    }

    public static FixedRetry fixedRetry(int attempts, long waitDuration) {
        return fixedRetry(attempts, waitDuration, TimeUnit.SECONDS);
    }

    public static EndlessRetry endlessRetry(long waitDuration, TimeUnit timeUnit) {
        return new EndlessRetry(waitDuration, timeUnit);
    }

    public static EndlessRetry endlessRetry(long waitDuration) {
        return endlessRetry(waitDuration, TimeUnit.SECONDS);
    }

    public static TieredRetry tieredRetry(int attempts, long initialWaitDuration, TimeUnit initialTimeUnit) {
        return new TieredRetry(new RetryData(attempts, initialWaitDuration, initialTimeUnit));
    }

    public static TieredRetry tieredRetry(int attempts, long initialWaitDuration){
        return tieredRetry(attempts, initialWaitDuration, TimeUnit.SECONDS);
    }

    public final static class FixedRetry implements RetryStrategy {
        private int attempts;
        /**
         * Counts attempts already granted and only grows, so once it reaches attempts a used
         * FixedRetry grants nothing more.
         */
        private int currentAttempts;
        private long waitDuration;
        private TimeUnit timeUnit;

        private FixedRetry(RetryData retryData) {
            this.attempts = retryData.getAttempts();
            this.currentAttempts = 0;
            this.waitDuration = retryData.getWaitDuration();
            this.timeUnit = retryData.getTimeUnit();
        }

        @Override
        public boolean retryFunction() {
            // Interruption is checked first, so even an unlimited count stops when the thread is
            // interrupted.
            if (Thread.currentThread().isInterrupted()) {
                return false;
            } else if (attempts < 0) {
                currentAttempts++;
                return true;
            } else if (currentAttempts < attempts) {
                currentAttempts++;
                return true;
            }
            return false;
        }

        @Override
        public void retryWait() {
            try {
                // A duration of zero or less returns at once, since TimeUnit.sleep does not sleep
                // for non-positive values.
                timeUnit.sleep(waitDuration);
            } catch (InterruptedException e) {
                // Restoring the flag, rather than swallowing it, is what makes the next
                // retryFunction call return false and end the loop.
                Thread.currentThread().interrupt();
                if(LOG.isTraceEnabled()){
                    LOG.debug("Interrupted retry strategy waitTime");
                }
            }
        }

        @Override
        public String toString() {
            return "FixedRetry{" +
                    "attempts=" + attempts +
                    ", currentAttempts=" + currentAttempts +
                    ", waitDuration=" + waitDuration +
                    ", timeUnit=" + timeUnit +
                    '}';
        }
    }

    public final static class EndlessRetry implements RetryStrategy {
        private long waitDuration;
        private TimeUnit timeUnit;

        private EndlessRetry(long waitDuration, TimeUnit timeUnit) {
            this.waitDuration = waitDuration;
            this.timeUnit = timeUnit;
        }

        @Override
        public boolean retryFunction() {
            // Only interruption ends it; the number of attempts is never limited.
            return !Thread.currentThread().isInterrupted();
        }

        @Override
        public void retryWait() {
            try {
                timeUnit.sleep(waitDuration);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                if(LOG.isTraceEnabled()){
                    LOG.trace("Interrupted retry strategy waitTime");
                }
            }
        }

        @Override
        public String toString() {
            return "EndlessRetry{" +
                    "waitDuration=" + waitDuration +
                    ", timeUnit=" + timeUnit +
                    '}';
        }
    }

    public final static class TieredRetry implements RetryStrategy {
        private int attempts;
        private int currentAttempts;
        private long waitDuration;
        private TimeUnit timeUnit;
        /**
         * Tiers still waiting to be used, in order; each is removed when it becomes current, so
         * the list empties as retrying proceeds.
         */
        private List<RetryData> retryTiers = new ArrayList<>();

        private TieredRetry(RetryData retryData) {
            this.attempts = retryData.getAttempts();
            this.currentAttempts = 0;
            this.waitDuration = retryData.getWaitDuration();
            this.timeUnit = retryData.getTimeUnit();
        }

        /**
         * Replaces the current tier at once and resets its counter; the pending list is left
         * untouched.
         */
        public void setupNewTier(RetryData retryData) {
            this.attempts = retryData.getAttempts();
            this.currentAttempts = 0;
            this.waitDuration = retryData.getWaitDuration();
            this.timeUnit = retryData.getTimeUnit();
        }

        public TieredRetry addNewTier(int attempts, long waitDuration, TimeUnit timeUnit) {
            retryTiers.add(new RetryData(attempts, waitDuration, timeUnit));
            return this;
        }

        public TieredRetry addNewTier(int attempts, long waitDuration) {
            return addNewTier(attempts, waitDuration, TimeUnit.SECONDS);
        }

        public TieredRetry addNewTier(RetryData retryData) {
            retryTiers.add(retryData);
            return this;
        }

        public TieredRetry removeTier(RetryData retryData) {
            retryTiers.remove(retryData);
            return this;
        }

        public TieredRetry clearTiers() {
            retryTiers.clear();
            return this;
        }

        public List<RetryData> getRetryTiers() {
            // Returns the live list, so changes made through it affect which tiers remain.
            return retryTiers;
        }

        @Override
        public boolean retryFunction() {
            if (Thread.currentThread().isInterrupted()) {
                return false;
            } else if (attempts < 0) {
                currentAttempts++;
                return true;
            } else if (currentAttempts < attempts) {
                currentAttempts++;
                return true;
            } else if (!retryTiers.isEmpty()) {
                // Takes the earliest added tier, makes it current and counts this grant as its
                // first attempt. For example, tieredRetry(2, 1).addNewTier(3, 5) grants calls one
                // and two, switches here on the third call, grants calls three to five, then
                // returns false. The switch happens after a wait, so the wait after call two is
                // still one second and later waits are five seconds. A tier with zero attempts
                // still grants this one attempt, and a negative tier is unlimited, so later tiers
                // are never reached.
                RetryData nextRetryData = retryTiers.iterator().next();
                setupNewTier(nextRetryData);
                currentAttempts++;
                // remove(Object) drops the first equal element, which is the one just taken from
                // the front.
                retryTiers.remove(nextRetryData);
                return true;
            }
            return false;
        }

        @Override
        public void retryWait() {
            try {
                timeUnit.sleep(waitDuration);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                if(LOG.isTraceEnabled()){
                    LOG.debug("Interrupted retry strategy waitTime");
                }
            }
        }

        @Override
        public String toString() {
            return "TieredRetry{" +
                    "attempts=" + attempts +
                    ", currentAttempts=" + currentAttempts +
                    ", waitDuration=" + waitDuration +
                    ", timeUnit=" + timeUnit +
                    ", retryTiers=" + retryTiers +
                    '}';
        }
    }
}
