package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "States of jobs")
public enum JobState {
    running, // job running
    /**
     * Apart from running, each state describes a job that has stopped.
     */
    canceled, // job was canceled before completing
    completed, // job complete
    failed // job failed to run
}
