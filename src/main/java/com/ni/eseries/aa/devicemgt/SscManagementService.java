/*
 * Builds sorted pool summaries from the device's volume groups, and creates, updates and deletes
 * volumes from simplified SSC requests. The volume work is handed to the device's
 * VolumeManagementService, FlashCacheManagementService and array service, and to a
 * VolumeTagManager. getPools makes one PoolQosResponse per volume group, deriving
 * thin-provisioning and flash-cache capability, then sorts the list. createVolume checks the pool
 * and the tags, then creates either a thin or a standard volume. It looks the new volume up again
 * by name, then applies tags, flash cache and cache settings in that order. updateVolume and
 * deleteVolume branch the same way on whether the volume is thin provisioned.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManager;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManagerFactory;
import com.ni.eseries.aa.restapi.beans.PoolQosResponse;
import com.ni.eseries.aa.restapi.beans.SizeUnit;
import com.ni.eseries.aa.restapi.beans.SscRAIDLevel;
import com.ni.eseries.aa.restapi.beans.SscVolumeCreateRequest;
import com.ni.eseries.aa.restapi.beans.SscVolumeUpdateRequest;
import com.ni.eseries.aa.restapi.beans.ThinVolumeCacheSettings;
import com.ni.eseries.aa.restapi.beans.ThinVolumeCreateRequest;
import com.ni.eseries.aa.restapi.beans.ThinVolumeUpdateRequest;
import com.ni.eseries.aa.restapi.beans.VolumeCacheSettings;
import com.ni.eseries.aa.restapi.beans.VolumeCreateRequest;
import com.ni.eseries.aa.restapi.beans.VolumeUpdateRequest;

import devmgr.api.model.FlashCacheEx;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.UserVolume;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.DriveMediaType;
import devmgr.api.symbol.FeatureId;
import devmgr.api.symbol.FeatureState;
import devmgr.api.symbol.FreeExtent;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SecurityType;
import devmgr.api.symbol.SystemAttributeDefaults;
import devmgr.api.symbol.ThinVolume;
import devmgr.api.symbol.ThinVolumeRepositoryExpansionPolicy;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeCache;
import devmgr.api.symbol.VolumeGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SscManagementService extends AbstractSymbolService {

    private static final Logger LOG = LoggerFactory.getLogger(SscManagementService.class);
    /**
     * Example: A has extents [50] and free space 100, B has [80] and 90, and C has [] and 500. The
     * order is B, A, C: C goes last for having no extents, and B beats A on its first extent.
     */
    private static final Comparator<PoolQosResponse> poolQosResponseComparator = new Comparator<PoolQosResponse>() {
        @Override
        public int compare(PoolQosResponse o1, PoolQosResponse o2) {
            ComparisonChain chain = ComparisonChain.start();
            // isEmpty is false for pools with extents, and compareFalseFirst puts those pools
            // first.
            chain = chain.compareFalseFirst(o1.getAvailableFreeExtentCapacities().isEmpty(), o2.getAvailableFreeExtentCapacities().isEmpty());
            if (!o1.getAvailableFreeExtentCapacities().isEmpty() && !o2.getAvailableFreeExtentCapacities().isEmpty()) {
                // Only the first extent of each list is compared, with o2 before o1 so that larger
                // values sort first. The check is skipped unless both lists are non-empty, to
                // avoid get(0) on an empty list.
                chain = chain.compare(o2.getAvailableFreeExtentCapacities().get(0), o1.getAvailableFreeExtentCapacities().get(0));
            }
            // The final tie-breaker is larger free space first.
            chain = chain.compare(o2.getPool().getFreeSpace(), o1.getPool().getFreeSpace());
            return chain.result();
        }
    };

    public SscManagementService(StorageDevice device) {
        super(device);
    }

    /**
     * Keeps the group's extent order, taking each extent's raw capacity; a group with no extents
     * yields an empty list.
     */
    private List<Long> getFreeExtentCapacities(VolumeGroupEx g) {
        List<FreeExtent> extents = g.getExtents();
        List<Long> extentCapacities = Lists.newArrayListWithExpectedSize(extents.size());
        for (FreeExtent fe : extents) {
            extentCapacities.add(fe.getRawCapacity());
        }
        return extentCapacities;
    }

    /**
     * SSD pools are never reported as flash-cacheable. Other pools qualify only when a flash cache
     * exists and its drives' security type is compatible with the pool's.
     */
    private boolean isFlashCacheable(DriveMediaType driveMediaType, SecurityType securityType) {
        boolean ret = false;
        if (DriveMediaType.ssd != driveMediaType) {
            FlashCacheManagementService flashCacheManagementService  = device.getFlashCacheService();
            Optional<FlashCacheEx> flashCacheOptional = flashCacheManagementService.getFlashCache();
            if (flashCacheOptional.isPresent()) {
                FlashCacheEx fc = flashCacheOptional.get();
                ret = CommonFunctions.isSecurityCompatible(fc.getFcDriveInfo().getFcWithDrives().getSecurityType(), securityType);
            }
        }

        return ret;
    }

    public List<PoolQosResponse> getPools() {
        VolumeGroupEx[] groups = (VolumeGroupEx[]) device.getGraph().getVolumeGroup();
        List<PoolQosResponse> ret = Lists.newArrayListWithCapacity(groups.length);
        // Computed once before the loop, because the answer is the same for every pool.
        boolean thinProvisioningEnabled = isThinProvisioningEnabled();
        for (VolumeGroupEx g : groups) {
            PoolQosResponse response = new PoolQosResponse();
            SecurityType securityType = g.getSecurityType();
            boolean flashCacheEnabled = isFlashCacheable(g.getDriveMediaType(), securityType);
            response.setPoolId(g.getId());
            response.setPool(g);
            response.setFlashCacheCapable(flashCacheEnabled);
            response.setName(g.getLabel());
            // Thin provisioning is offered only on disk pools, and only while the array feature
            // still allows more thin volumes.
            response.setThinProvisioningCapable(RAIDLevel.raidDiskPool.equals(g.getRaidLevel()) && thinProvisioningEnabled);
            response.setEncrypted(SecurityType.enabled.equals(securityType));
            response.setDataAssuranceCapable(
                    g.getProtectionInformationCapabilities().isProtectionInformationCapable()
            );
            response.setSpindleSpeed(g.getNormalizedSpindleSpeed());

            List<Long> extentCapacities = getFreeExtentCapacities(g);
            response.setAvailableFreeExtentCapacities(extentCapacities);

            // raid3 and raid5 are both reported as raid5, and any level not listed becomes
            // unknown.
            switch (g.getRaidLevel()) {
                case raid0:
                    response.setRaidLevel(SscRAIDLevel.raid0);
                    break;
                case raid1:
                    response.setRaidLevel(SscRAIDLevel.raid1);
                    break;
                case raid3:
                case raid5:
                    response.setRaidLevel(SscRAIDLevel.raid5);
                    break;
                case raid6:
                    response.setRaidLevel(SscRAIDLevel.raid6);
                    break;
                case raidDiskPool:
                    response.setRaidLevel(SscRAIDLevel.raidDiskPool);
                    break;
                default:
                    response.setRaidLevel(SscRAIDLevel.unknown);
                    break;
            }

            ret.add(response);
        }
        // Pools with free extents first, then by largest first extent and free space, descending
        Collections.sort(ret, poolQosResponseComparator);
        return ret;
    }

    /**
     * Fails with flashcacheNotEnabled when no flash cache exists. Otherwise it adds the volume,
     * then waits for a device update so later reads see the change.
     */
    private void enableFlashCacheCapability(UserVolume volume) throws Exception {
        FlashCacheManagementService flashCacheManagementService = device.getFlashCacheService();
        Optional<FlashCacheEx> fcOptional = flashCacheManagementService.getFlashCache();
        if (!fcOptional.isPresent()) {
            throw SanModelException.mkSymbolException(ReturnCode.flashcacheNotEnabled);
        }

        flashCacheManagementService.addVolume(fcOptional.get(), volume);
        this.device.requestAndWaitForUpdate();
    }

    public UserVolume createVolume(SscVolumeCreateRequest request) throws Exception {
        String poolId = request.getPoolId();
        String name = request.getName();
        boolean enableDa = request.isDataAssuranceEnable();
        VolumeManagementService volumeService = device.getVolumeService();

        // Used only in the debug log below.
        String volumeType = request.isThinProvision() ? ThinVolume.class.getSimpleName() : Volume.class.getSimpleName();

        VolumeGroupEx pool = volumeService.getPool(poolId);
        if (pool == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, VolumeGroup.class.getSimpleName(), poolId);
        }
        VolumeTagManager tm = null;

        // Tags are validated before anything is created, so invalid tags fail the request without
        // leaving a volume behind.
        if (request.getMetaTags()!=null) {
            tm = VolumeTagManagerFactory.getTagManager(device);
            tm.validateTags(request.getMetaTags()); //this can throw an exception
        }

        LOG.debug(
                "Creating a {} with name of {}, capacity of {}{}, on pool: {}",
                volumeType,
                name,
                request.getSize(),
                request.getSizeUnit(),
                pool.getLabel()
        );

        if (request.isThinProvision()) {
            SystemAttributeDefaults defaults = this.getSystemDefaults();
            ThinVolumeCreateRequest createRequest = new ThinVolumeCreateRequest(poolId, request.getName());
            // Uses the id of the fetched pool.
            createRequest.poolId = pool.getId();
            createRequest.name = name;
            // The repository starts at the disk pool's default repository granularity. The maximum
            // repository size equals the virtual size and expansion is automatic, so the
            // repository can grow up to the full virtual capacity.
            createRequest.repositorySize = defaults.getDiskPoolDefaultAttributes().getReposGranularity();
            // The size is converted to bytes here, which is why sizeUnit is set to b below.
            long proposedVirtualCapacity = request.getSizeUnit().toBytes(request.getSize());
            createRequest.virtualSize = proposedVirtualCapacity;
            createRequest.maximumRepositorySize = proposedVirtualCapacity;
            createRequest.sizeUnit = SizeUnit.b;
            createRequest.expansionPolicy = ThinVolumeRepositoryExpansionPolicy.automatic;
            createRequest.dataAssuranceEnabled = enableDa;
            volumeService.createThinVolume(createRequest);
        } else {
            // A standard volume keeps the request's own unit and size rather than a byte
            // conversion.
            VolumeCreateRequest createRequest = new VolumeCreateRequest(pool.getId(), name, request.getSizeUnit(), request.getSize(), 128, enableDa);
            volumeService.addVolume(createRequest);
        }

        // The new volume is found by name, because neither create call's result is used here.
        Optional<UserVolume> volumeOptional = volumeService.getUserVolumeByName(name);
        if (!volumeOptional.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null, name);
        }
        UserVolume volume = volumeOptional.get();
        // Save the tags and wait for the update so the tagged volume can be reloaded
        if (request.getMetaTags() != null) {
            tm.saveTags(volume.getId(), request.getMetaTags());
            device.requestAndWaitForUpdate();

            // Reloaded by the request's name after the update, so the returned object reflects the
            // device's state after tagging. If it is missing, the error reports the original
            // volume's id.
            UserVolume taggedVolume = volumeService.getUserVolumeByName(request.getName()).orNull();
            if (taggedVolume == null) {
                throw SanModelException.mkAndThrowDevlibException(
                        ExceptionTypes.updatedObjectNotFound,
                        null,
                        UserVolume.class.getSimpleName(),
                        volume.getId()
                );
            }
            volume = taggedVolume;
        }

        // Flash cache is enabled before the cache settings are applied, and it acts on the
        // reloaded volume when tags were given.
        if (request.isFlashCacheEnable()) {
            LOG.info("Enabling flashCache for volume: {}", volume.getName());
            this.enableFlashCacheCapability(volume);
        }

        // Runs only when at least one flag is given, and an unset flag keeps the volume's current
        // value. Example: read true and write null, with write caching currently on, gives write
        // true and read true.
        if (request.getReadCacheEnable() != null || request.getWriteCacheEnable() != null) {
            VolumeCache cache = volume.getCacheSettings();
            boolean writeCacheEnable = request.getWriteCacheEnable() != null ? request.getWriteCacheEnable() : cache.isWriteCacheEnable();
            boolean readCacheEnable = request.getReadCacheEnable() != null ? request.getReadCacheEnable() : cache.isReadCacheEnable();
            configureVolumeCacheSettings(volume, writeCacheEnable, readCacheEnable);
        }

        return volume;
    }

    /**
     * Applies changes in a fixed order: tags, cache settings, name and other properties, then
     * size. A failure in a later step leaves the earlier changes in place.
     */
    public void updateVolume(UserVolume volume, SscVolumeUpdateRequest request) throws Exception {
        VolumeManagementService volumeService = device.getVolumeService();

        if (request.getMetaTags() != null) {
            VolumeTagManager tm = VolumeTagManagerFactory.getTagManager(device);
            tm.validateTags(request.getMetaTags());
            tm.saveTags(volume.getId(), request.getMetaTags());
        }

        if (request.getReadCacheEnable() != null || request.getWriteCacheEnable() != null) {
            VolumeCache cache = volume.getCacheSettings();
            boolean writeCacheEnable = request.getWriteCacheEnable() != null ? request.getWriteCacheEnable() : cache.isWriteCacheEnable();
            boolean readCacheEnable = request.getReadCacheEnable() != null ? request.getReadCacheEnable() : cache.isReadCacheEnable();
            configureVolumeCacheSettings(volume, writeCacheEnable, readCacheEnable);
        }

        if (volume.isThinProvisioned()) {
            ThinVolumeUpdateRequest thinVolumeUpdateRequest = new ThinVolumeUpdateRequest();
            thinVolumeUpdateRequest.name = request.getName();
            thinVolumeUpdateRequest.flashCache = request.getFlashCache();
            thinVolumeUpdateRequest.owningControllerId = request.getOwningControllerId();
            thinVolumeUpdateRequest.scanSettings = request.getScanSettings();
            volumeService.updateThinVolume(volume.getId(), thinVolumeUpdateRequest);
            // The new size uses the request's size unit. Thin volumes grow their virtual capacity,
            // while standard volumes are extended.
            if (request.getNewSize() != null){
                long capacityInBytes =request.getSizeUnit().toBytes(request.getNewSize());
                volumeService.expandThinVolumeVirtualCapacity(volume.getId(), capacityInBytes);
            }

        } else {
            VolumeUpdateRequest updateRequest = new VolumeUpdateRequest();
            updateRequest.name = request.getName();
            updateRequest.flashCache = request.getFlashCache();
            updateRequest.owningControllerId = request.getOwningControllerId();
            updateRequest.scanSettings = request.getScanSettings();
            volumeService.updateVolume(volume.getId(), updateRequest);
            if (request.getNewSize()!=null){
                long newCapacityInBytes= request.getSizeUnit().toBytes(request.getNewSize());
                volumeService.extendVolume(volume.getId(), newCapacityInBytes);
            }
        }
    }

    /**
     * True only when the thin-volume feature is enabled and compliant and the current thin volume
     * count is below its limit. Example: with a limit of 512, 511 thin volumes gives true and 512
     * gives false.
     */
    private boolean isThinProvisioningEnabled() {
        Map<FeatureId, FeatureState> featureStates = device.getArrayService().getFeatureStates();
        FeatureState state = featureStates.get(FeatureId.totalNumberOfThinVolumesPerArray);
        // Counts only those user volumes that are ThinVolumeEx instances.
        int thinVolumeCount = FluentIterable.from(device.getVolumeService().getUserVolumes()).filter(ThinVolumeEx.class).size();
        return state.isIsEnabled() && state.isIsCompliant() && thinVolumeCount < state.getLimit();
    }

        /**
         * Thin volumes get their settings from a builder. For standard volumes, read-ahead follows
         * the read-cache flag and mirroring follows the write-cache flag.
         */
        private void configureVolumeCacheSettings(UserVolume volume, boolean writeCacheEnable, boolean readCacheEnable) throws Exception {
            VolumeManagementService service = device.getVolumeService();
            VolumeCacheSettings settings;
            if (volume.isThinProvisioned()) {
                ThinVolumeCacheSettings thinVolumeCacheSettings = new ThinVolumeCacheSettings();
                thinVolumeCacheSettings.setReadCacheEnable(readCacheEnable);
                thinVolumeCacheSettings.setWriteCacheEnable(writeCacheEnable);
                settings = thinVolumeCacheSettings.build();
            } else {
                settings = new VolumeCacheSettings();
                settings.setReadCacheEnable(readCacheEnable);
                settings.setReadAheadEnable(readCacheEnable);
                settings.setWriteCacheEnable(writeCacheEnable);
                settings.setMirrorEnable(writeCacheEnable);
            }

            service.updateVolumeCacheSettings(volume, settings);
        }

        /**
         * Thin and standard volumes use different delete calls; the standard delete is not run as
         * a background operation.
         */
        public void deleteVolume(UserVolume volume) throws Exception {
        VolumeManagementService volumeService = device.getVolumeService();
        if (volume.isThinProvisioned()) {
            volumeService.deleteThinVolume(volume.getId());
        } else {
            volumeService.deleteVolume(volume.getId(), false/*backgroundOperation*/);
        }
    }
}
