package com.ni.eseries.aa.devicemgt.asup;

import javax.annotation.Nullable;

/**
 * Checked exception for a failed dispatch. The status is null unless a constructor taking it was
 * used.
 */
public class AsupDispatchException extends Exception {

    private AutoSupportDispatchStatus dispatchStatus;

    /**
     * Constructs a new exception with the specified message
     *
     * @param message interim status message associated with exception.
     */
    public AsupDispatchException(@Nullable String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified message and {@link Throwable
     * cause}
     *
     * @param message interim status message associated with exception.
     * @param t cause of the exception.
     */
    public AsupDispatchException(@Nullable String message, @Nullable Throwable t) {
        super(message);
        // initCause may run only once per throwable, and even a null argument uses up that single
        // call.
        this.initCause(t);
    }

    /**
     * Constructs a new exception with the specified message
     *
     * @param message interim status message associated with exception.
     * @param dispatchStatus status associated with dispatch attempt
     */
    public AsupDispatchException(@Nullable String message, @Nullable AutoSupportDispatchStatus dispatchStatus) {
        super(message);
        this.dispatchStatus = dispatchStatus;
    }

    /**
     * Constructs a new exception with the specified message and {@link Throwable
     * cause}
     *
     * @param message interim status message associated with exception.
     * @param t cause of the exception.
     * @param dispatchStatus status associated with dispatch attempt
     */
    public AsupDispatchException(@Nullable String message, @Nullable AutoSupportDispatchStatus dispatchStatus,
            @Nullable Throwable t) {
        super(message);
        this.initCause(t);
        this.dispatchStatus = dispatchStatus;
    }

    /**
     * @return status associated with dispatch attempt
     */
    @Nullable
    public AutoSupportDispatchStatus getDispatchStatus() {
        return dispatchStatus;
    }

}
