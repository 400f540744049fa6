/*
 * Applies a replication config's system-wide settings to one storage device in four fixed steps:
 * cache parameters, cache mirroring protection, media scan period and auto load balancing. Each
 * step runs even when an earlier one failed, and each is reported through processStepDone with the
 * device name, an error type, and either null or the error code of the SystemReplicationException
 * it raised. The helpers turn device call failures into that exception through
 * ConfigReplicationUtilities, and raise it themselves when the device lacks a required capability.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.InternalErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemCacheSettings;

import devmgr.api.symbol.AutoLoadBalancingControlDescriptor;
import devmgr.api.symbol.CacheMirroringProtectionInformationDescriptor;
import devmgr.api.symbol.ProductCapability;
import devmgr.api.symbol.SACacheParamsUpdateDescriptor;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ArraySettingsSubJob extends SubJob {
    private static final Logger LOG = LoggerFactory.getLogger(ArraySettingsSubJob.class);
    /**
     * Must equal the number of processStepDone calls in execute, one per step.
     */
    private static final int TOTAL_STEP_COUNT = 4;

    @Override
    int calculateTotalStepCount() {
        // Fixed at four whatever the config holds, since every step is always reported.
        return TOTAL_STEP_COUNT;
    }

    @Override
    void execute() {
        // Both values are reassigned in every branch before each report, so nothing carries over
        // from one step to the next.
        Object jobReturnStatus;
        JobStepErrorType jobStepErrorType;

        try {
            //Set system cache settings
            setSystemCacheSettings(getConfig().getSystemSettings().getCacheSettings());
            jobReturnStatus = null;
            jobStepErrorType = JobStepErrorType.none;
        } catch (SystemReplicationException e) {
            jobReturnStatus = e.getErrorCode();
            jobStepErrorType = e.getJobStepErrorType();
        }
        // A successful step is reported with error type none and a null status.
        processStepDone(JobStepType.configureSystemCacheSettings, getDevice().getName(), jobStepErrorType, jobReturnStatus);

        try {
            // Set system cache mirroring protection settings
            setSystemCacheMirroringProtection(getConfig().getSystemSettings().getCacheSettings().isMirroringProtectionInformationEnabled());
            jobReturnStatus = null;
            jobStepErrorType = JobStepErrorType.none;
        } catch (SystemReplicationException e) {
            jobReturnStatus = e.getErrorCode();
            jobStepErrorType = e.getJobStepErrorType();
        }
        processStepDone(JobStepType.configureSystemCacheMirroringProtectionSettings, getDevice().getName(), jobStepErrorType, jobReturnStatus);

        try {
            //Set system media scan settings
            setSystemMediaScan(getConfig().getSystemSettings().getMediaScanPeriod());
            jobReturnStatus = null;
            jobStepErrorType = JobStepErrorType.none;
        } catch (SystemReplicationException e) {
            jobReturnStatus = e.getErrorCode();
            jobStepErrorType = e.getJobStepErrorType();
        }
        processStepDone(JobStepType.configureSystemMediaScanSettings, getDevice().getName(), jobStepErrorType, jobReturnStatus);

        try {
            //Set system auto load balancing settings
            setSystemAutoLoadBalancing(getConfig().getSystemSettings().isAutoLoadBalancingEnabled());
            jobReturnStatus = null;
            jobStepErrorType = JobStepErrorType.none;
        } catch (SystemReplicationException e) {
            jobReturnStatus = e.getErrorCode();
            jobStepErrorType = e.getJobStepErrorType();
        }
        processStepDone(JobStepType.configureSystemAutoLoadBalancingSettings, getDevice().getName(), jobStepErrorType, jobReturnStatus);

    }

    /**
     * Updates the storage system's cache settings with the given values
     */
    private void setSystemCacheSettings(@Nonnull SystemCacheSettings systemCacheSettings) throws SystemReplicationException{
        SACacheParamsUpdateDescriptor saCacheParamsUpdateDescriptor = new SACacheParamsUpdateDescriptor();
        saCacheParamsUpdateDescriptor.setCacheBlkSize(systemCacheSettings.getBlockSize());
        // flushStop supplies the demand flush amount and flushStart the demand flush threshold, so
        // the two are paired by role rather than by name.
        saCacheParamsUpdateDescriptor.setDemandFlushAmount(systemCacheSettings.getFlushStop());
        saCacheParamsUpdateDescriptor.setDemandFlushThreshold(systemCacheSettings.getFlushStart());
        try {
            getDevice().getArrayService().setSystemCacheSettings(saCacheParamsUpdateDescriptor);
        } catch (Exception e) {
            LOG.error("Set storage system cache settings failed", e);
            // Any exception from the device call is converted, so callers only ever see
            // SystemReplicationException.
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        }
    }

    /**
     * Enables or disables the system's cache mirroring protection settings
     */
    private void setSystemCacheMirroringProtection(@Nonnull boolean isMirroringProtectionInformationEnabled) throws SystemReplicationException{
        CacheMirroringProtectionInformationDescriptor cacheMirroringProtectionInformationDescriptor = new CacheMirroringProtectionInformationDescriptor();
        cacheMirroringProtectionInformationDescriptor.setEnableCacheMirroringProtectionInformation(isMirroringProtectionInformationEnabled);
        // The capability is checked before any device call, so an unsupported device is never sent
        // the descriptor.
        boolean isCapabilitySupported = getDevice().isCapabilitySupported(ProductCapability.capabilityCacheMirroringProtectionInformation);
        if (!isCapabilitySupported) {
            // Both cases report an internal error: asking to enable the feature gives
            // notSupported, while asking to disable it gives notSupportedAndSkipped. For example,
            // config false on a device without the capability makes the step report
            // notSupportedAndSkipped rather than none.
            if (isMirroringProtectionInformationEnabled) {
                LOG.warn("The storage system does not support the cache mirroring protection enabled feature");
                throw new SystemReplicationException(InternalErrorType.notSupported, JobStepErrorType.internal);
            } else {
                throw new SystemReplicationException(InternalErrorType.notSupportedAndSkipped, JobStepErrorType.internal);
            }
        }
        try {
            getDevice().getArrayService().setSystemCacheMirroringProtectionInformationSettings(cacheMirroringProtectionInformationDescriptor);
        } catch (Exception e) {
            LOG.error("Set storage system cache mirroring protection settings failed", e);
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        }
    }

    /**
     * Sets the media scan period
     */
    private void setSystemMediaScan(@Nonnull int mediaScanPeriod) throws SystemReplicationException{
        try {
            // The period is passed to the device unchanged, with no range check here.
            getDevice().getArrayService().setSystemMediaScanSettings(mediaScanPeriod);
        } catch (Exception e) {
            LOG.error("Set storage system media scan settings failed", e);
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        }
    }

    /**
     * Enables or disables the system's auto load balancing settings
     */
    private void setSystemAutoLoadBalancing(@Nonnull boolean isAutoLoadBalancingEnabled) throws SystemReplicationException{
        AutoLoadBalancingControlDescriptor descriptor = new AutoLoadBalancingControlDescriptor();
        descriptor.setEnableAutoLoadBalancing(isAutoLoadBalancingEnabled);
        // Same capability rule as cache mirroring protection: enabling on an unsupported device
        // gives notSupported, disabling gives notSupportedAndSkipped.
        boolean isProductCapabilitySupported = getDevice().isCapabilitySupported(ProductCapability.capabilityAutoLoadBalancing);
        if (!isProductCapabilitySupported) {
            if (isAutoLoadBalancingEnabled) {
                LOG.warn("The storage system does not support the auto load balancing feature");
                throw new SystemReplicationException(InternalErrorType.notSupported, JobStepErrorType.internal);
            } else {
                throw new SystemReplicationException(InternalErrorType.notSupportedAndSkipped, JobStepErrorType.internal);
            }
        }
        try {
            getDevice().getArrayService().setSystemAutoLoadBalancingSettings(descriptor);
        } catch (Exception e) {
            LOG.error("Set storage system auto load balancing settings failed", e);
            throw ConfigReplicationUtilities.buildSystemReplicationException(e);
        }
    }
}
