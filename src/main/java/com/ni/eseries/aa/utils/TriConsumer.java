package com.ni.eseries.aa.utils;

/**
 * A three-argument form of {@link java.util.function.Consumer}.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {
    void accept(A a, B b, C c);
}
