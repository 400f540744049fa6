/*
 * Holds one retry tier, made of an attempt count, a wait duration and its time unit, which
 * RetryStrategies uses to set up FixedRetry and TieredRetry. Setters return this for chaining, and
 * equality covers all three fields.
 */
package com.ni.eseries.aa.utils.retry;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class RetryData {
    /**
     * A negative count makes FixedRetry and TieredRetry grant attempts without limit; the
     * constructors store any value unchecked.
     */
    private int attempts;
    private long waitDuration;
    private TimeUnit timeUnit;

    public RetryData() {
        //No-arg Ctor for POJO
    }

    public RetryData(int attempts, long waitDuration, TimeUnit timeUnit) {
        this.attempts = attempts;
        this.waitDuration = waitDuration;
        this.timeUnit = timeUnit;
    }

    public int getAttempts() {
        return attempts;
    }

    public RetryData setAttempts(int attempts) {
        // Only negative values are rejected here; zero is stored as given.
        if (attempts < 0) {
            throw new IllegalStateException("attempts must be greater than 0", null);
        }
        this.attempts = attempts;
        return this;
    }

    public long getWaitDuration() {
        return waitDuration;
    }

    public RetryData setWaitDuration(long waitDuration) {
        this.waitDuration = waitDuration;
        return this;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public RetryData setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        return this;
    }

    /**
     * Value equality lets TieredRetry.removeTier drop a tier using an equal RetryData rather than
     * the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RetryData retryData = (RetryData) o;
        return attempts == retryData.attempts &&
                waitDuration == retryData.waitDuration &&
                timeUnit == retryData.timeUnit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attempts, waitDuration, timeUnit);
    }

    @Override
    public String toString() {
        return "RetryData{" +
                "attempts=" + attempts +
                ", waitDuration=" + waitDuration +
                ", timeUnit=" + timeUnit +
                '}';
    }
}
