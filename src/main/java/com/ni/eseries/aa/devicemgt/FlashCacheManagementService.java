/*
 * Manages a storage array's flash cache by sending named remote calls through a client from the
 * base service, then refreshing the device's object graph so later reads see the change. Most
 * changing methods follow one sequence: check the drive references against the current graph,
 * build a descriptor, call the operation, check its return code, then request and wait for an
 * update. Deletion instead re-polls the graph until the cache's drives are released. The read
 * methods work from the cached graph, and getFlashCache takes only the first bundle entry.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.FlashCacheCreateRequest;
import com.ni.eseries.aa.restapi.beans.FlashCacheUpdateRequest;

import devmgr.api.model.FlashCacheEx;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.UserVolume;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.CandidateSelectionType;
import devmgr.api.symbol.CandidateSelectionTypeData;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveMediaType;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.FlashCacheCreationDescriptor;
import devmgr.api.symbol.FlashCacheParamsUpdateDescriptor;
import devmgr.api.symbol.FlashCacheReconfigureDrivesDescriptor;
import devmgr.api.symbol.FlashCacheStatus;
import devmgr.api.symbol.FlashCacheWithDrives;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.ProtectionInformationCapabilities;
import devmgr.api.symbol.ProtectionType;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SecurityType;
import devmgr.api.symbol.ThinVolumeStatus;
import devmgr.api.symbol.VolumeCandidate;
import devmgr.api.symbol.VolumeCandidateList;
import devmgr.api.symbol.VolumeCandidateRequest;
import devmgr.api.symbol.VolumeCandidateRequestTypeData;
import devmgr.api.symbol.VolumeFlashCacheDescriptor;
import devmgr.api.symbol.VolumeGroupType;
import devmgr.api.symbol.VolumeStatus;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @devbrief this class allows clients to interact with flash caches
 *
 */
public class FlashCacheManagementService extends AbstractSymbolService {
	private static final Logger LOG = LoggerFactory
			.getLogger(FlashCacheManagementService.class);

	/**
	 * Attempt count that deleteFlashCache passes to retryGraphUpdateUntilCondition, together with
	 * RETRY_WAIT_MS as the wait in milliseconds.
	 */
	private static final int DELETE_CACHE_REFRESH_RETRIES = 10;
	private static final int RETRY_WAIT_MS = 500;

	public FlashCacheManagementService(StorageDevice device) {
		super(device);
	}

	/**
	 * Throws if any of the given references does not name a known drive.
	 * 
	 * @throws SanModelException
	 */
	private void validateDriveRefs(String[] driveRefsIn) throws SanModelException {
		// Keys come from the cached graph, so a drive the array reports only after the last update
		// is rejected as an invalid reference.
		Set<String> driveKeys = getKeySet(Arrays.asList(device.getGraph().getDrive()));

		// Throws on the first unknown reference. An empty array passes, and duplicate references
		// are not removed.
		for (String driveRef : driveRefsIn) {
			if (driveKeys.contains(driveRef) == false) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
						Drive.class.getSimpleName(), driveRef);
			}
		}
	}

	/**
	 * Returns true only if flash cache is enabled and in optimal state
	 */
	public boolean isFlashCacheEnabled() {
		// Stays false both when there is no cache and when the cache exists but its status is
		// anything other than optimal.
		boolean ret = false;
		final Optional<FlashCacheEx> optionalFlashCache = getFlashCache();

		if (optionalFlashCache.isPresent()) {
			FlashCacheEx fc = optionalFlashCache.get();
			if (FlashCacheStatus.optimal.equals(fc.getFlashCacheBase().getStatus())) {
				ret = true;
			}
		}
		return ret;
	}

	public void addDrivesToFlashCache(FlashCacheEx cache, String[] driveRefsIn) throws Exception {
		// Unlike removal, references are sent exactly as given, with no filtering against the
		// drives the cache already holds.
		validateDriveRefs(driveRefsIn);

		FlashCacheReconfigureDrivesDescriptor desc = new FlashCacheReconfigureDrivesDescriptor();
		desc.setDriveRef(driveRefsIn);
		desc.setFlashCacheRef(cache.getId());

		try (FTClient client = getClient()) {
			ReturnCode result = (ReturnCode) client.call("addDrivesToFlashCache", desc);
			checkResult(result);
			// The refresh runs only after checkResult returns, so callers that read the graph next
			// see the new drive set.
			device.requestAndWaitForUpdate();
		}
	}

	public void removeDrivesFromFlashCache(FlashCacheEx cache, String[] driveRefsIn) throws Exception {
		validateDriveRefs(driveRefsIn);

		// Only references already in the cache are sent. For example, input {A, B} with a cache
		// holding {B, C} sends {B}. If none match, an empty array is still sent.
		List<String> refsToRemove = Lists.newArrayListWithExpectedSize(driveRefsIn.length);
		Set<String> associatedDriveRefs = cache.getDriveRefs();

		for (String driveRef : driveRefsIn) {
			if (associatedDriveRefs.contains(driveRef)) {
				refsToRemove.add(driveRef);
			}
		}

		FlashCacheReconfigureDrivesDescriptor desc = new FlashCacheReconfigureDrivesDescriptor();
		desc.setDriveRef(refsToRemove.toArray(new String[refsToRemove.size()]));
		desc.setFlashCacheRef(cache.getId());

		try (FTClient client = getClient()) {
			ReturnCode result = (ReturnCode) client.call("removeDrivesFromFlashCache", desc);
			checkResult(result);
			device.requestAndWaitForUpdate();
		}
	}

	public void createFlashCache(final FlashCacheCreateRequest request) throws Exception {
		FlashCacheCreationDescriptor desc = new FlashCacheCreationDescriptor();
		desc.setEnableExisting(request.isEnableExistingVolumes());
		desc.setFlashCacheLabel(request.getName());
		desc.setFlashCacheType(request.getCacheType());

		// The candidate is chosen by the array from exactly the requested drives. If it offers
		// none, the create call is never made.
		Optional<VolumeCandidate> optionalCandidate = getVolumeCandidate(request.getDriveRefs());

		if (optionalCandidate.isPresent()) {
			desc.setCandidate(optionalCandidate.get());
			
			try (FTClient client = getClient()) {
				ReturnCode result = (ReturnCode) client.call("createFlashCache", desc);
				checkResult(result);
				device.requestAndWaitForUpdate();
			}
		} else {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
		}
	}

	public void deleteFlashCache(FlashCacheEx flashCache) throws Exception {
		try (FTClient client = getClient()) {
			// The id and drive set are captured before deletion because the predicate runs against
			// refreshed graphs in which the cache object is gone.
			final String flashCacheId = flashCache.getId();
			final Set<String> driveIds = flashCache.getDriveRefs();
	
			ReturnCode result = (ReturnCode) client.call("deleteFlashCache", flashCache.getId());
			checkResult(result);
	
			// True when every drive that belonged to the cache is now available or no longer names
			// the cache as its volume group. Drives absent from the bundle are ignored. For
			// example, drive D1 of cache FC that still has currentVolumeGroupRef FC and is
			// unavailable makes the result false, so polling continues.
			Predicate<ObjectBundle> conditionDrivesAreFreed = new Predicate<ObjectBundle>() {
				@Override
				public boolean apply(ObjectBundle objectBundle) {
					boolean drivesAvailable = true;
					Drive[] drives = objectBundle.getDrive();
	
					for (Drive d : drives) {
						// Once one drive fails the check, the remaining drives are skipped through
						// the drivesAvailable flag.
						if (driveIds.contains(d.getId()) && drivesAvailable) {
							drivesAvailable = d.isAvailable() || !flashCacheId.equals(d.getCurrentVolumeGroupRef());
						}
					}
	
					return drivesAvailable;
				}
			};
	
			// A false result is only logged at debug level. The method still returns normally
			// after the deletion call succeeded.
			boolean successful = retryGraphUpdateUntilCondition(DELETE_CACHE_REFRESH_RETRIES, RETRY_WAIT_MS,
					conditionDrivesAreFreed);
	
			if (LOG.isDebugEnabled()) {
				if (successful) {
					LOG.debug("Full graph update for flashCache deletion was successful.");
				} else {
					LOG.debug("Full graph update for flashCache deletion was NOT successful.");
				}
			}
		}
	}

	private DriveRefList getDriveList(Collection<String> driveRefs) {
		DriveRefList driveRefList = new DriveRefList();

		// Null and empty collections both yield an empty array rather than a null one.
		if (driveRefs != null && driveRefs.isEmpty() == false) {
			String[] refs = driveRefs.toArray(new String[driveRefs.size()]);
			driveRefList.setDriveRef(refs);
		} else {
			driveRefList.setDriveRef(new String[0]);
		}

		return driveRefList;
	}

	/**
	 * @throws SanModelException
	 */
	public Optional<VolumeCandidate> getVolumeCandidate(final Collection<String> driveRefs) throws Exception {
		Optional<VolumeCandidate> ret;

		// driveRefs must be non-null here, because the loop below dereferences it before
		// getDriveList's null handling is reached.
		final Set<String> allDriveRefs = getKeySet(Arrays.asList(device.getGraph().getDrive()));

		for (String driveRef : driveRefs) {
			if (allDriveRefs.contains(driveRef) == false) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
						Drive.class.getSimpleName(), driveRef);
			}
		}

		final VolumeCandidateRequest request = new VolumeCandidateRequest();
		final CandidateSelectionTypeData data = new CandidateSelectionTypeData();
		// Manual selection restricts the array to the listed drives. The request also fixes SSD
		// media, any RAID level, no security and a traditional volume group.
		data.setCandidateSelectionType(CandidateSelectionType.manual);
		DriveRefList driveList = getDriveList(driveRefs);
		data.setDriveRefList(driveList);

		request.setCandidateSelectionType(data);
		request.setDriveMediaType(DriveMediaType.ssd);
		request.setRaidLevel(RAIDLevel.raidAll);
		request.setSecurityType(SecurityType.none);
		request.setPhyDriveType(PhysicalDriveType.all);

		final VolumeCandidateRequestTypeData typeData = new VolumeCandidateRequestTypeData();
		typeData.setType(VolumeGroupType.traditional);
		request.setVolumeCandidateRequestData(typeData);

		try (FTClient client = getClient()) {
			VolumeCandidateList result = (VolumeCandidateList) client.call("getVolumeCandidates", request);
			checkResult(result.getReturnCode());
			VolumeCandidate[] candidates = result.getVolumeCandidate();
			
	
			// Only the first candidate is used. A null or empty list gives absent.
			if (candidates != null && candidates.length >= 1) {
				ret = Optional.of(candidates[0]);
			} else {
				ret = Optional.absent();
			}
		}
		return ret;
	}

	public void resumeFlashCache(final FlashCacheEx flashCache) throws Exception {
		try (FTClient client = getClient()) {
			ReturnCode result = (ReturnCode) client.call("resumeFlashCache", flashCache.getId());
			checkResult(result);
			device.requestAndWaitForUpdate();
		}
	}

	public void suspendFlashCache(final FlashCacheEx flashCache) throws Exception {
		try (FTClient client = getClient()) {
			ReturnCode result = (ReturnCode) client.call("suspendFlashCache", flashCache.getId());
			checkResult(result);
			device.requestAndWaitForUpdate();
		}
	}

	public ImmutableList<String> getFlashCacheCompatibleVolumes(final FlashCacheEx flashCache) {
		final VolumeManagementService service = device.getVolumeService();
		// Standard and thin volumes are merged into one list, skipping any with failed status.
		final List<VolumeEx> standardVolumes = service.getVolumes();
		final List<ThinVolumeEx> thinVolumes = service.getThinVolumes();
		final List<UserVolume> volumes = Lists.newArrayListWithExpectedSize(standardVolumes.size() + thinVolumes.size());

		for (VolumeEx v : standardVolumes) {
			if (VolumeStatus.failed != v.getStatus()) {
				volumes.add(v);
			}
		}

		for (ThinVolumeEx v : thinVolumes) {
			if (ThinVolumeStatus.failed != v.getStatus()) {
				volumes.add(v);
			}
		}

		// The cache's security type and protection capability are read once and shared by the
		// filter.
		final Map<String, VolumeGroupEx> groupMap = indexById(Arrays.asList(device.getGraph().getVolumeGroup()));
		final FlashCacheWithDrives fcData = flashCache.getFcDriveInfo().getFcWithDrives();
		final ProtectionInformationCapabilities capabilities = fcData.getProtectionInformationCapabilities();
		final SecurityType type = fcData.getSecurityType();

		return FluentIterable.from(volumes).filter(new Predicate<UserVolume>() {

			@Override
			public boolean apply(UserVolume userVolume) {
				boolean ret = false;
				// A volume whose group is not in the graph is excluded.
				VolumeGroupEx volumeGroup = groupMap.get(userVolume.getVolumeGroupRef());

				if (volumeGroup != null && CommonFunctions.isSecurityCompatible(type, volumeGroup.getSecurityType())) {

					// Volumes on SSD groups are excluded.
					if (DriveMediaType.ssd.equals(volumeGroup.getDriveMediaType()) == false) {
						// Taken together, this reduces to: the volume is type0, or the cache is
						// protection-information capable. For example, a volume with another
						// protection type is kept only when the cache is capable.
						if (ProtectionType.type0Protection.equals(userVolume.getProtectionType())
								|| (capabilities.isProtectionInformationCapable()
										&& ProtectionType.type0Protection.equals(userVolume.getProtectionType()) == false)) {
							ret = true;
						}
					}
				}
				return ret;
			}
		}).transform(keyExtractor).toList();
	}

	public void updateFlashCacheParameters(final FlashCacheEx flashCache, final FlashCacheUpdateRequest updateRequest)
			throws Exception {
		// With both fields null no call is made. Otherwise a null field falls back to the cache's
		// current value, so a partial update does not clear the other field.
		if (updateRequest.getConfigType() == null && updateRequest.getName() == null) {
			return; // No work needs to be done
		}

		FlashCacheParamsUpdateDescriptor desc = new FlashCacheParamsUpdateDescriptor();
		desc.setFlashCacheRef(flashCache.getId());
		desc.setConfigType(updateRequest.getConfigType() != null ? updateRequest.getConfigType()
				: flashCache.getFlashCacheBase().getConfigType());
		desc.setUserLabel(updateRequest.getName() != null ? updateRequest.getName()
				: flashCache.getFlashCacheBase().getLabel());

		try (FTClient client = getClient()) {
			ReturnCode result = (ReturnCode) client.call("setFlashCacheParams", desc);
			checkResult(result);
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * The client is obtained for the volume. No graph refresh follows, so the cached volume state
	 * is stale until the next update.
	 */
	public void addVolume(final FlashCacheEx flashCache, final UserVolume volume) throws Exception {
		VolumeFlashCacheDescriptor desc = new VolumeFlashCacheDescriptor();
		desc.setFlashCacheRef(flashCache.getId());
		desc.setVolumeRef(volume.getId());

		try (FTClient client = getClient(volume)) {
			ReturnCode result = (ReturnCode) client.call("enableFlashCacheVolume", desc);
			checkResult(result);
		}
	}

	public void removeVolume(final UserVolume volume) throws Exception {
		// The check uses the cached flag, so a volume not marked as flash cached is silently left
		// alone.
		if (volume.isFlashCached()) {
			try (FTClient client = getClient(volume)) {
				ReturnCode result = (ReturnCode) client.call("disableFlashCacheVolume", volume.getId());
				checkResult(result);
			}
		}
	}

	/**
	 * Attempts to find a FlashCacheEx object that is associated with flash cache
	 * devices. Only the first entry of the bundle is considered.
	 */
	public Optional<FlashCacheEx> getFlashCache() {
		Optional<FlashCacheEx> ret = Optional.absent();
		// The graph's flash cache bundle is assumed to be present.
		final FlashCacheEx[] flashCache = device.getGraph().getFlashCacheBundle().getFlashCache();

		// The loop exits after the first element. An empty array, or a null first entry through
		// fromNullable, yields absent.
		for (FlashCacheEx cache : flashCache) {
			ret = Optional.fromNullable(cache);
			break;
		}

		return ret;
	}
}
