/*
 * Carries the error code and error type out of a failing replication step, so the step loop can
 * pass both to processStepDone; the error code is an Object so that it can hold an enum value such
 * as InternalErrorType.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;

class SystemReplicationException extends Exception {
    private Object errorCode;
    private JobStepErrorType jobStepErrorType;

    public SystemReplicationException(Object errorCode, JobStepErrorType jobStepErrorType) {
        this.errorCode = errorCode;
        this.jobStepErrorType = jobStepErrorType;
    }

    public SystemReplicationException(Object errorCode, JobStepErrorType jobStepErrorType, Throwable t) {
        this.errorCode = errorCode;
        this.jobStepErrorType = jobStepErrorType;
        // Attaches the underlying failure here because the superclass is built without a cause.
        initCause(t);
    }

    public Object getErrorCode() {
        return errorCode;
    }

    public JobStepErrorType getJobStepErrorType() {
        return jobStepErrorType;
    }
}
