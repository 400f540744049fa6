package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.DriveLocation;
import com.ni.eseries.aa.restapi.beans.configreplication.InternalErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType;
import com.ni.eseries.aa.restapi.beans.configreplication.VolumeGroupConfig;
import com.ni.eseries.aa.utils.DriveUtilities;

import devmgr.api.symbol.CandidateSelectionType;
import devmgr.api.symbol.CandidateSelectionTypeData;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveMediaType;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.VolumeCandidate;
import devmgr.api.symbol.VolumeCandidateRequest;
import devmgr.api.symbol.VolumeCandidateRequestTypeData;
import devmgr.api.symbol.VolumeGroupCreationDescriptor;
import devmgr.api.symbol.VolumeGroupType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One step per configured volume group, each run in list order.
 */
class VolumeGroupSubJob extends SubJob {

    private static final Logger LOG = LoggerFactory.getLogger(VolumeGroupSubJob.class);

    @Override
    int calculateTotalStepCount() {
        // Must match the number of loop passes in execute(), one per entry of getVolumeGroups().
        return getConfig().getVolumeGroups().size();
    }

    @Override
    void execute() {
        final List<VolumeGroupConfig> volumeGroupConfigs = getConfig().getVolumeGroups();
        // A failed createVolumeGroup step halts, so processStepDone throws and the remaining
        // groups are not attempted.
        for (VolumeGroupConfig volumeGroupConfig : volumeGroupConfigs) {
            Object jobReturnStatus;
            JobStepErrorType jobStepErrorType;

            try {
                createVolumeGroup(volumeGroupConfig);

                // A null response with errorType none is what processStepDone logs as success.
                jobReturnStatus = null;
                jobStepErrorType = JobStepErrorType.none;
            } catch (SystemReplicationException e) {
                jobReturnStatus = e.getErrorCode();
                jobStepErrorType = e.getJobStepErrorType();
            }

            processStepDone(JobStepType.createVolumeGroup, volumeGroupConfig.getLabel(),
                jobStepErrorType, jobReturnStatus);
        }
    }

    /**
     * Creates the volume group from the config
     *
     * @param volumeGroupConfig              source volume group config - CANNOT BE NULL
     * @throws SystemReplicationException    an exception wrapper for any failures that may occur
     */
    private void createVolumeGroup(VolumeGroupConfig volumeGroupConfig) throws SystemReplicationException {

        List<Drive> drives = new ArrayList<>();

        ObjectBundle objectBundle;

        try {
            objectBundle = getDevice().getGraphOrThrow();
        } catch (Exception e) {
            // Reading the device graph happens before the lock is taken, so a connection failure
            // never holds it.
            throw new SystemReplicationException(InternalErrorType.connectionFailed, JobStepErrorType.internal, e);
        }

        // Locations that match no drive on this device are left out of the candidate request.
        for (DriveLocation driveLocation : volumeGroupConfig.getDrives()) {
            Optional<Drive> drive = DriveUtilities.getDriveForDriveLocation(objectBundle.getTray(), objectBundle.getComponentBundle().getDrawer(), objectBundle.getDrive(), driveLocation.getTray(), driveLocation.getDrawer(), driveLocation.getSlot());
            if (drive.isPresent()) {
                drives.add(drive.get());
            }
        }

        // Acquire the volume creation write lock while the group is created
        getDevice().getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
        try {
            // Look up a manual VolumeCandidate for the selected drives on this device
            VolumeCandidate volumeCandidate = createManualVolumeGroupVolumeCandidate(drives, volumeGroupConfig);

            // Prepare volume group creation descriptor
            VolumeGroupCreationDescriptor descriptor = new VolumeGroupCreationDescriptor();
            descriptor.setCandidate(volumeCandidate);
            descriptor.setLabel(volumeGroupConfig.getLabel());

            // Create volume group
            getDevice().getVolumeService().createVolumeGroup(descriptor);

        } catch (Exception e) {

            // Every failure inside the lock, including a missing candidate, passes through
            // buildSystemReplicationException.
            LOG.error("Create volume group {} failed", volumeGroupConfig.getLabel(), e);

            throw ConfigReplicationUtilities.buildSystemReplicationException(e);

        } finally {

            // Runs on success and failure alike so the next volume group can take the lock.
            getDevice().getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();

        }
    }

    /**
     * Lookup the Manual volume candidate for a specific set of Drives
     *
     * @param drives                        the set of drives to include in the candidate
     * @param volumeGroupConfig             the API object for the specific volume group config - CANNOT BE NULL
     * @return                              the first volume candidate returned
     * @throws Exception                    thrown by the array
     */
    private VolumeCandidate createManualVolumeGroupVolumeCandidate(List<Drive> drives, VolumeGroupConfig volumeGroupConfig) throws Exception {

        // Assertions only apply when enabled; an empty drive list is still sent to the device.
        assert drives != null;
        assert volumeGroupConfig != null;

        List<String> driveRefs = new ArrayList<>();

        for (Drive drive : drives) {
            driveRefs.add(drive.getDriveRef());
        }

        // Build and set drive reference list (manual selection)
        DriveRefList driveRefList = new DriveRefList();
        driveRefList.setDriveRef(driveRefs.toArray(new String[driveRefs.size()]));

        // Build candidate selection information
        CandidateSelectionTypeData candidateSelectionTypeData = new CandidateSelectionTypeData();
        // Manual selection asks for a candidate using exactly these drive references.
        candidateSelectionTypeData.setCandidateSelectionType(CandidateSelectionType.manual);
        candidateSelectionTypeData.setDriveRefList(driveRefList);

        // Build candidate request data
        VolumeCandidateRequestTypeData volumeCandidateRequestTypeData = new VolumeCandidateRequestTypeData();
        volumeCandidateRequestTypeData.setType(VolumeGroupType.traditional);

        // Build candidate request
        VolumeCandidateRequest volumeCandidateRequest = new VolumeCandidateRequest();
        // Drive type and media type are left open; the selected drives fix them.
        volumeCandidateRequest.setPhyDriveType(PhysicalDriveType.all);
        volumeCandidateRequest.setDriveMediaType(DriveMediaType.all);
        volumeCandidateRequest.setAllocateReservedSpace(volumeGroupConfig.isReservedSpaceAllocated());
        volumeCandidateRequest.setCandidateSelectionType(candidateSelectionTypeData);
        volumeCandidateRequest.setRaidLevel(ConfigReplicationUtilities.convertToSymbolRaidLevel(volumeGroupConfig.getRaidLevel()));
        volumeCandidateRequest.setSecurityType(ConfigReplicationUtilities.convertToSymbolSecurityType(volumeGroupConfig.getSecurityType()));
        volumeCandidateRequest.setVolumeCandidateRequestData(volumeCandidateRequestTypeData);

        // Get the volume candidates
        VolumeCandidate[] volumeCandidates = this.getDevice().getVolumeService().getVolumeCandidates(volumeCandidateRequest);

        // We return the first candidate that can be found for this request.
        if (volumeCandidates == null || volumeCandidates.length == 0) {
            throw new SystemReplicationException(InternalErrorType.volumeCandidateNotFound, JobStepErrorType.internal);
        }

        // Only the first candidate is used; any others are ignored.
        return volumeCandidates[0];
    }
}
