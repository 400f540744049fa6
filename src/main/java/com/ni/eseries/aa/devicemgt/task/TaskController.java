/*
 * Maps the annotated methods of a controller, or of a wrapped controller, to names, and runs them
 * on named executor pools, reporting each outcome to a TaskCallback. The constructor scans for
 * TaskMethod annotations once, by reflection. After that, call looks up a name, picks the pool
 * named in its annotation and runs the method in one of three styles. Task drives this by calling
 * one name at a time and reading getStandardMethods, isCancelled and getPool, which all share
 * these plain HashMaps.
 */
package com.ni.eseries.aa.devicemgt.task;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nullable;

import org.reflections.ReflectionUtils;

public abstract class TaskController<T extends TaskController> {

    static final String DEFAULT_POOL = "default";

    private static class CallbackInfo {
        Method method;
        TaskMethod callbackAnnotation;
        Object taskObject;

        public CallbackInfo (Method method, TaskMethod callbackAnnotation, Object taskObject){
            this.method = method;
            this.callbackAnnotation = callbackAnnotation;
            this.taskObject = taskObject;
        }
    }

    private final Map<String, CallbackInfo> callbackMap = new HashMap<>();
    private final Map<String, ScheduledExecutorService> poolMap = new HashMap<>();
    private String onErrorMethod;
    private boolean cancelled;

    @SuppressWarnings("unchecked")
    public TaskController(ScheduledExecutorService pool, @Nullable T wrappedTaskObject) {

        this.poolMap.put(DEFAULT_POOL, pool);

        // When a wrapped object is given, reflection scans its class and every annotated method is
        // invoked on it rather than on this controller.
        TaskController<?> obToUse = MoreObjects.<TaskController<?>>firstNonNull(wrappedTaskObject, this);
        Class<?> cls = obToUse.getClass();
        Set<Method> methods =
                ReflectionUtils.getAllMethods(cls,
                        ReflectionUtils.withAnnotation(TaskMethod.class));
        for (final Method m : methods) {
            TaskMethod ann = m.getAnnotation(TaskMethod.class);
            if (ann != null) {
                Class<?>[] params = m.getParameterTypes();
                String tmp = ann.name();
                // An empty annotation name falls back to the Java method name; a duplicate name
                // replaces the earlier map entry, and the set's iteration order decides which one
                // survives.
                String name = (tmp.length() != 0) ? tmp : m.getName();

                CallbackInfo info = new CallbackInfo(m,ann, obToUse);
                this.callbackMap.put(name, info);

                // If several methods are marked as error handlers, the last one scanned becomes
                // the handler.
                if (ann.errorHandler())
                    this.onErrorMethod = name;

                if (ann.type() == TaskMethodType.callback) {
                    // Only callback-type methods have their parameters checked here; a wrong
                    // signature on a threaded or looping method shows up only when it is invoked.
                    if (params.length != 1 || !params[0].equals(TaskCallback.class)) {
                        throw new IllegalStateException("callbacks methods must have a callback param");
                    }
                }
            }
        }
    }

    public TaskController(ScheduledExecutorService pool) {
        this(pool, null);
    }

    /**
     * With this empty default, Task.run with no arguments runs no methods and goes straight to
     * onComplete.
     */
    public ImmutableList<String> getStandardMethods() {
        return ImmutableList.of();
    }

    public void addPool(String name, ScheduledExecutorService pool) {
        this.poolMap.put(name, pool);
    }

    protected void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Returns null for a name that was never registered.
     */
    public ScheduledExecutorService getPool(String name) {
        return this.poolMap.get(name);
    }

    /**
     * An unregistered name leaves info null, so the NullPointerException thrown below is caught by
     * Task.callNext and passed to onError; a pool name with no registered pool fails in the same
     * way.
     */
    void call(final String name, final TaskCallback taskCallback  ) {

        final CallbackInfo info = callbackMap.get(name);

        final String poolName = info.callbackAnnotation.pool();
        final ScheduledExecutorService pool = this.poolMap.get(poolName);

        final TaskMethodType type = info.callbackAnnotation.type();

        switch (type) {
            case threaded:
                Runnable run = () -> {
                    try {
                        info.method.invoke(info.taskObject);
                        taskCallback.onSuccess();
                    } catch (InvocationTargetException e) {
                        // The error handler gets the InvocationTargetException still wrapped, and
                        // any failure inside it is swallowed so the task callback is still told.
                        if (this.onErrorMethod != null && this.onErrorMethod.length() > 0) {
                            try {
                                this.callbackMap.get(this.onErrorMethod).method.invoke(info.taskObject, e);
                            } catch (Throwable e1) { }
                        }

                        // Unwrapping with getCause hands on the method's own exception rather than
                        // the reflection wrapper.
                        taskCallback.onError(e.getCause());
                    } catch (Throwable e) {
                        if (this.onErrorMethod != null && this.onErrorMethod.length() > 0) {
                            try {
                                this.callbackMap.get(this.onErrorMethod).method.invoke(info.taskObject, e);
                            } catch (Throwable e1) { }
                        }

                        taskCallback.onError(e);
                    }
                };

                pool.execute(run);
                break;
            case callback:
                // In callback style the step ends only when the method, or work it starts, calls
                // this forwarding callback; the error-handler method is not invoked in this style.
                TaskCallback callback = new TaskCallback() {
                    public void onSuccess() {
                        taskCallback.onSuccess();
                    }

                    public void onError(Throwable t) {
                        taskCallback.onError(t);
                    }
                };
                run = () -> {
                    try {
                        info.method.invoke(info.taskObject, callback);
                    } catch (InvocationTargetException e) {
                        taskCallback.onError(e.getCause());
                    } catch (Throwable e) {
                        taskCallback.onError(e);
                    }
                };

                pool.submit(run);
                break;
            case loopingCallback:
                // A looping method repeats by calling callAgain, which resubmits it with this same
                // LoopingCallback, and stops with done or error.
                LoopingCallback loopingCallback = new LoopingCallback() {
                    public void error(Throwable t) {
                        taskCallback.onError(t);
                    }

                    public void done() {
                        taskCallback.onSuccess();
                    }

                    public void callAgain() {
                        mkLoopingCall(taskCallback, info, this);
                    }
                };

                this.mkLoopingCall(taskCallback, info, loopingCallback);
                break;
        }
    }

    /**
     * Unlike the other two styles, a failed submission here, such as a rejection from a shut-down
     * pool, is reported through onError instead of being thrown to the caller.
     */
    private void mkLoopingCall(final TaskCallback taskCallback, final CallbackInfo info,
        final LoopingCallback loopingCallback) {

        Runnable threadedrun = () -> {
            try {
                info.method.invoke(info.taskObject, loopingCallback);
            } catch (InvocationTargetException e) {
                taskCallback.onError(e.getCause());
            } catch (Throwable e) {
                taskCallback.onError(e);
            }
        };

        final String poolName = info.callbackAnnotation.pool();
        final ScheduledExecutorService pool = this.poolMap.get(poolName);
        try {
            pool.execute(threadedrun);

        } catch (Throwable t) {
            taskCallback.onError(t);
        }
    }
}
