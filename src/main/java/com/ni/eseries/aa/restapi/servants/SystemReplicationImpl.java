/*
 * Serves REST calls that export this storage system's configuration, start or cancel applying an
 * exported configuration as a job, and report on those jobs. Starting, cancelling and live status
 * all go through the ReplicationEngine instance, whose getJob returns the one current job. A start
 * the engine refuses is answered with 409. Job details are rebuilt from the replication log
 * records stored under a job id. While no end record exists, they are completed either from the
 * engine's current job or from the logged steps. Export builds a new capture from the device graph
 * on every call.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.configreplication.ConfigCaptureManager;
import com.ni.eseries.aa.devicemgt.configreplication.ConfigReplicationUtilities;
import com.ni.eseries.aa.devicemgt.configreplication.Job;
import com.ni.eseries.aa.devicemgt.configreplication.JobEndLogRecord;
import com.ni.eseries.aa.devicemgt.configreplication.JobStartLogRecord;
import com.ni.eseries.aa.devicemgt.configreplication.LogRecord;
import com.ni.eseries.aa.devicemgt.configreplication.LogRecordType;
import com.ni.eseries.aa.devicemgt.configreplication.ReplicationEngine;
import com.ni.eseries.aa.devicemgt.configreplication.ReplicationLogRecordWrapper;
import com.ni.eseries.aa.devicemgt.configreplication.StepDetailLogRecord;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.configreplication.InProgressJobInfo;
import com.ni.eseries.aa.restapi.beans.configreplication.JobInfo;
import com.ni.eseries.aa.restapi.beans.configreplication.JobState;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStep;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepState;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigCapabilities;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigStartRequest;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigStartResponse;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigStatus;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Used to replicate the current configuration of the storage system to other systems.
 */
@V2
@Api(value = "Configuration")
@Path("storage-systems/{system-id}/system-config/")
public class SystemReplicationImpl extends ArrayDataHandlers {

    /**
     * The device resolved from the path; export, job start and log lookup all use it.
     */
    private final StorageDevice device;

    /**
     * Initializes the REST resource.
     *
     * @param request http request.
     * @param arrayIdOrWwn id of the device on which the operation will take place.
     */
    public SystemReplicationImpl(
            @Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
            @PathParam("system-id") String arrayIdOrWwn) {
        // Resolves the system id before any handler runs, so every call below works on a known
        // device.
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @POST
    @ApiOperation(value = "Initiates an array configuration operation",
            nickname = "startSystemConfig",
            notes = "Allows the user to configure the array based on the exported system configuration data of "
                    + "another array. The configuration may be applied in full or in part. After a configuration "
                    + "operation is launched, a Job ID is returned which should be used as input "
                    + "to the GET /system-config/job/{jobid} call."
                    + "The GET /system-config/status call is used to get status on an in progress job.",
            response = SystemConfigStartResponse.class,
            extensions = {
                @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "embedded")
                })
            })
    @Consumes({"application/json"})
    @ApiResponses(value = {
        @ApiResponse(code = 202, message = "array configuration operation initiated"),
        @ApiResponse(code = 409, message = "an array configuration operation is currently in progress"),
        @ApiResponse(code = 422, message = "invalid configuration requested")})
    public Response startSystemConfig(
            @ApiParam("List of configuration elements that should be applied during the operation.  If missing, all "
                    + " elements are applied.\n"
                    + "  all - all array configuration elements are applied\n"
                    + "  pools - volume disk pool configuration is applied\n"
                    + "  volumeGroups - volume group configuration is applied\n"
                    + "  hotSpares - hot spare drive configuration is applied\n"
                    + "  arraySettings - various items like cache configuration are applied") @QueryParam(value = "applyElements")
            List<SystemConfigType> applyElements, SystemConfigStartRequest request) throws
            SanModelException {

        // The request is validated before a job id is picked or the engine is touched, so invalid
        // input never starts a job.
        validateParameter(request);

        // Every request gets the same engine from getInstance, so the conflict check in startJob
        // spans requests.
        ReplicationEngine engine = ReplicationEngine.getInstance();
        String jobId = null;

        // A caller-supplied id is kept as given and not checked for uniqueness, so ids can repeat
        // across jobs. A null or empty id is replaced by a random UUID: "" becomes a new UUID.
        if (request.getJobId() != null && !request.getJobId().isEmpty()) {
            jobId = request.getJobId();
        } else {
            jobId = UUID.randomUUID().toString();
        }

        // When the engine refuses the job, the reply is 409 with no body and the chosen job id is
        // not returned.
        if (!engine.startJob(device, jobId, applyElements, request)) {
            return Response.status(Response.Status.CONFLICT).build();
        }

        SystemConfigStartResponse response = new SystemConfigStartResponse();
        response.setJobId(jobId);

        // 202 means the job was handed to the engine, not that it finished. The client uses the
        // returned id with job/{job-id} and polls status.
        return Response.status(Response.Status.ACCEPTED).entity(response).build();
    }

    @DELETE
    @ApiOperation(value = "Stops an in progress array configuration operation",
            nickname = "cancelSystemConfig",
            notes = "Allows the user to cancel an in progress array configuration operation.",
            extensions = {
                @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "embedded")
                })
            })
    @Consumes({"application/json"})
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "in progress operation cancelled or no operations in progress")
    })
    public Response cancelSystemConfig() {

        ReplicationEngine engine = ReplicationEngine.getInstance();
        // The engine's answer is not checked, so the reply is 204 whether or not a job was
        // running.
        engine.cancelJob();
        return Response.status(Response.Status.NO_CONTENT).build();
    }

    @GET
    @ApiOperation(value = "Gets the storage array's system configuration data",
            nickname = "getSystemConfig",
            notes = "Allows the user to export the defined system configuration so that it can be applied to other "
                    + "storage-systems in full or in part.",
            response = SystemConfig.class,
            extensions = {
                @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "embedded")
                })
            })
    @Produces({"application/json"})
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "successful operation", response = SystemConfig.class)
    })
    public SystemConfig
            getSystemConfig() {

        // Captures the graph as it stands at request time; each call builds a new capture.
        ConfigCaptureManager systemConfigCapture = new ConfigCaptureManager(device.getGraph());
        SystemConfig systemConfig = systemConfigCapture.createSystemConfig();
        return systemConfig;
    }

    @Path("status")
    @GET
    @ApiOperation(value = "Retrieves the status of an in progress array configuration operation",
            nickname = "getSystemConfigStatus",
            response = SystemConfigStatus.class,
            notes = "Mode: Embedded only.",
            extensions = {
                @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "embedded")
                })
            })
    @Produces({"application/json"})
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "status information returned", response = SystemConfigStatus.class)
    })
    public SystemConfigStatus
            getSystemConfigStatus() {

        SystemConfigStatus systemConfigStatus = new SystemConfigStatus();
        // The engine may still hold a finished job, so only a job in the running state counts as
        // in progress.
        Job job = ReplicationEngine.getInstance().getJob();

        // Any other state, or no job at all, reports operationInProgress false with a null job; a
        // finished job's results are read through job/{job-id} instead.
        if (job != null && job.getState() == JobState.running) {
            InProgressJobInfo inProgressJobInfo = new InProgressJobInfo();
            inProgressJobInfo.setId(job.getId());
            inProgressJobInfo.setConfigTypes(job.getSystemConfigTypes());
            inProgressJobInfo.setDurationMs(job.getDurationInMillis());
            inProgressJobInfo.setNumberFailures(job.getFailedStepCount());
            // The step count reported here is the completed step count, not the total planned.
            inProgressJobInfo.setNumberSteps(job.getCompletedStepCount());
            inProgressJobInfo.setPercentComplete(job.getProgress());
            // The start time is passed to Date(long), which takes milliseconds since the epoch.
            inProgressJobInfo.setStartTime(new Date(job.getStartTime()));

            systemConfigStatus.setOperationInProgress(true);
            systemConfigStatus.setJob(inProgressJobInfo);
        } else {
            systemConfigStatus.setOperationInProgress(false);
            systemConfigStatus.setJob(null);
        }

        return systemConfigStatus;
    }

    @Path("job/{job-id}")
    @GET
    @ApiOperation(value = "Retrieves the details of an in progress or completed array configuration operation",
            nickname = "getSystemConfigJobDetails",
            response = JobInfo.class,
            notes = "Mode: Embedded only.",
            extensions = {
                @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "embedded")
                })
            })
    @Produces({"application/json"})
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "configuration operation data returned", response = JobInfo.class),
        @ApiResponse(code = 404, message = "job not found")
    })
    public JobInfo
            getSystemConfigJobDetails(
                    @ApiParam(name = "job-id", value = "Job ID value to retrieve data for. "
                            + "If two or more jobs share the same ID, the most recent job's data is returned.")
                    @PathParam("job-id") String jobId) throws SanModelException {
        JobInfo jobInfo = new JobInfo();
        List<JobStep> jobStepList = new ArrayList<JobStep>();

        JobStartLogRecord jobStartRecord = null;
        JobEndLogRecord jobEndLogRecord = null;

        // Gathers every log record stored for this job id on this device.
        List<ReplicationLogRecordWrapper> jobRecords = ConfigReplicationUtilities.getLogRecordsForJob(jobId, device);

        // A job id with no log records at all is reported as not found.
        if (jobRecords.size() == 0) {
            throw SanModelException.<JobInfo>mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        } else {

            // Each record is handled by its type. When several start or end records appear, the
            // later one in list order overwrites the fields set by the earlier one.
            for (ReplicationLogRecordWrapper wrappedLogRecord : jobRecords) {
                LogRecord logRecord = wrappedLogRecord.getLogRecord();

                // It would be more elegant for the log record subclasses to implement an interface
                if (logRecord.getRecordType() == LogRecordType.jobStart) {
                    jobStartRecord = (JobStartLogRecord) logRecord;
                    jobInfo.setConfigModel(jobStartRecord.getConfig());
                    jobInfo.setConfigTypes(new ArrayList<SystemConfigType>(jobStartRecord.getTypes()));
                    jobInfo.setStartTime(wrappedLogRecord.getRecordTime());
                } else if (logRecord.getRecordType() == LogRecordType.jobEnd) {
                    jobEndLogRecord = (JobEndLogRecord) logRecord;
                    jobInfo.setDurationMs(jobEndLogRecord.getDurationMs());
                    jobInfo.setState(jobEndLogRecord.getFinalState());
                    jobInfo.setNumberFailures(jobEndLogRecord.getFailedStepCount());
                    jobInfo.setPercentComplete(jobEndLogRecord.getPercentComplete());
                    jobInfo.setNumberSteps(jobEndLogRecord.getStepCount());
                } else {
                    // Any record that is neither a start nor an end is cast to a step detail
                    // record, so another record type would fail the cast with ClassCastException.
                    StepDetailLogRecord stepDetailLogRecord = (StepDetailLogRecord) logRecord;
                    JobStep jobStep = new JobStep();
                    jobStep.setDurationMs(stepDetailLogRecord.getDurationMs());
                    jobStep.setErrorCode(stepDetailLogRecord.getErrorCode());
                    jobStep.setErrorType(stepDetailLogRecord.getErrorType());
                    jobStep.setObjectName(stepDetailLogRecord.getObjectName());
                    jobStep.setSequenceNumber(stepDetailLogRecord.getSequenceNumber());
                    jobStep.setStartTime(wrappedLogRecord.getRecordTime());
                    jobStep.setState(stepDetailLogRecord.getState());
                    jobStep.setType(stepDetailLogRecord.getType());
                    jobStepList.add(jobStep);
                }
            }

            // Step records without a start record are still not found, because the configuration,
            // types and start time come only from the start record.
            if (jobStartRecord == null) {
                throw SanModelException.<JobInfo>mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
            }

            jobInfo.setSteps(jobStepList);
            jobInfo.setId(jobId);

            // No end record means the job is either still running or stopped without logging its
            // end.
            if (jobEndLogRecord == null) {
                // If the job is running we can populate the info from the job
                Job job = ReplicationEngine.getInstance().getJob();
                // The log is treated as final only when the engine has no job or holds a job with
                // a different id.
                if (job == null || !jobId.equals(job.getId())) {
                    // we won't get another step update so assume it is failed
                    jobInfo.setState(JobState.failed);
                    jobInfo.setPercentComplete(100);

                    // Totals come from the logged steps. Three steps with states success, failed,
                    // success and durations 100, 200 and 50 ms give 1 failure, 3 steps and 350 ms,
                    // with percent complete forced to 100.
                    int failedSteps = 0;
                    long duration = 0;
                    for (JobStep step : jobStepList) {
                        if (step.getState() != JobStepState.success) {
                            failedSteps++;
                        }

                        duration += step.getDurationMs();
                    }

                    jobInfo.setNumberFailures(failedSteps);
                    jobInfo.setNumberSteps(jobStepList.size());
                    jobInfo.setDurationMs(duration);
                } else {
                    // This job is still the engine's current job, so the live duration, progress,
                    // state and counts are taken from it instead of the log.
                    jobInfo.setDurationMs(job.getDurationInMillis());
                    jobInfo.setPercentComplete(job.getProgress());
                    jobInfo.setState(job.getState());
                    jobInfo.setNumberSteps(job.getCompletedStepCount());
                    jobInfo.setNumberFailures(job.getFailedStepCount());
                }
            }
        }

        return jobInfo;
    }

    @Path("capabilities")
    @GET
    @ApiOperation(value = "Gets the capabilities supported by the system configuration end points",
            nickname = "getSystemConfigCapabilities",
            response = SystemConfigCapabilities.class,
            notes = "Mode: Embedded only.",
            extensions = {
                @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "embedded")
                })
            })
    @Produces({"application/json"})
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "successful operation", response = SystemConfigCapabilities.class)
    })
    public SystemConfigCapabilities
            getSystemConfigCapabilities() {

        // Every SystemConfigType except all goes into the list, since all only stands for applying
        // every element. If the enum held all, pools and hotSpares, the list would be pools,
        // hotSpares.
        SystemConfigCapabilities response = new SystemConfigCapabilities();

        List<SystemConfigType> capabilities = new ArrayList<SystemConfigType>();
        for (SystemConfigType type : SystemConfigType.values()) {
            if (!type.equals(SystemConfigType.all)) {
                capabilities.add(type);
            }
        }

        response.setCapabilities(capabilities);
        return response;
    }
}
