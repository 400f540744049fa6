package com.ni.eseries.aa.devicemgt.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method a {@link TaskController} can run as a step of a {@link Task}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TaskMethod {

    /** The step name used by Task.run; empty means the method name. */
    String name() default "";

    /** How the method is run and how it reports completion. */
    TaskMethodType type() default TaskMethodType.threaded;

    /** Name of the controller pool the method runs on. */
    String pool() default TaskController.DEFAULT_POOL;

    /** Whether the method is told of failures of threaded steps. */
    boolean errorHandler() default false;
}
