package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "States of job steps")
public enum JobStepState {
    success, // step succeeded
    /**
     * The two failure states differ only in whether later steps still ran.
     */
    failedAndHalted, // step failed and the job execution was halted at this point
    failedAndContinued // step failed and the job continued execution to the next step
}
