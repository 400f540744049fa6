/*
 * Lets a step report back success, or failure with its cause.
 */
package com.ni.eseries.aa.devicemgt.task;

/**
 * Completion of one step of a {@link Task}: exactly one of the two methods is called.
 */
public interface TaskCallback {

    void onSuccess();

    void onError(Throwable t);
}
