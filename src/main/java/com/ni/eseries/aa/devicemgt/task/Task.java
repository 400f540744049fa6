package com.ni.eseries.aa.devicemgt.task;

import com.google.common.collect.ImmutableList;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Tasks are the building block of the async call framework. To use, extend a {@link TaskController} with
 * some tasks. Then run the controller or a wrapped version of itself with a list of
 * {@link com.ni.eseries.aa.devicemgt.task.TaskMethod} annotated methods in the controller.
 * </p>
 * <p>
 * You can run a list of methods on the controller by simply naming all of the methods to call that the controller
 * implements as strings in the call to the run command. The run command will sequentially run the call in the order
 * are listed as arguments to the run method. The onComplete method will not be called until all methods finish. Note
 * that that method <em>does not need to be synchronous</em>. It may start other Tasks, asynchronous NIO calls, or
 * chain operations together as required.
 * </p>
 *
 */
public class Task implements TaskCallback {

    private final TaskController<?> controller;
    private String[] commands;
    private int nextCall = 0;
    private Throwable error;
    private boolean complete = false;

    /**
     * Delays are in milliseconds, as used by rerun.
     */
    private long rerunOnErrorDelay = TimeUnit.SECONDS.toMillis(10);
    private long rerunOnSuccessDelay = TimeUnit.SECONDS.toMillis(60);
    private boolean rerunOnError = false;
    private boolean rerunOnSuccess = false;
    private String rerunPool = TaskController.DEFAULT_POOL;
    /**
     * Never cleared in this class, so once set every later callNext ends in onError.
     */
    private boolean interrupt = false;

    // Switch for printing errors. This is useful during debugging
    private boolean printErrorStacks = false;

    /**
     * Construct a new task implementing the {@link TaskCallback} interface chained to the controller
     * @param controller The controller to chain the commands run in this task to.
     */
    public Task(TaskController controller){
        this.controller = controller;
    }

    /**
     * Call the methods in the controller in sequential order. Note that the order is determined by the list as
     * parameters not necessarily the order the {@link TaskMethod} methods are declared or required to run the
     * procedure. The {@link #onComplete} method is called after all methods have completed. Note that that method
     * <em>does not need to be synchronous</em>. It may start other Tasks, asynchronous NIO calls, or chain operations
     * together as required.
     * @param commands the {@link com.ni.eseries.aa.devicemgt.task.TaskMethod} to call. Note that any values of these
     *                 Strings must match a {@link TaskMethod} name. If none are given, the controller's standard
     *                 methods are run.
     */
    public void run(String... commands) {
        // With no arguments the standard methods are used; an empty list makes callNext go
        // straight to onComplete.
        if (commands.length < 1) {
            ImmutableList<String> methods = this.controller.getStandardMethods();
            if (methods.size() <= 0) {
                this.commands = new String[0];
            } else {
                this.commands = methods.toArray(new String[methods.size()]);
            }
        } else {
            this.commands = commands;
        }

        this.callNext();
    }

    private void callNext() {
        // Check if the controller has been cancelled
        if(controller.isCancelled()) {
            interrupt();
        }

        // Call the next method, or the onComplete method once all commands have run
        if(interrupt) {
            this.onError(new InterruptedException());
        } else if (nextCall < commands.length) {
            try {
                // nextCall is advanced before the call, so a step that completes synchronously and
                // re-enters callNext moves on rather than repeating. An unknown name throws from
                // controller.call and is reported through onError.
                this.controller.call(commands[nextCall++], this);
            } catch (Throwable t) {
                this.onError(t);
            }
        } else {
            this.onComplete();
        }
    }

    // Resets the call position and schedules a run which sets complete to false and then calls the next command.
    private void rerun(boolean lastRunWasSuccess) {
        // The position and error are cleared now, but complete stays true until the scheduled run
        // actually starts.
        this.nextCall = 0;
        this.error = null;

        Runnable run = () -> {
            synchronized (this) { this.complete = false; }
            this.callNext();
        };

        // An unknown pool name yields null, and the schedule call then throws.
        ScheduledExecutorService pool = this.controller.getPool(this.rerunPool);
        // With the defaults this waits 60000 ms after success and 10000 ms after an error.
        long delay = lastRunWasSuccess ? this.rerunOnSuccessDelay : this.rerunOnErrorDelay;
        try {
            pool.schedule(run, delay, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            if(this.printErrorStacks) {
                t.printStackTrace();
            }

            throw t;
        }
    }

    /**
     * The delay to rerun after an error, 10 seconds by default.
     * @return the delay to rerun after an error.
     */
    public long getRerunOnErrorDelay() {
        return rerunOnErrorDelay;
    }

    /**
     * Sets the value of the delay to rerun after an error.
     * @param rerunOnErrorDelay the value of the delay to rerun after an error.
     */
    public void setRerunOnErrorDelay(long rerunOnErrorDelay) {
        this.rerunOnErrorDelay = rerunOnErrorDelay;
    }

    /**
     * The delay to rerun after a successful run.
     * @return  the delay to rerun after a successful run.
     */
    public long getRerunOnSuccessDelay() {
        return rerunOnSuccessDelay;
    }

    /**
     * Sets the delay to rerun after a successful run.
     * @param rerunOnSuccessDelay the delay to rerun after a successful run.
     */
    public void setRerunOnSuccessDelay(long rerunOnSuccessDelay) {
        this.rerunOnSuccessDelay = rerunOnSuccessDelay;
    }

    /**
     * Whether this task should rerun on successful completion
     * @return True if it should and false otherwise.
     */
    public boolean isRerunOnSuccess() {
        return rerunOnSuccess;
    }

    /**
     * Sets if the task should run after completing successfully
     * @param rerunOnSuccess A flag for if it should run after success.
     */
    public void setRerunOnSuccess(boolean rerunOnSuccess) {
        this.rerunOnSuccess = rerunOnSuccess;
    }

    /**
     * Whether this task should rerun after an error
     * @return True if it should and false otherwise.
     */
    public boolean isRerunOnError() {
        return rerunOnError;
    }

    /**
     * Sets if the task should run again after an error
     * @param rerunOnError A flag for if it should run after an error.
     */
    public void setRerunOnError(boolean rerunOnError) {
        this.rerunOnError = rerunOnError;
    }

    /**
     * The name of the pool used to rerun the task
     * @return name of the pool used to rerun the task
     */
    public String getRerunPool() {
        return rerunPool;
    }

    /**
     * Sets the name of the pool used to rerun the task
     * @param rerunPool the name of the pool used to rerun the task.
     */
    public void setRerunPool(String rerunPool) {
        this.rerunPool = rerunPool;
    }

    /**
     * Each successful step advances the chain; final so subclasses cannot break the sequencing.
     */
    @Override
    public final void onSuccess() {
        this.callNext();
    }

    @Override
    public void onError(Throwable t) {
        // Kept for getError until a rerun clears it.
        this.error = t;
        if(this.printErrorStacks) {
            t.printStackTrace();
        }

        // With rerunOnError set, onComplete is skipped, so complete stays false and waiters keep
        // waiting until a run ends without rescheduling.
        if (this.isRerunOnError()) {
            this.rerun(false);
        } else {
            // Call onComplete if we aren't rescheduling
            this.onComplete();
        }
    }

    /**
     * Called on completion. This method may be overridden if further sequential operations are required on completion.
     * Note that that method <em>does not need to be synchronous</em>. It may start other Tasks, asynchronous
     * NIO calls, or chain operations together as required.
     */
    public void onComplete() {
        // onError also ends here when not rerunning on error, so with rerunOnSuccess set, a failed
        // run is still rerun, using the success delay.
        if (this.rerunOnSuccess) {
            this.rerun(true);
        }
        // complete is set after any rerun is scheduled; the scheduled run clears it again when it
        // starts, so waiters see each finished run.
        synchronized (this) {
            this.complete = true;
            this.notifyAll();
        }
    }

    /**
     * Returns the throwable, if any exists, that caused the error.
     * @return the error causing the task to fail if one exists.
     */
    public Throwable getError() {
        return this.error;
    }

    /**
     * Returns true if the task has completed.
     * @return true if the task has completed.
     */
    public boolean isComplete() {
        synchronized (this) {
            return this.complete;
        }
    }

    /**
     * Whether this task has been interrupted.
     */
    public boolean isInterrupted() {
        return this.interrupt;
    }

    /**
     * Can be used from within {@link TaskMethod} annotated methods to end the chain of commands to be called
     * in this task calling the "onError" method and then onComplete
     */
    public void interrupt() {
        // Rerun flags are cleared so the InterruptedException path goes to onComplete without
        // scheduling another run.
        this.rerunOnError = false;
        this.rerunOnSuccess = false;
        this.interrupt = true;
    }

}
