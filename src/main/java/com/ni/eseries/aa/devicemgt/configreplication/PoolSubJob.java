/*
 * Creates one storage pool on the device for each pool in the replicated configuration, and each
 * pool counts as one step. For every pool it looks up the listed drives by tray, drawer and slot
 * in a freshly read object graph. It then asks the device's volume service for disk pool
 * candidates limited to exactly those drives, and creates the pool from the first candidate with
 * the configured label, thresholds and priorities. A failure on one pool becomes that step's error
 * result and does not stop the remaining pools.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.DriveLocation;
import com.ni.eseries.aa.restapi.beans.configreplication.InternalErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType;
import com.ni.eseries.aa.restapi.beans.configreplication.PoolConfig;
import com.ni.eseries.aa.utils.DriveUtilities;

import devmgr.api.symbol.CandidateSelectionType;
import devmgr.api.symbol.CandidateSelectionTypeData;
import devmgr.api.symbol.DiskPoolCreationDescriptor;
import devmgr.api.symbol.DiskPoolVolumeCandidateRequestData;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveMediaType;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.VolumeCandidate;
import devmgr.api.symbol.VolumeCandidateRequest;
import devmgr.api.symbol.VolumeCandidateRequestTypeData;
import devmgr.api.symbol.VolumeGroupType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements storage pool replication.
 *
 */
class PoolSubJob extends SubJob {

    private static final Logger LOG = LoggerFactory.getLogger(PoolSubJob.class);


    @Override
    int calculateTotalStepCount() {
        // Must match execute(), which calls processStepDone exactly once per pool, so the
        // completed count can reach this total.
        return getConfig().getPools().size();  // one step per storage pool
    }

    @Override
    void execute() {
        List<PoolConfig> poolConfigs = getConfig().getPools();
        for (PoolConfig poolConfig : poolConfigs) {
            Object jobReturnStatus;
            JobStepErrorType jobStepErrorType;
            // A SystemReplicationException from one pool is turned into that step's result, so the
            // loop moves on to the next pool.
            try {
                createStoragePool(poolConfig);

                // A null return status together with none marks the step as successful.
                jobReturnStatus = null;
                jobStepErrorType = JobStepErrorType.none;
            } catch (SystemReplicationException e) {
                jobReturnStatus = e.getErrorCode();
                jobStepErrorType = e.getJobStepErrorType();
            }
            // Called once per pool whether creation succeeded or failed, with the pool label
            // naming the step.
            processStepDone(
                    JobStepType.createPool, poolConfig.getLabel(), jobStepErrorType, jobReturnStatus);
        }
    }

    /**
     * Creates a pool on a device using the provided configuration.
     *
     * @param storagePoolConfig Configuration for the pool being created
     * @throws SystemReplicationException if the pool cannot be created successfully
     */
    private void createStoragePool(@Nonnull final PoolConfig storagePoolConfig) throws SystemReplicationException {
        List<Drive> drives = new ArrayList<>();
        ObjectBundle objectBundle;
        try {
            // Any failure reading the graph is reported as connectionFailed; the original cause is
            // not passed on.
            objectBundle = getDevice().getGraphOrThrow();
        } catch (Exception e) {
            throw new SystemReplicationException(InternalErrorType.connectionFailed, JobStepErrorType.internal);
        }
        // All drives are resolved before the lock is taken; a single unresolved location aborts
        // this pool with driveNotFound before anything is created.
        for (DriveLocation driveLocation : storagePoolConfig.getDrives()) {
            Optional<Drive> drive = DriveUtilities.getDriveForDriveLocation(
                    objectBundle.getTray(),
                    objectBundle.getComponentBundle().getDrawer(),
                    objectBundle.getDrive(),
                    driveLocation.getTray(),
                    driveLocation.getDrawer(),
                    driveLocation.getSlot());
            if (drive.isPresent()) {
                drives.add(drive.get());
            } else {
                throw new SystemReplicationException(InternalErrorType.driveNotFound, JobStepErrorType.internal);
            }
        }

        // The write lock is taken before the try, so the finally unlock runs only while it is
        // held; candidate lookup and creation are serialized against other code taking the same
        // named write lock on this device.
        getDevice().getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
        try {
            VolumeCandidate volumeCandidate = createManualStoragePoolVolumeCandidate(drives, storagePoolConfig);

            DiskPoolCreationDescriptor descriptor = new DiskPoolCreationDescriptor();
            descriptor.setCandidate(volumeCandidate);
            descriptor.setLabel(storagePoolConfig.getLabel());
            descriptor.setPoolUtilizationWarningThreshold(storagePoolConfig.getUtilizationWarningThreshold());
            descriptor.setPoolUtilizationCriticalThreshold(storagePoolConfig.getUtilizationCriticalThreshold());

            descriptor.setBackgroundOperationPriority(
                    ConfigReplicationUtilities.convertToSymbolDiskPoolOperationPriority(
                            storagePoolConfig.getBackgroundOperationPriority()));

            descriptor.setDegradedReconstructPriority(
                    ConfigReplicationUtilities.convertToSymbolDiskPoolOperationPriority(
                            storagePoolConfig.getDegradedReconstructionPriority()));

            descriptor.setCriticalReconstructPriority(
                    ConfigReplicationUtilities.convertToSymbolDiskPoolOperationPriority(
                            storagePoolConfig.getCriticalReconstructionPriority()));

            getDevice().getVolumeService().createDiskPool(descriptor);

        } catch (Exception e) {
            // Every exception here is logged and rebuilt by buildSystemReplicationException,
            // including the one thrown when no candidate is found.
            LOG.error("Create storage pool {} failed", storagePoolConfig.getLabel(), e);
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        } finally {
            // Released on success and failure alike, so a failed pool does not block later pool
            // creations.
            getDevice().getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();
        }
    }

    /**
     * Create a volume candidate with the given drives
     *
     * @param drives The drives to include in the candidate
     * @return A volume candidate for the given drives
     * @throws Exception if the drives are invalid for creating a storage pool volume candidate
     */
    private VolumeCandidate createManualStoragePoolVolumeCandidate(List<Drive> drives, PoolConfig poolConfig) throws Exception {
        assert drives != null;
        assert poolConfig != null;

        // Drive references keep the same order as the drives listed in the pool configuration.
        List<String> driveRefs = new ArrayList<>();
        for (Drive drive : drives) {
            driveRefs.add(drive.getDriveRef());
        }

        DriveRefList driveRefList = new DriveRefList();
        driveRefList.setDriveRef(driveRefs.toArray(new String[driveRefs.size()]));

        // Configure candidateSelectionTypeData
        CandidateSelectionTypeData candidateSelectionTypeData = new CandidateSelectionTypeData();
        // Manual selection with an explicit drive list restricts the candidate to the drives
        // resolved from the configuration.
        candidateSelectionTypeData.setCandidateSelectionType(CandidateSelectionType.manual);
        candidateSelectionTypeData.setDriveRefList(driveRefList);

        // Configure diskPoolVolumeCandidateRequestData and symbol's VolumeCandidateRequestTypeData
        DiskPoolVolumeCandidateRequestData diskPoolVolumeCandidateRequestData = new DiskPoolVolumeCandidateRequestData();
        diskPoolVolumeCandidateRequestData.setReconstructionReservedDriveCount(poolConfig.getReservedDriveCount());

        VolumeCandidateRequestTypeData volumeCandidateRequestTypeData = new VolumeCandidateRequestTypeData();
        volumeCandidateRequestTypeData.setDiskPoolVolumeCandidateRequestData(diskPoolVolumeCandidateRequestData);
        volumeCandidateRequestTypeData.setType(VolumeGroupType.diskPool);

        VolumeCandidateRequest volumeCandidateRequest = new VolumeCandidateRequest();
        // Drive type and media are left open because the explicit drive list already decides which
        // drives take part.
        volumeCandidateRequest.setPhyDriveType(PhysicalDriveType.all);
        volumeCandidateRequest.setDriveMediaType(DriveMediaType.all);

        volumeCandidateRequest.setAllocateReservedSpace(poolConfig.isReservedSpaceAllocated());

        volumeCandidateRequest.setCandidateSelectionType(candidateSelectionTypeData);
        volumeCandidateRequest.setRaidLevel(RAIDLevel.raidDiskPool);
        volumeCandidateRequest.setSecurityType(ConfigReplicationUtilities.convertToSymbolSecurityType(poolConfig.getSecurityType()));
        volumeCandidateRequest.setVolumeCandidateRequestData(volumeCandidateRequestTypeData);

        VolumeCandidate[] volumeCandidates = getDevice().getVolumeService().getVolumeCandidates(volumeCandidateRequest);

        // Null or empty means the given drives cannot form this pool; when several candidates come
        // back, only the first is used.
        if (null == volumeCandidates || volumeCandidates.length == 0) {
            throw new SystemReplicationException(InternalErrorType.volumeCandidateNotFound, JobStepErrorType.internal);
        }
        return volumeCandidates[0];
    }
}
