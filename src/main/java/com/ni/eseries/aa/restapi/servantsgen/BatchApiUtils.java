/*
 * Converts state and verb enums between the batch job model and the REST beans using switch
 * statements; any constant without a case maps to null.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.batch.HttpVerb;
import com.ni.eseries.aa.batch.JobStateEnum;
import com.ni.eseries.aa.restapi.beansgen.JobState;
import com.ni.eseries.aa.restapi.beansgen.JobStepState;
import com.ni.eseries.aa.restapi.beansgen.JobStepType;

public class BatchApiUtils {

    /**
     * Map a batch job step state to rest api job step state.
     */
    public static JobStepState mapResultStatus(com.ni.eseries.aa.batch.JobStepState jobStepResultStatus) {
        // Batch-to-REST mapping of step states, e.g. connectFailed becomes CONNECTFAILED. A null
        // argument throws NullPointerException from the switch, and a state with no case here
        // returns null.
        switch (jobStepResultStatus) {
            case cancelled:
                return JobStepState.CANCELLED;
            case connectFailed:
                return JobStepState.CONNECTFAILED;
            case failed:
                return JobStepState.FAILED;
            case inProgress:
                return JobStepState.INPROGRESS;
            case notStarted:
                return JobStepState.NOTSTARTED;
            case success:
                return JobStepState.SUCCESS;
            case timeout:
                return JobStepState.TIMEOUT;
            default:
                return null;
        }
    }

    public static JobState mapBatchState(JobStateEnum batchState) {
        // Batch-to-REST mapping of overall job state, e.g. running becomes JobState.RUNNING. A
        // null argument throws NullPointerException, and other constants fall to default and
        // return null.
        switch (batchState) {
            case cancelled:
                return JobState.CANCELLED;
            case notStarted:
                return JobState.NOTSTARTED;
            case starting:
                return JobState.STARTING;
            case complete:
                return JobState.COMPLETE;
            case running:
                return JobState.RUNNING;
            default:
                return null;
        }
    }

    /**
     * Maps in the opposite direction, from the REST step type to the batch HttpVerb, e.g. PUT
     * becomes HttpVerb.put. A null argument throws NullPointerException, and any other step type
     * returns null.
     */
    public static HttpVerb mapHttpVerb(JobStepType httpVerb) {
        switch (httpVerb) {
            case GET:
                return HttpVerb.get;
            case POST:
                return HttpVerb.post;
            case PUT:
                return HttpVerb.put;
            case DELETE:
                return HttpVerb.delete;
            default:
                return null;
        }
    }
}
