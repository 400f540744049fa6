package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "Types of errors that can be reported by job steps")
public enum JobStepErrorType {
    /**
     * JobStep initializes its errorType to this value, so it is the default.
     */
    none, // no errors
    internal, // internal error
    symbol, // symbol error
    http // http error caught by the system config operation (e.g. problems communicating with the storage array)
}
