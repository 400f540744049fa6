package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "Defines the supported internal error types")
public enum InternalErrorType {
    /**
     * The constant names are the exposed values, so renaming one changes the API.
     */
    connectionFailed,
    driveNotFound,
    volumeCandidateNotFound,
    volumeNotFound,
    volumeGroupNotFound,
    owningControllerNotFound,
    notSupported,
    notSupportedAndSkipped // operation not supported on this array and skipped without impact to application
}
