/*
 * Builds the StopStrategy implementations that RetryCallerImpl applies to each successful result:
 * stop on a desired value, stop on anything but a rejected value, never stop, or always stop.
 * Value matching uses HashSet membership, so it relies on the result type's equals and hashCode,
 * and null may be listed as a value.
 */
package com.ni.eseries.aa.utils.retry;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopStrategies {
    private static final Logger LOG = LoggerFactory.getLogger(StopStrategies.class);

    private StopStrategies() {
        //No-arg private Ctor
    }

    public static <R extends Object> DesiredResultStrategy<R> desiredResult(R desiredResult) {
        return new DesiredResultStrategy<>(desiredResult);
    }

    public static <R extends Object> RejectedResultStrategy<R> rejectedResult(R rejectedResult) {
        return new RejectedResultStrategy<>(rejectedResult);
    }

    public static <R extends Object> StopStrategyNeverStop<R> neverStop() {
        return new StopStrategyNeverStop<>();
    }

    public static <R extends Object> StopStrategyAlwaysStop<R> alwaysStop() {
        return new StopStrategyAlwaysStop<>();
    }

    public final static class DesiredResultStrategy<R> implements StopStrategy<R> {
        private Set<R> desiredResults = new HashSet<>();

        private DesiredResultStrategy(R desiredResult) {
            desiredResults.add(desiredResult);
        }

        public DesiredResultStrategy<R> withNewDesiredResult(R desiredResult) {
            desiredResults.add(desiredResult);
            return this;
        }

        public DesiredResultStrategy<R> withDesiredResults(Set<R> desiredResults) {
            // Replaces the set with the caller's set object, discarding the value given to the
            // factory.
            this.desiredResults = desiredResults;
            return this;
        }

        @Override
        public boolean shouldStop(R result) {
            // For example, desiredResult(true) ends retrying at the first true result, while false
            // results wait and retry.
            if (desiredResults.contains(result)) {
                return true;
            }
            return false;
        }
    }

    public final static class RejectedResultStrategy<R> implements StopStrategy<R> {
        private Set<R> rejectedResults = new HashSet<>();

        private RejectedResultStrategy(R rejectedResult) {
            rejectedResults.add(rejectedResult);
        }

        public RejectedResultStrategy<R> withNewRejectedResult(R rejectedResult) {
            rejectedResults.add(rejectedResult);
            return this;
        }

        public RejectedResultStrategy<R> withRejectedResults(Set<R> rejectedResults) {
            this.rejectedResults = rejectedResults;
            return this;
        }

        @Override
        public boolean shouldStop(R result) {
            // Inverse of the desired check: with rejectedResult(null) any non-null result ends
            // retrying, while null waits and retries.
            if (!rejectedResults.contains(result)) {
                return true;
            }
            return false;
        }
    }

    public final static class StopStrategyNeverStop<R> implements StopStrategy<R>{
        private StopStrategyNeverStop() {
            //Private Ctor
        }

        @Override
        public boolean shouldStop(R result) {
            // RetryBuilder's default; results never end the loop, so only exhaustion or the
            // exception strategy does.
            return false;
        }
    }

    public final static class StopStrategyAlwaysStop<R> implements StopStrategy<R>{
        private StopStrategyAlwaysStop() {
            //Private Ctor
        }

        @Override
        public boolean shouldStop(R result) {
            // Ends retrying on the first call that returns without throwing, so only exceptions
            // lead to further attempts.
            return true;
        }
    }
}
