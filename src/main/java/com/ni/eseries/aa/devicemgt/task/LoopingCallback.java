package com.ni.eseries.aa.devicemgt.task;

/**
 * Passed to a {@link TaskMethodType#loopingCallback} method; each iteration ends with exactly one
 * of these calls.
 */
public interface LoopingCallback {

    /** Runs the same method again with this callback. */
    void callAgain();

    /** Ends the loop; the task moves on to its next method. */
    void done();

    /** Ends the loop and fails the task. */
    void error(Throwable t);
}
