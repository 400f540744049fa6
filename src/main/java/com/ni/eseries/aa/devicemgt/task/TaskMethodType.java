package com.ni.eseries.aa.devicemgt.task;

/**
 * Kinds of methods which are part of a {@link TaskController}.
 *
 * threaded -- the method runs on its pool and the task continues once it returns
 * callback -- the method accepts a {@link TaskCallback} as its only parameter
 * loopingCallback -- like callback but the same method is called until all iteration is complete
 *
 */
public enum TaskMethodType {
    /**
     * threaded methods take no parameters; throwing fails the step.
     */
    threaded,
    callback,
    loopingCallback
}
