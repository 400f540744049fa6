/*
 * Replicates the volume part of a stored configuration onto a device. initialize loads the volume
 * list, caches the device object graph and rejects any pool volume above the device's synchronous
 * creation limit before anything is created. execute then takes each volume through four steps in
 * a fixed order: create, general settings, cache settings and media scan settings. Each step
 * reports through processStepDone, and a SystemReplicationException in one step is reported while
 * the loop goes on. The three settings steps find the volume by label in objectBundle, which
 * replicateVolume refreshes after its create call.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.configreplication.InternalErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType;
import com.ni.eseries.aa.restapi.beans.configreplication.VolumeConfig;

import devmgr.api.symbol.CacheFlushModifier;
import devmgr.api.symbol.CandidateSelectionType;
import devmgr.api.symbol.CandidateSelectionTypeData;
import devmgr.api.symbol.DiskPoolVolumeCandidateRequestData;
import devmgr.api.symbol.DriveMediaType;
import devmgr.api.symbol.FreeExtent;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.ProtectionType;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeCacheParamsUpdateDescriptor;
import devmgr.api.symbol.VolumeCandidate;
import devmgr.api.symbol.VolumeCandidateRequest;
import devmgr.api.symbol.VolumeCandidateRequestTypeData;
import devmgr.api.symbol.VolumeChangeableProperties;
import devmgr.api.symbol.VolumeCreationDescriptor;
import devmgr.api.symbol.VolumeGroup;
import devmgr.api.symbol.VolumeGroupType;
import devmgr.api.symbol.VolumeMediaScanParams;
import devmgr.api.symbol.VolumeMediaScanParamsUpdateDescriptor;
import devmgr.api.symbol.VolumePropertiesUpdateDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each volume yields STEPS_PER_VOLUME reported steps, so calculateTotalStepCount and execute must
 * agree on that count.
 */
class VolumeSubJob extends SubJob
{
    private static final Logger LOG = LoggerFactory.getLogger(VolumeSubJob.class);
    /**
     * 1024 * 1024, used to turn the device limit from MiB into bytes so it can be compared with
     * VolumeConfig capacities.
     */
    private static final long BYTES_PER_MIB = 1048576L;
    /**
     * Set only by initialize, so execute depends on initialize having run first.
     */
    private List<VolumeConfig> volumeConfigs;
    // thread safety: this object MUST NOT be used after a write operation that could result in changes to the storage object graph
    private ObjectBundle objectBundle;
    /**
     * Must equal the number of processStepDone calls per volume in execute, currently four;
     * changing one without the other breaks the total step count.
     */
    private static final int STEPS_PER_VOLUME = 4;

    @Override
    int calculateTotalStepCount()
    {
        // Reads the config directly rather than volumeConfigs, so it works before initialize; for
        // example 3 volumes give 12 steps.
        return getConfig().getVolumes().size() * STEPS_PER_VOLUME;
    }

    @Override
    void initialize() throws SanModelException
    {
        volumeConfigs = getConfig().getVolumes();
        // Later steps read objectBundle without refreshing it, so it must be filled here.
        refreshObjectBundle();

        long maxStoragePoolVolumeSizeInBytes;
        try
        {
            // The device reports the limit in MiB and it is multiplied by a long; for example 1024
            // MiB becomes 1073741824 bytes.
            maxStoragePoolVolumeSizeInBytes =
                getDevice().getArrayService().getSystemDefaults().getDiskPoolDefaultAttributes().getMaxVolumeSynchronousCreationInMegabytes() * BYTES_PER_MIB;
        }
        catch (Exception e)
        {
            // Any failure while reading defaults is reported as unexpectedError, with the original
            // exception kept as cause.
            throw SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, e);
        }

        for (VolumeConfig volumeConfig : volumeConfigs)
        {
            // Pool membership is judged by the configured pool labels, not by the device. The test
            // is strictly greater, so a capacity equal to the limit passes. The first oversized
            // volume aborts initialize before any volume is created.
            if (isStoragePool(volumeConfig.getVolumeGroupLabel()) &&
                volumeConfig.getCapacity() > maxStoragePoolVolumeSizeInBytes)
            {
                throw SanModelException.mkDevlibException(ExceptionTypes.systemReplicationMaxSynchronousVolumeCreationFailure,
                                                          null, volumeConfig.getLabel(), volumeConfig.getVolumeGroupLabel(),
                                                          Long.toString(maxStoragePoolVolumeSizeInBytes));
            }
        }
    }

    @Override
    void execute()
    {
        // foreach volume in the set of volumes
        for (VolumeConfig volumeConfig : volumeConfigs)
        {
            // create the volume
            Object jobReturnStatus;
            // On success jobReturnStatus is null and the type is none; on failure both come from
            // the exception.
            JobStepErrorType jobStepErrorType;

            try
            {
                replicateVolume(volumeConfig);
                jobReturnStatus = null;
                jobStepErrorType = JobStepErrorType.none;
            }
            catch (SystemReplicationException e)
            {
                jobReturnStatus = e.getErrorCode();
                jobStepErrorType = e.getJobStepErrorType();
            }
            // Reported even when creation failed, and the settings steps below still run for this
            // volume.
            processStepDone(JobStepType.createVolume, volumeConfig.getLabel(), jobStepErrorType, jobReturnStatus);

            // configure the volume settings
            try
            {
                // Uses the objectBundle that replicateVolume refreshed after its create call.
                replicateVolumeSettings(volumeConfig);
                jobReturnStatus = null;
                jobStepErrorType = JobStepErrorType.none;
            }
            catch (SystemReplicationException e)
            {
                jobReturnStatus = e.getErrorCode();
                jobStepErrorType = e.getJobStepErrorType();
            }
            processStepDone(JobStepType.configureVolumeSettings, volumeConfig.getLabel(), jobStepErrorType, jobReturnStatus);

            // configure the cache settings
            try
            {
                replicateVolumeCacheSettings(volumeConfig);
                jobReturnStatus = null;
                jobStepErrorType = JobStepErrorType.none;
            }
            catch (SystemReplicationException e)
            {
                jobReturnStatus = e.getErrorCode();
                jobStepErrorType = e.getJobStepErrorType();
            }
            processStepDone(JobStepType.configureVolumeCacheSettings, volumeConfig.getLabel(), jobStepErrorType, jobReturnStatus);

            // configure the media scan settings
            try
            {
                replicateVolumeMediaScanSettings(volumeConfig);
                jobReturnStatus = null;
                jobStepErrorType = JobStepErrorType.none;
            }
            catch (SystemReplicationException e)
            {
                jobReturnStatus = e.getErrorCode();
                jobStepErrorType = e.getJobStepErrorType();
            }
            processStepDone(JobStepType.configureVolumeMediaScanSettings, volumeConfig.getLabel(), jobStepErrorType, jobReturnStatus);
        }
    }

    /**
     * Replaces the whole cached graph. A failure becomes unableToRefreshGraph, which
     * replicateVolume turns into a symbol error carrying that code.
     */
    private void refreshObjectBundle() throws SanModelException
    {
        try
        {
            objectBundle = getDevice().getGraphOrThrow();
        }
        catch (Exception e)
        {
            throw SanModelException.mkDevlibException(ExceptionTypes.unableToRefreshGraph, e);
        }
    }

    /**
     * Exact, case-sensitive label match against the configured pools; used in initialize, before
     * the device graph can show the group's RAID level.
     */
    private boolean isStoragePool(@Nonnull String label)
    {
        return getConfig().getPools().stream().anyMatch(x -> x.getLabel().equals(label));
    }

    /**
     * Device-side test based on the group's RAID level, used once the volume group is read from
     * the graph.
     */
    private boolean isStoragePool(@Nonnull VolumeGroup volumeGroup)
    {
        return volumeGroup.getRaidLevel() == RAIDLevel.raidDiskPool;
    }

    /**
     * Refreshes the graph and resolves the target group. It then asks the device for free-extent
     * candidates, picks one in that group and creates the volume while holding the device's write
     * lock.
     */
    private void replicateVolume(@Nonnull VolumeConfig volumeConfig) throws SystemReplicationException
    {
        try
        {
            /* Refresh objectBundle and turn problems with the controller into replication errors.
             */
            refreshObjectBundle();
        }
        catch (Exception e)
        {
            // A SanModelException keeps its code as a symbol error; anything else is treated as a
            // lost connection.
            if (e instanceof SanModelException)
            {
                throw new SystemReplicationException(((SanModelException) e).getCode(), JobStepErrorType.symbol, e);
            }
            else
            {
                throw new SystemReplicationException(InternalErrorType.connectionFailed, JobStepErrorType.internal, e);
            }
        }

        // Uses the bundle just refreshed, so groups created by earlier sub-jobs are visible.
        VolumeGroup volumeGroup =
            ConfigReplicationUtilities.getVolumeGroupForLabel(objectBundle.getVolumeGroup(), volumeConfig.getVolumeGroupLabel());

        // lock access to volume configuration to allow only one thread at a time
        ReadWriteLock volumeCreationLock = getDevice().getLockByName("VOLUME_CREATION_LOCK - %s");
        // Released in the finally block below, so every exit path, thrown errors included, frees
        // it.
        volumeCreationLock.writeLock().lock();
        try
        {
            // get a list of volume candidates
            VolumeCandidateRequest volumeCandidateRequest = createVolumeCandidateRequest(volumeConfig, volumeGroup);

            VolumeCandidate[] allVolumeCandidates;
            try
            {
                allVolumeCandidates = getDevice().getVolumeService().getVolumeCandidates(volumeCandidateRequest);
            }
            catch (Exception e)
            {
                LOG.error("Volume candidate not found for volume \"{}\"", volumeConfig.getLabel());
                throw ConfigReplicationUtilities.buildSystemReplicationException(e);
            }
            // An empty array is treated the same as null: no place to create the volume.
            if ((allVolumeCandidates == null) || (allVolumeCandidates.length == 0))
            {
                throw new SystemReplicationException(InternalErrorType.volumeCandidateNotFound, JobStepErrorType.internal);
            }

            // collect the free extents that belong to the target volume group
            List<String> volumeGroupFreeExtentRefs =
                Arrays.stream(objectBundle.getFreeExtent()).filter(x -> x.getVolumeGroupRef().equals(volumeGroup.getVolumeGroupRef()))
                    .map(FreeExtent::getFreeExtentRef).collect(Collectors.toList());

            // find the first candidate whose free extent is in the correct volume group
            Optional<VolumeCandidate> locatedVolumeCandidate = Optional.empty();
            // The device's candidate order decides the result: if candidates 2 and 3 both lie in
            // the group, candidate 2 is used.
            for (VolumeCandidate volumeCandidate : allVolumeCandidates)
            {
                if (volumeGroupFreeExtentRefs.contains(volumeCandidate.getFreeExtentRef()))
                {
                    locatedVolumeCandidate = Optional.of(volumeCandidate);
                    break;
                }
            }

            if (! locatedVolumeCandidate.isPresent())
            {
                throw new SystemReplicationException(InternalErrorType.volumeCandidateNotFound, JobStepErrorType.internal);
            }

            // create the volume
            VolumeCreationDescriptor descriptor = createVolumeCreationDescriptor(volumeConfig, locatedVolumeCandidate.get());
            try
            {
                // The object bundle is refreshed before the return code is checked. If that
                // refresh throws, it falls to the generic catch and is reported as
                // connectionFailed.
                ReturnCode returnCode = getDevice().getVolumeService().createVolume(descriptor);

                // refresh the object bundle so that we associate the new volume with its label
                refreshObjectBundle();

                if (returnCode != ReturnCode.ok)
                {
                    // A non-ok return code is passed on as its numeric value with the symbol error
                    // type.
                    throw new SystemReplicationException(returnCode.value, JobStepErrorType.symbol);
                }
            }
            catch (SystemReplicationException e)
            {
                // Rethrown as is so the generic catch below does not rewrap it as
                // connectionFailed.
                throw e;
            }
            catch (Exception e)
            {
                LOG.error("Failure occured during creation of volume \"{}\"", volumeConfig.getLabel(), e);
                throw new SystemReplicationException(InternalErrorType.connectionFailed, JobStepErrorType.internal, e);
            }
        }
        finally
        {
            volumeCreationLock.writeLock().unlock();
        }
    }

    /**
     * Builds a free-extent candidate request for the group's own RAID level and security type,
     * with no drive media or drive type filter. Disk pools get the diskPool type and its extra
     * request data; all other groups are traditional.
     */
    private VolumeCandidateRequest createVolumeCandidateRequest(@Nonnull VolumeConfig volumeConfig, @Nonnull VolumeGroup volumeGroup)
    {
        CandidateSelectionTypeData candidateSelectionTypeData = new CandidateSelectionTypeData();
        candidateSelectionTypeData.setCandidateSelectionType(CandidateSelectionType.freeExtent);

        VolumeCandidateRequestTypeData volumeCandidateRequestTypeData = new VolumeCandidateRequestTypeData();
        if (volumeGroup.getRaidLevel() == RAIDLevel.raidDiskPool)
        {
            volumeCandidateRequestTypeData.setType(VolumeGroupType.diskPool);
            DiskPoolVolumeCandidateRequestData diskPoolVolumeCandidateRequestData = new DiskPoolVolumeCandidateRequestData();
            diskPoolVolumeCandidateRequestData.setReconstructionReservedDriveCount(65535);
            volumeCandidateRequestTypeData.setDiskPoolVolumeCandidateRequestData(diskPoolVolumeCandidateRequestData);
        }
        else
        {
            volumeCandidateRequestTypeData.setType(VolumeGroupType.traditional);
        }

        VolumeCandidateRequest volumeCandidateRequest = new VolumeCandidateRequest();
        volumeCandidateRequest.setCandidateSelectionType(candidateSelectionTypeData);
        volumeCandidateRequest.setVolumeCandidateRequestData(volumeCandidateRequestTypeData);
        volumeCandidateRequest.setRaidLevel(volumeGroup.getRaidLevel());
        volumeCandidateRequest.setDriveMediaType(DriveMediaType.all);
        volumeCandidateRequest.setPhyDriveType(PhysicalDriveType.all);
        volumeCandidateRequest.setSecurityType(volumeGroup.getSecurityType());
        volumeCandidateRequest.setDssPreallocEnabled(volumeConfig.isDssPreallocateEnabled());
        volumeCandidateRequest.setOnlyProtectionInformationCapable(false);
        return volumeCandidateRequest;
    }

    /**
     * The descriptor takes the capacity, segment size and label from the config and the extent
     * from the chosen candidate.
     */
    private VolumeCreationDescriptor createVolumeCreationDescriptor(@Nonnull VolumeConfig volumeConfig, @Nonnull VolumeCandidate volumeCandidate)
        throws SystemReplicationException
    {
        VolumeCreationDescriptor descriptor = new VolumeCreationDescriptor();
        descriptor.setCandidate(volumeCandidate);
        descriptor.setVolumeGroupLabel(volumeConfig.getVolumeGroupLabel());
        // The owning controller in the config is mapped to a device controller ref through the
        // cached bundle.
        String manager = ConfigReplicationUtilities.getControllerRef(objectBundle.getController(), volumeConfig.getOwningController());
        descriptor.setManager(manager);
        descriptor.setLabel(volumeConfig.getLabel());
        // Fixed values regardless of config: no zero-writing and noMapping set to true.
        descriptor.setWriteZeros(false);
        descriptor.setNoMapping(true);
        descriptor.setSegmentSize(volumeConfig.getSegmentSize());
        descriptor.setCapacity(volumeConfig.getCapacity());
        // The boolean read-ahead flag becomes 1 or 0.
        descriptor.setReadAhead((volumeConfig.getCacheSettings().isReadAheadEnabled()) ? 1 : 0);
        ProtectionType protectionType =
            ConfigReplicationUtilities.convertToSymbolProtectionType((volumeConfig.getT10ProtectionType()));
        descriptor.setProtectionType(protectionType);

        return descriptor;
    }

    /**
     * Sends reconstruction priority for every volume, and the pre-read redundancy check only where
     * the group allows it.
     */
    private void replicateVolumeSettings(@Nonnull VolumeConfig volumeConfig) throws SystemReplicationException
    {
        VolumeGroup volumeGroup =
            ConfigReplicationUtilities.getVolumeGroupForLabel(objectBundle.getVolumeGroup(), volumeConfig.getVolumeGroupLabel());

        // pre-read redundancy check is only set for volume groups that are neither storage pools nor RAID 0
        VolumeChangeableProperties volumeChangeableProperties = new VolumeChangeableProperties();
        // Example: a RAID 0 group or a disk pool skips the pre-read flag and sends only the
        // reconstruction priority.
        if (! isStoragePool(volumeGroup) && (volumeGroup.getRaidLevel() != RAIDLevel.raid0))
        {
            // Changeable properties take single-element arrays; a field left unset is not sent.
            volumeChangeableProperties.setPreReadRedundancyCheckEnabled(new boolean[]{volumeConfig.isPreReadRedundancyCheckEnabled()});
        }
        volumeChangeableProperties.setReconPriority(new int[]{volumeConfig.getReconstructionPriority()});

        VolumePropertiesUpdateDescriptor volumePropertiesUpdateDescriptor = new VolumePropertiesUpdateDescriptor();
        // Depends on the bundle refreshed after creation; a volume made in this run would not be
        // in an older bundle.
        Volume volume = ConfigReplicationUtilities.getVolumeForLabel(objectBundle.getVolume(), volumeConfig.getLabel());
        volumePropertiesUpdateDescriptor.setVolumeRef(volume.getVolumeRef());
        volumePropertiesUpdateDescriptor.setSettings(volumeChangeableProperties);

        try
        {
            getDevice().getVolumeService().setVolumeSettings(volumePropertiesUpdateDescriptor);
        }
        catch (Exception e)
        {
            LOG.error("Failure occurred updating volume settings", e);
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        }
    }

    /**
     * Copies the config's cache flags and flush modifier onto the volume found by label.
     */
    private void replicateVolumeCacheSettings(@Nonnull VolumeConfig volumeConfig) throws SystemReplicationException
    {
        VolumeCacheParamsUpdateDescriptor volumeCacheParamsUpdateDescriptor = new VolumeCacheParamsUpdateDescriptor();
        Volume volume = ConfigReplicationUtilities.getVolumeForLabel(objectBundle.getVolume(), volumeConfig.getLabel());
        volumeCacheParamsUpdateDescriptor.setVolumeRef(volume.getVolumeRef());

        CacheFlushModifier cacheFlushModifier =
            ConfigReplicationUtilities.convertToSymbolCacheFlushModifier(volumeConfig.getCacheSettings().getCacheFlushModifier());
        volumeCacheParamsUpdateDescriptor.setCacheFlushModifier(cacheFlushModifier);
        volumeCacheParamsUpdateDescriptor.setCwob(volumeConfig.getCacheSettings().isCachingWithoutBatteriesEnabled());
        volumeCacheParamsUpdateDescriptor.setMirrorEnable(volumeConfig.getCacheSettings().isMirrorEnabled());
        // The same boolean-to-1-or-0 mapping as the read-ahead value used at creation.
        volumeCacheParamsUpdateDescriptor.setReadAheadMultiplier(((volumeConfig.getCacheSettings().isReadAheadEnabled()) ? 1 : 0));
        volumeCacheParamsUpdateDescriptor.setReadCacheEnable(volumeConfig.getCacheSettings().isReadCacheEnabled());
        volumeCacheParamsUpdateDescriptor.setWriteCacheEnable(volumeConfig.getCacheSettings().isWriteCacheEnabled());

        try
        {
            getDevice().getVolumeService().setVolumeCacheSettings(volumeCacheParamsUpdateDescriptor);
        }
        catch (Exception e)
        {
            LOG.error("Failure occurred updating volume cache settings", e);
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        }
    }

    /**
     * Sends only two media scan flags, enable and parity validation, for the volume found by
     * label.
     */
    private void replicateVolumeMediaScanSettings(@Nonnull VolumeConfig volumeConfig) throws SystemReplicationException
    {
        VolumeMediaScanParams volumeMediaScanParams = new VolumeMediaScanParams();
        volumeMediaScanParams.setEnable(volumeConfig.getMediaScanSettings().isEnabled());
        volumeMediaScanParams.setParityValidationEnable(volumeConfig.getMediaScanSettings().isParityValidationEnabled());

        VolumeMediaScanParamsUpdateDescriptor volumeMediaScanParamsUpdateDescriptor = new VolumeMediaScanParamsUpdateDescriptor();
        Volume volume = ConfigReplicationUtilities.getVolumeForLabel(objectBundle.getVolume(), volumeConfig.getLabel());
        volumeMediaScanParamsUpdateDescriptor.setVolumeRef(volume.getVolumeRef());
        volumeMediaScanParamsUpdateDescriptor.setNewParams(volumeMediaScanParams);

        try
        {
            getDevice().getVolumeService().setVolumeMediaScanSettings(volumeMediaScanParamsUpdateDescriptor);
        }
        catch (Exception e)
        {
            LOG.error("Failure occurred updating volume media scan settings", e);
            // Errors from the device call go through the shared builder, as in the other settings
            // steps.
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        }
    }
}
