/*
 * Assigns as hot spares the drives listed in the job's configuration, one step for each drive. For
 * each drive location it reads the device's object graph, finds the drive by tray, drawer and
 * slot, and asks the hardware management service to assign it. Any failure in a step is caught and
 * reported through processStepDone with the error code and type, and the loop then goes on to the
 * next drive.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.DriveLocation;
import com.ni.eseries.aa.restapi.beans.configreplication.InternalErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType;
import com.ni.eseries.aa.utils.DriveUtilities;

import devmgr.api.symbol.Drive;
import devmgr.api.symbol.ObjectBundle;

import java.text.MessageFormat;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HotSpareSubJob extends SubJob {
    private static final Logger LOG = LoggerFactory.getLogger(HotSpareSubJob.class);
    /**
     * MessageFormat pattern that names a step by its drive location, so tray 0, drawer 1, slot 5
     * becomes "0, 1, 5".
     */
    private static final String DRIVE_LOCATION_REPORTING = "{0}, {1}, {2}";

    @Override
    int calculateTotalStepCount() {
        // The count matches execute, which calls processStepDone once for each entry in the same
        // list.
        return getConfig().getHotSpareDrives().size();
    }

    @Override
    void execute() {
        for (DriveLocation hotSpareDrive : getConfig().getHotSpareDrives()) {
            JobStepErrorType jobStepErrorType;
            Object jobReturnStatus;
            try {
                replicateHotSpareDrive(hotSpareDrive);
                // A success is reported with a null status and the error type none.
                jobReturnStatus = null;
                jobStepErrorType = JobStepErrorType.none;
            } catch (SystemReplicationException e) {
                // A failure is reported with the exception's code and type instead of being
                // rethrown, so the remaining drives are still processed.
                jobReturnStatus = e.getErrorCode();
                jobStepErrorType = e.getJobStepErrorType();
            }

            String objectName = MessageFormat.format(DRIVE_LOCATION_REPORTING, hotSpareDrive.getTray(), hotSpareDrive.getDrawer(), hotSpareDrive.getSlot());
            processStepDone(JobStepType.assignHotSpare, objectName, jobStepErrorType, jobReturnStatus);
        }
    }

    private void replicateHotSpareDrive(@NotNull DriveLocation hotSpareDrive) throws SystemReplicationException {
        ObjectBundle objectBundle;
        try {
            // The graph is read again for each drive, and any failure to get it is reported as
            // connectionFailed.
            objectBundle = getDevice().getGraphOrThrow();
        } catch (Exception e) {
            throw new SystemReplicationException(InternalErrorType.connectionFailed, JobStepErrorType.internal, e);
        }

        // The drive is matched against the graph's trays, drawers and drives by the configured
        // tray, drawer and slot; if no drive matches, the step fails with driveNotFound.
        Optional<Drive> drive = DriveUtilities.getDriveForDriveLocation(objectBundle.getTray(),
                objectBundle.getComponentBundle().getDrawer(),
                objectBundle.getDrive(),
                hotSpareDrive.getTray(),
                hotSpareDrive.getDrawer(),
                hotSpareDrive.getSlot());

        if (!drive.isPresent()) {
            throw new SystemReplicationException(InternalErrorType.driveNotFound, JobStepErrorType.internal);
        }

        try {
            getDevice().getHardwareManagementService().assignHotSpareDrive(drive.get().getDriveRef());
        } catch (Exception e) {
            LOG.error("Assign hot spares failed", e);
            // buildSystemReplicationException keeps a SanModelException code as a symbol error and
            // turns any other failure into connectionFailed.
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        }
    }
}
