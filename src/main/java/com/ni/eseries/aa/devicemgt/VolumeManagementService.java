/*
 * Manages standard volumes, thin volumes, volume groups and disk pools on one storage array.
 * Lookups read the device's cached object graph; changes are sent as named procedure calls over
 * FTClient connections. After each successful call, requestAndWaitForUpdate refreshes the graph so
 * the next lookup sees the change. Creation paths take the write side of a named device lock, pick
 * a free-extent candidate and build a descriptor. Owning controllers are chosen round-robin.
 * Concat (repository) volume candidates are scored by an inner selector and two comparators.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.internal.VolumeCandidateEx;
import com.ni.eseries.aa.devicemgt.model.ConcatVolumeType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.ProvisioningErrorCode;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManager;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManagerFactory;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.CVCandidateMultipleSelectionRequest;
import com.ni.eseries.aa.restapi.beans.CVCandidateResponse;
import com.ni.eseries.aa.restapi.beans.CVCandidateSelectionRequest;
import com.ni.eseries.aa.restapi.beans.ConcatVolumeCandidateRequest;
import com.ni.eseries.aa.restapi.beans.DriveSelectionRequest;
import com.ni.eseries.aa.restapi.beans.OperationProgress;
import com.ni.eseries.aa.restapi.beans.RaidMigrationRequest;
import com.ni.eseries.aa.restapi.beans.SizeUnit;
import com.ni.eseries.aa.restapi.beans.ThinVolumeCreateRequest;
import com.ni.eseries.aa.restapi.beans.ThinVolumeExpansionRequest;
import com.ni.eseries.aa.restapi.beans.ThinVolumeUpdateRequest;
import com.ni.eseries.aa.restapi.beans.VolumeActionProgressResponse;
import com.ni.eseries.aa.restapi.beans.VolumeCacheSettings;
import com.ni.eseries.aa.restapi.beans.VolumeCreateRequest;
import com.ni.eseries.aa.restapi.beans.VolumeUpdateRequest;
import com.ni.eseries.aa.utils.retry.ExceptionStrategies;
import com.ni.eseries.aa.utils.retry.RetryBuilder;
import com.ni.eseries.aa.utils.retry.RetryStrategies;

import devmgr.api.model.ConcatRepositoryVolume;
import devmgr.api.model.DriveEx;
import devmgr.api.model.FlashCacheEx;
import devmgr.api.model.MappableObject;
import devmgr.api.model.ObjectType;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.UserVolume;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.model.VolumeUse;
import devmgr.api.symbol.CandidateSelectionType;
import devmgr.api.symbol.CandidateSelectionTypeData;
import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.ConcatVolumeCandidateType;
import devmgr.api.symbol.ConcatVolumeCreationDescriptor;
import devmgr.api.symbol.ConcatVolumeDirectExpansionDescriptor;
import devmgr.api.symbol.ConcatVolumeExistingVolumeCandidate;
import devmgr.api.symbol.ConcatVolumeExpansionDescriptor;
import devmgr.api.symbol.ConcatVolumeMember;
import devmgr.api.symbol.ConcatVolumeMemberRefType;
import devmgr.api.symbol.ConcatVolumeNewVolumeCandidate;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerStatus;
import devmgr.api.symbol.DiskPoolCreationDescriptor;
import devmgr.api.symbol.DiskPoolExpansionDescriptor;
import devmgr.api.symbol.DiskPoolOperationPriority;
import devmgr.api.symbol.DiskPoolPriorityType;
import devmgr.api.symbol.DiskPoolPriorityUpdateDescriptor;
import devmgr.api.symbol.DiskPoolReductionDescriptor;
import devmgr.api.symbol.DiskPoolReductionDriveCountReturn;
import devmgr.api.symbol.DiskPoolReservedDriveCountUpdateDescriptor;
import devmgr.api.symbol.DiskPoolThresholdType;
import devmgr.api.symbol.DiskPoolThresholdUpdateDescriptor;
import devmgr.api.symbol.DiskPoolVolumeCandidateRequestData;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveMediaType;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.ExpansionCandidatesReturned;
import devmgr.api.symbol.FeatureId;
import devmgr.api.symbol.FeatureState;
import devmgr.api.symbol.FreeExtent;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.PremiumFeature;
import devmgr.api.symbol.ProtectionType;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;
import devmgr.api.symbol.SecurityType;
import devmgr.api.symbol.SystemAttributeDefaults;
import devmgr.api.symbol.ThinVolume;
import devmgr.api.symbol.ThinVolumeCapacityQuotaUpdateDescriptor;
import devmgr.api.symbol.ThinVolumeCreationDescriptor;
import devmgr.api.symbol.ThinVolumeExpansionDescriptor;
import devmgr.api.symbol.ThinVolumeExpansionPolicyUpdateDescriptor;
import devmgr.api.symbol.ThinVolumeReinitializeAction;
import devmgr.api.symbol.ThinVolumeReinitializeDescriptor;
import devmgr.api.symbol.ThinVolumeReinitializeParams;
import devmgr.api.symbol.ThinVolumeRepositoryExpansionPolicy;
import devmgr.api.symbol.ThinVolumeThresholdUpdateDescriptor;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeAction;
import devmgr.api.symbol.VolumeActionProgress;
import devmgr.api.symbol.VolumeCacheParamsUpdateDescriptor;
import devmgr.api.symbol.VolumeCandidate;
import devmgr.api.symbol.VolumeCandidateList;
import devmgr.api.symbol.VolumeCandidateRequest;
import devmgr.api.symbol.VolumeCandidateRequestTypeData;
import devmgr.api.symbol.VolumeCopy;
import devmgr.api.symbol.VolumeCreationDescriptor;
import devmgr.api.symbol.VolumeDeletionDescriptor;
import devmgr.api.symbol.VolumeExpansionDescriptor;
import devmgr.api.symbol.VolumeGroup;
import devmgr.api.symbol.VolumeGroupCreationDescriptor;
import devmgr.api.symbol.VolumeGroupExpansionCandidate;
import devmgr.api.symbol.VolumeGroupExpansionDescriptor;
import devmgr.api.symbol.VolumeGroupLabelUpdateDescriptor;
import devmgr.api.symbol.VolumeGroupType;
import devmgr.api.symbol.VolumeLabelUpdateDescriptor;
import devmgr.api.symbol.VolumeMediaScanParams;
import devmgr.api.symbol.VolumeMediaScanParamsUpdateDescriptor;
import devmgr.api.symbol.VolumeOwnershipUpdateDescriptor;
import devmgr.api.symbol.VolumePropertiesUpdateDescriptor;
import devmgr.api.symbol.VolumeRAIDMigrationDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method works on the StorageDevice passed to the constructor, through its graph, lock table
 * and connection pool. The only mutable state of its own is the round-robin controller index.
 */
public class VolumeManagementService extends AbstractSymbolService {
	/**
	 * Name of the device lock taken by volume, volume group, disk pool and thin volume creation.
	 * In this class it is used as-is, never formatted, so all of these creations share one lock.
	 */
	public static final String VOLUME_CREATION_LOCK = "VOLUME_CREATION_LOCK - %s";
	/**
	 * Segment size for non-pool volumes when the request gives none; it is converted to bytes with
	 * SizeUnit.kb before use.
	 */
	public static final int SEGMENT_SIZE_LEGACY_DEFAULT_IN_KB = 128;
	/**
	 * Lower bound for getDriveBlockSizeForPool. It is compared directly with the values drives
	 * report from getBlkSize.
	 */
	public static final int BLOCK_SIZE_DEFAULT_IN_KB = 512;

	private final Object lastControllerIndexUsedForVolumeCreateLock = new Object();

	/**
	 * Index, into the controller array sorted by id, of the controller last handed out. It starts
	 * at 0, so with two optimal controllers the first call returns index 1. Only
	 * getNextControllerRefForBalancedOps reads or writes it, under the instance monitor.
	 */
	private int lastControllerIndexUsedForVolumeCreate;

	private static final Logger LOG = LoggerFactory.getLogger(VolumeManagementService.class);

	public VolumeManagementService(StorageDevice device) {
		super(device);
	}

	/**
	 * Rejects volume creation on a traditional group while any of its drives is a hot spare that
	 * is currently standing in for another drive. Throws vgSparedDrive with the group name;
	 * otherwise returns without effect.
	 */
	private <T extends VolumeGroup> void checkPoolHealthForVolumeCreation(T volumeGroup) throws SanModelException {
		ObjectBundle graph = this.device.getGraphOrThrow();

		// Disk pools skip the spare check entirely; only traditional groups are scanned.
		if (!RAIDLevel.raidDiskPool.equals(volumeGroup.getRaidLevel())) {
			Drive[] drives = graph.getDrive();

			for (Drive drive : drives) {
				if (drive.getCurrentVolumeGroupRef().equals(volumeGroup.getVolumeGroupRef())) {
					// A hot spare with an empty sparedForDriveRef is idle, so it does not block
					// creation.
					if (drive.isHotSpare() && !CommonFunctions.isEmptyRef(drive.getSparedForDriveRef())) {
						throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.vgSparedDrive, null,
								volumeGroup.getName());
					}
				}
			}
		}
	}

	/**
	 * Returns the largest block size reported by any drive whose current group is the pool, never
	 * less than the 512 default. For example, drives reporting 512 and 4096 give 4096. A pool with
	 * no drives gives 512.
	 */
	private <T extends VolumeGroup> int getDriveBlockSizeForPool(T pool) {
		int blockSize = BLOCK_SIZE_DEFAULT_IN_KB;

		String poolRef = pool.getVolumeGroupRef();
		Drive[] drives = this.device.getGraph().getDrive();
		for (Drive d : drives) {
			if (poolRef.equals(d.getCurrentVolumeGroupRef())) {
				if (d.getBlkSize() > blockSize) {
					blockSize = d.getBlkSize();
				}
			}
		}
		return blockSize;
	}

	/**
	 * Creates a standard volume from a REST request. It resolves the pool, checks its health and
	 * chooses segment size, controller, mapping flag and protection type. Then, under the creation
	 * lock, it checks limits, finds a free-extent candidate and sends createVolume. Missing
	 * capacity is reported as a volume-count limit, a running exclusive operation, or no free
	 * space, checked in that order.
	 */
	public void addVolume(final VolumeCreateRequest volumeCreateRequest) throws Exception {
		// Size in bytes is size times 2 to the unit's exponent, truncated by longValue. For
		// example, 1.5 with an exponent of 30 gives 1,610,612,736.
		Double tmp = (volumeCreateRequest.size * Math.pow(2, volumeCreateRequest.sizeUnit.getMultuple()));
		final long size = tmp.longValue();
		final String name = volumeCreateRequest.name;

		// The pool id may be either the group's world-wide name or its ref, matched
		// case-insensitively.
		final VolumeGroup volumeGroup = getVolumeGroup(this.device, volumeCreateRequest.poolId);
		if (volumeGroup == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
					VolumeGroupEx.class.getSimpleName(), volumeCreateRequest.poolId);
		}
		checkPoolHealthForVolumeCreation(volumeGroup);
		int segmentSizeInBytes;
		// Three cases: a disk pool with no segment size gets 65535, which the log calls a sentinel
		// for the default. A traditional group with no size gets the 128 legacy default. Otherwise
		// the requested size is converted from kb to bytes. Any value below 1 counts as "not
		// given".
		if (RAIDLevel.raidDiskPool == volumeGroup.getRaidLevel() && volumeCreateRequest.segSize < 1) {
			segmentSizeInBytes = 65535;
			LOG.trace("Utilizing sentinel value {} for segmentSize to invoke default.", segmentSizeInBytes);
		} else if (volumeCreateRequest.segSize < 1) {
			segmentSizeInBytes = (int) SizeUnit.kb.toBytes(SEGMENT_SIZE_LEGACY_DEFAULT_IN_KB);
			LOG.trace("Utilizing a default segmentSize value for of {}b for a legacy volume.", segmentSizeInBytes);
		} else {
			segmentSizeInBytes = (int) SizeUnit.kb.toBytes(volumeCreateRequest.segSize);
			LOG.trace("Utilizing provided segmentSize value for of {}b for a legacy volume.", segmentSizeInBytes);
		}
		final VolumeCreationDescriptor vcd = new VolumeCreationDescriptor();
		// An explicit owning controller wins; otherwise the next controller in round-robin order
		// is used.
		String contRef = volumeCreateRequest.owningControllerId != null ? volumeCreateRequest.owningControllerId
				: getNextControllerRefForBalancedOps();
		LOG.debug("Setting owning controller to {}.", contRef);
		vcd.setManager(contRef);
		boolean mapping = isMappingEnabled(this.device.getGraph());
		// The descriptor's noMapping flag receives the result of isMappingEnabled, which checks
		// the storage partitions feature.
		vcd.setNoMapping(mapping);
		vcd.setReadAhead(0);
		vcd.setSegmentSize(segmentSizeInBytes);
		vcd.setWriteZeros(false);
		vcd.setLabel(name);
		vcd.setVolumeGroupLabel(volumeGroup.getLabel());

		int blockSize = getDriveBlockSizeForPool(volumeGroup);
		LOG.debug("Utilizing a blockSize of {}.", blockSize);
		// Rounds the size down to a whole number of blocks. For example, 1,000,000 bytes with a
		// 512 block size loses 64 and becomes 999,936.
		final long adjustedSize = size - (size % blockSize);
		// Type 1 protection is used only when the request asks for data assurance and the pool
		// reports protection information capability; otherwise type 0.
		if ((volumeCreateRequest.dataAssuranceEnabled) && (volumeGroup.getProtectionInformationCapabilities().isProtectionInformationCapable())) {
			vcd.setProtectionType(ProtectionType.type1Protection);
		} else {
			vcd.setProtectionType(ProtectionType.type0Protection);
		}
		// The lock spans the limit check, candidate search, creation and final refresh. Two
		// concurrent creators therefore cannot pick the same free extent from the same graph.
		this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().lock();
		try {
			// Checks the array-wide volume count limit against the number of standard volumes in
			// the graph.
			CommonFunctions.checkLimit(this.device.getGraph(),
					ProvisioningErrorCode.maxVolumeCountExceeded,
					this.device.getGraph().getVolume().length);

			VolumeCandidate vCand = findVolCandidateBasedOnFreeExtent(volumeGroup, adjustedSize);
			// With no candidate the code explains why before failing. It first checks the
			// per-group volume limit, then whether any non-initializing operation is running on
			// the group's volumes, and only then reports lack of free space.
			if (vCand == null) {
				List<VolumeEx> volumes = getVolumes(volumeGroup.getId());
				CommonFunctions.checkLimit(this.device.getGraph(),
										   ProvisioningErrorCode.maxVolumesPerGroupExceeded,
										   volumes.size());

				if (getExclusiveOperationProgress(volumes).size() > 0) {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.volumeGroupOperationInProgress, null);
				}

				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.vgFreeSpaceNotFound, null);
			}

			// The candidate may offer less than asked; the capacity is capped at the candidate's
			// usable size. For example, 100 GB asked with 80 GB usable sends 80 GB.
			long availableCapacity = Math.min(vCand.getUsableSize(), adjustedSize);
			vcd.setCapacity(availableCapacity);
			vcd.setCandidate(vCand);
			final VolumeCreationDescriptor volumeCreationDescriptor = vcd;


			// The callable works on the shared descriptor. On illegalParam it looks up a fresh
			// candidate, stores the new candidate and capped capacity in that descriptor and then
			// throws for the return code, so any further call sends the refreshed descriptor. If
			// no candidate exists any more, it throws vgFreeSpaceNotFound instead.
			ReturnCode ret = CommonFunctions.retry(1, 1, new Callable<ReturnCode>() {
				@Override
				public ReturnCode call() throws Exception {
					ReturnCode ret = createVolume(volumeCreationDescriptor);
					if (ret == ReturnCode.illegalParam) {
						VolumeCandidate vCand = findVolCandidateBasedOnFreeExtent(volumeGroup, adjustedSize);
						if (vCand == null) { // if we still can't get a candidate, throw original error
							throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.vgFreeSpaceNotFound, null);
						}

						long availableCapacity = Math.min(vCand.getUsableSize(), adjustedSize);
						volumeCreationDescriptor.setCapacity(availableCapacity);
						volumeCreationDescriptor.setCandidate(vCand);
						SanModelException.makeAndThrowSymbolException(ret);
					}
					return ret;
				}
			});

			// Any return code other than ok that reaches here, including one returned without an
			// exception, is turned into a symbol exception.
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}

			// createVolume has already refreshed once; this second refresh happens while the lock
			// is still held, so the next creator's candidate search sees the new volume.
			this.device.requestAndWaitForUpdate();
		} finally {
			this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().unlock();
		}
	};

	/**
	 * Returns progress entries for the given volumes with those whose current action is
	 * initializing removed. addVolume uses a non-empty result to report
	 * volumeGroupOperationInProgress instead of a free-space error.
	 */
	private List<OperationProgress> getExclusiveOperationProgress(List<VolumeEx> volumes) throws Exception {
		List<OperationProgress> operationProgress = getOperationProgress(volumes);
		Iterator<OperationProgress> iter = operationProgress.iterator();
		while (iter.hasNext()) {
			OperationProgress progress = iter.next();
			if (progress.getCurrentAction().equals(VolumeAction.initializing)) {
				iter.remove();
			}
		}
		return operationProgress;
	}

	/**
	 * Creates a volume from a ready-made candidate, used by the concat conversion methods. It
	 * holds the creation lock only around the createVolume call and throws on any code other than
	 * ok. Unlike the request-based overload, it always suppresses default mapping, sets read-ahead
	 * to 1 and does no rounding, limit or health checks.
	 */
	public void addVolume(String name, long capacityInBytes, String owningControllerRef, int segmentSize, ProtectionType protectionType, VolumeCandidate candidate) throws Exception {
		VolumeCreationDescriptor descriptor = new VolumeCreationDescriptor();

		descriptor.setCandidate(candidate);
		descriptor.setCapacity(capacityInBytes);
		descriptor.setLabel(name);
		descriptor.setWriteZeros(false);
		descriptor.setSegmentSize(segmentSize);
		descriptor.setManager(owningControllerRef);
		descriptor.setNoMapping(true);
		descriptor.setReadAhead(1);
		descriptor.setProtectionType(protectionType);

		LOG.debug("Setting owning controller to '{}'", owningControllerRef);

		this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().lock();
		try {
			ReturnCode ret = createVolume(descriptor);
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
		} finally {
			this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().unlock();
		}
	}

	/**
	 * Sends createVolume and refreshes the graph before returning the raw return code; callers
	 * decide what counts as failure. With a manager set, the connection comes from the pool for
	 * that controller; otherwise the default client is used.
	 */
	public ReturnCode createVolume(VolumeCreationDescriptor descriptor) throws Exception {
		try (FTClient client = descriptor.getManager() == null ? getClient() : this.device.getConPool().getFTClient(descriptor.getManager(), true)) {
			ReturnCode returnCode = (ReturnCode) client.call("createVolume", descriptor);
			this.device.requestAndWaitForUpdate();
			return returnCode;
		}
	}

	/**
	 * Round-robin choice of owning controller over the controllers sorted by id. It advances one
	 * step only when the next controller is optimal; otherwise it repeats the last one without
	 * moving the index. Example with two controllers and index 0: controller 1 is returned and
	 * stored if optimal, otherwise controller 0 is returned again. With one controller it is
	 * always returned; with none, the array access throws.
	 */
	@Nonnull
	synchronized String getNextControllerRefForBalancedOps() {
		Controller[] controllers = this.device.getGraph().getController();
		// Sorting by id makes the index refer to the same controller on every call, whatever order
		// the graph lists them in. The sort is applied to the array that getController returns.
		Arrays.sort(controllers, Comparator.comparing(Controller::getId));

		final String contRef;
		if (controllers.length > 1) {
			int index = (this.lastControllerIndexUsedForVolumeCreate + 1) % controllers.length;
			if (!ControllerStatus.optimal.equals(controllers[index].getStatus())) {
				index = this.lastControllerIndexUsedForVolumeCreate;
			} else {
				this.lastControllerIndexUsedForVolumeCreate = index;
			}
			contRef = controllers[index].getControllerRef();
		} else {
			contRef = controllers[0].getControllerRef();
		}
		return contRef;
	}

	/**
	 * Returns the graph's thin volumes as a list view over the graph array, or an empty list when
	 * the graph or its thin volume array is null.
	 */
	public List<ThinVolumeEx> getThinVolumes() {
		List<ThinVolumeEx> ret;
		if (this.device.getGraph() != null) {
				ThinVolumeEx[] volumes = (ThinVolumeEx[]) this.device.getGraph().getHighLevelVolBundle().getThinVolume();
			if (volumes != null) {
				ret = Arrays.asList(volumes);
			} else {
				ret = Collections.emptyList();
			}
		} else {
			ret = Collections.emptyList();
		}

		return ret;
	}

	/**
	 * Returns all standard volumes as a list view over the graph array, or an empty list when no
	 * graph is loaded. Unlike getThinVolumes, a null volume array is not checked.
	 */
	public List<VolumeEx> getVolumes() {
		List<VolumeEx> ret;
		if (this.device.getGraph() != null) {
				VolumeEx[] volumes = (VolumeEx[]) this.device.getGraph().getVolume();
			ret = Arrays.asList(volumes);
		} else {
			ret = Collections.emptyList();
		}

		return ret;
	}


	/**
	 * Filters standard volumes by exact volumeGroupRef equality with the given id. It needs a
	 * loaded graph; there is no null-graph branch here.
	 */
	public List<VolumeEx> getVolumes(String poolId) {
		VolumeEx[] volumes = (VolumeEx[]) this.device.getGraph().getVolume();
		List<VolumeEx> list = Lists.newArrayListWithCapacity(volumes.length);
		for (VolumeEx volume : volumes) {
			if (volume.getVolumeGroupRef().equals(poolId)) {
				list.add(volume);
			}
		}
		return list;
	}

	/**
	 * Standard volumes come first, then thin volumes. Name and id searches that stop at the first
	 * hit therefore prefer a standard volume.
	 */
	public List<UserVolume> getUserVolumes() {
		List<VolumeEx> volumes = getVolumes();
		List<ThinVolumeEx> thinVolumes = getThinVolumes();
		List<UserVolume> ret = new ArrayList<>(volumes.size() + thinVolumes.size());
		ret.addAll(volumes);
		ret.addAll(thinVolumes);

		return ret;
	}

	/**
	 * First user volume whose name equals the argument, or absent. The name must not be null,
	 * since equals is called on it.
	 */
	public Optional<UserVolume> getUserVolumeByName(@Nonnull String name) {
		List<UserVolume> volumes = getUserVolumes();
		UserVolume volume = null;
		for (UserVolume v : volumes) {
			if (name.equals(v.getName())) {
				volume = v;
				break;
			}
		}
		return Optional.fromNullable(volume);
	}

	/**
	 * First user volume whose id equals ref, or null.
	 */
	public UserVolume getUserVolume(String ref) {
		UserVolume ret = null;
		List<UserVolume> volumes = getUserVolumes();
		for (UserVolume v : volumes) {
			if (v.getId().equals(ref)) {
				ret = v;
				break;
			}
		}

		return ret;
	}

	/**
	 * First standard volume whose volumeRef equals ref, or null. Thin volumes are never returned.
	 */
	public VolumeEx getVolume(String ref) {
		VolumeEx ret = null;
		List<VolumeEx> volumes = getVolumes();
		for (VolumeEx v : volumes) {
			if (v.getVolumeRef().equals(ref)) {
				ret = v;
				break;
			}
		}
		return ret;
	}

	java.util.Optional<VolumeEx> findVolume(String ref) {
		VolumeEx ret = getVolume(ref);
		return java.util.Optional.ofNullable(ret);
	}

	/**
	 * Resolves a thin volume to the standard volume that stores its data. It finds the thin volume
	 * by volumeRef in the device's volume service, then looks up its storageVolumeRef. It is empty
	 * when either step finds nothing.
	 */
	java.util.Optional<VolumeEx> getBackingVolume(String volumeId) {
		VolumeManagementService volumeService = this.device.getVolumeService();
		return volumeService.getThinVolumes().stream().filter(v -> v.getVolumeRef().equals(volumeId)).findAny().flatMap(vol -> volumeService.findVolume(vol.getStorageVolumeRef()));
	}

	/**
	 * First standard volume with the exact label, or null. Labels are compared case-sensitively.
	 */
	public VolumeEx getStdVolumeByLabel(String label) {
		VolumeEx ret = null;
		List<VolumeEx> volumes = getVolumes();
		for (VolumeEx v : volumes) {
			if (v.getLabel().equals(label)) {
				ret = v;
				break;
			}
		}
		return ret;
	}

	/**
	 * Searches standard volumes, then thin volumes, by exact label and returns the first match, or
	 * null.
	 */
	public MappableObject getVolumeByLabel(String label) {
		final ObjectBundle bundle = this.device.getGraph();
		for (VolumeEx v : (VolumeEx[]) bundle.getVolume()) {
			if (v.getLabel().equals(label)) {
				return v;
			}
		}

		for (ThinVolumeEx v : (ThinVolumeEx[]) bundle.getHighLevelVolBundle().getThinVolume()) {
			if (v.getLabel().equals(label)) {
				return v;
			}
		}

		return null;
	}

	/**
	 * Each group is tested on world-wide name and then on ref, both case-insensitively, before
	 * moving on. The first group matching either is returned, or null. The device argument is used
	 * instead of this.device.
	 */
	public VolumeGroup getVolumeGroup(StorageDevice device, String wwn) {
		VolumeGroup ret =  null;
		VolumeGroup[] groups = device.getGraph().getVolumeGroup();

		for (VolumeGroup group : groups) {
			if (group.getWorldWideName().equalsIgnoreCase(wwn)) {
				return group;
			}

			if (group.getVolumeGroupRef().equalsIgnoreCase(wwn)) {
				return group;
			}
		}
		return ret;
	}

	/**
	 * Two-step candidate search. First the smallest free extent in the group that can hold
	 * targetSize is picked from the graph. The controller is then asked for free-extent candidates
	 * of the matching kind (disk pool or traditional), and the one on that extent is returned.
	 * Null comes back without contacting the controller when no extent in the graph fits.
	 */
	public VolumeCandidate findVolCandidateBasedOnFreeExtent(VolumeGroup group, long targetSize) throws Exception {
		String volumeGroupRef = group.getVolumeGroupRef();
		VolumeCandidate candidate = null;

		Optional<FreeExtent> freeExtentToUse = selectBestFreeExtentCandidate(volumeGroupRef, targetSize);
		if (!freeExtentToUse.isPresent()) {
			return candidate;
		}
		String extRef = freeExtentToUse.get().getFreeExtentRef();

		  VolumeCandidate[] candidates;
		  try (FTClient client = getClient()) {
			candidates = findFreeExtentCandidate(client, group.getRaidLevel() == RAIDLevel.raidDiskPool);
			for (VolumeCandidate volumeCandidate : candidates) {
				String candRef = volumeCandidate.getFreeExtentRef();
				if (candRef.equals(extRef)) {
					candidate = volumeCandidate;
					break;
				}
			}
		}
		// Fallback when the controller offers no candidate on the chosen extent. The graph is
		// refreshed, and the same candidate list is rescanned using the refreshed extent-to-pool
		// mapping. The candidate kept is the last one in the list that belongs to this group and
		// whose raw size covers targetSize.
		if (candidate == null) {
			this.device.requestAndWaitForUpdate();
			for (VolumeCandidate volumeCandidate : candidates) {
				 VolumeGroupEx vg = getPoolFromFreeExtent(volumeCandidate.getFreeExtentRef());
				 if ((vg != null) && (volumeGroupRef.equals(vg.getId()))) {
					 long selectedCapacity = Long.MAX_VALUE;
					 if ((volumeCandidate.getRawSize() >= targetSize) && (volumeCandidate.getRawSize() < selectedCapacity)) {
						 candidate = volumeCandidate;
					 }
				 }
			}
		}
		return candidate;
	}

	/**
	 * Sorts the graph's free extents by ascending raw capacity and returns the first one in the
	 * group that can hold targetSize. This is the smallest fitting extent. For example, with
	 * extents of 10, 50 and 200 GB and a 40 GB target, the 50 GB extent is picked.
	 */
	private Optional<FreeExtent> selectBestFreeExtentCandidate(String volumeGroupRef, long targetSize) {
		FreeExtent extentToUse = null;
		FreeExtent[] freeExtents = this.device.getGraph().getFreeExtent();

		// The sort reorders the array that getFreeExtent returned. Locking on that array keeps
		// concurrent callers of this method from sorting it at the same time.
		synchronized (freeExtents) {
			Arrays.sort(freeExtents, FreeExtentComparators.lowestCapacityFirst);
		}

		for (FreeExtent extent : freeExtents) {
			String extentVolumeGroupRef = extent.getVolumeGroupRef();
			if ((extentVolumeGroupRef.equals(volumeGroupRef)) && (targetSize <= extent.getRawCapacity())) {
				extentToUse = extent;
				break;
			}
		}
		return Optional.fromNullable(extentToUse);
	}

	/**
	 * Candidates from both traditional groups and disk pools.
	 */
	private List<VolumeCandidate> getVolumeCandidates() throws Exception {
		return getVolumeCandidates(false);
	}

	/**
	 * Asks the controller for free-extent candidates on traditional groups and, unless
	 * onlyVolumeGroups is set, on disk pools too. Traditional candidates come first in the result.
	 * The initial capacity is only a size hint taken from the free extent count.
	 */
	private List<VolumeCandidate> getVolumeCandidates(boolean onlyVolumeGroups) throws Exception {
		List<VolumeCandidate> candidates = new ArrayList<>(this.device.getGraph().getFreeExtent().length);

		try (FTClient client = this.device.getConPool().getFTClient()) {
			VolumeCandidate[] traditional = findFreeExtentCandidate(client, false);
			candidates.addAll(Arrays.asList(traditional));

			if (!onlyVolumeGroups) {
				VolumeCandidate[] ddp = findFreeExtentCandidate(client, true);
				candidates.addAll(Arrays.asList(ddp));
			}
		}

		return candidates;
	}

	/**
	 * Returns only the controller's candidates that sit on a free extent belonging to the given
	 * pool. Which kind is queried depends on the pool's group type.
	 */
	private List<VolumeCandidate> getVolumeCandidates(VolumeGroupEx pool) throws Exception {
		List<VolumeCandidate> candidates = new ArrayList<>(this.device.getGraph().getFreeExtent().length);

		Set<String> freeExtents = new HashSet<>();
		for (FreeExtent fe : this.device.getGraph().getFreeExtent()) {
			if (fe.getVolumeGroupRef().equals(pool.getId())) {
				freeExtents.add(fe.getFreeExtentRef());
			}
		}

		VolumeCandidate[] selectedCandidates;
		try (FTClient client = this.device.getConPool().getFTClient()) {
			if (VolumeGroupType.diskPool.equals(pool.getVolumeGroupData().getType())) {
				selectedCandidates = findFreeExtentCandidate(client, true);
			} else {
				selectedCandidates = findFreeExtentCandidate(client, false);
			}
		}

		for (VolumeCandidate candidate : selectedCandidates) {
			if (freeExtents.contains(candidate.getFreeExtentRef())) {
				candidates.add(candidate);
			}
		}

		return candidates;
	}

	/**
	 * Builds one free-extent candidate request covering all drive types, media types and RAID
	 * levels, with reserved space allocated. It is sent once per security type (none, then
	 * enabled, the EnumSet order). Candidates from calls that return ok are concatenated; a failed
	 * call adds nothing and raises no error. An array is always returned, possibly empty.
	 */
	private VolumeCandidate[] findFreeExtentCandidate(final FTClient client, final boolean diskpool) throws Exception {
		final List<VolumeCandidate> potentialList = new ArrayList<VolumeCandidate>();
		VolumeCandidateRequest vcr = new VolumeCandidateRequest();
		CandidateSelectionTypeData st = new CandidateSelectionTypeData();
		st.setCandidateSelectionType(CandidateSelectionType.freeExtent);
		vcr.setCandidateSelectionType(st);
		vcr.setPhyDriveType(PhysicalDriveType.all);
		vcr.setDriveMediaType(DriveMediaType.all);

		vcr.setAllocateReservedSpace(true);
		vcr.setRaidLevel(RAIDLevel.raidAll);

		VolumeCandidateRequestTypeData requestTypeData = new VolumeCandidateRequestTypeData();
		if (diskpool) {
			requestTypeData.setType(VolumeGroupType.diskPool);
			DiskPoolVolumeCandidateRequestData diskPoolData = new DiskPoolVolumeCandidateRequestData();
			// For disk pools the request carries a reconstruction reserved drive count of 65535.
			diskPoolData.setReconstructionReservedDriveCount(65535);
			requestTypeData.setDiskPoolVolumeCandidateRequestData(diskPoolData);
		} else {
			requestTypeData.setType(VolumeGroupType.traditional);
		}
		vcr.setVolumeCandidateRequestData(requestTypeData);

		Set<SecurityType> securityTypes = EnumSet.of(SecurityType.none, SecurityType.enabled);

		for (SecurityType type : securityTypes) {
			// The same request object is reused, so only the security type differs between the two
			// calls.
			vcr.setSecurityType(type);
			final VolumeCandidateList candidateList = (VolumeCandidateList) client.call("getVolumeCandidates", vcr);
			ReturnCode returnCode = candidateList.getReturnCode();
			if (returnCode == ReturnCode.ok) {
				Collections.addAll(potentialList, candidateList.getVolumeCandidate());
			}
		}

		VolumeCandidate[] safeList = new VolumeCandidate[potentialList.size()];
		potentialList.toArray(safeList);
		return safeList;
	}

	/**
	 * Deletes one standard volume through the client for that volume. Both ok and background count
	 * as success, and the code is returned so callers can tell them apart. With
	 * deleteGroupOnLastVol set, the controller is asked to remove the group when this was its last
	 * volume. Thin volumes are not found here and give invalidReference.
	 */
	public ReturnCode deleteVolume(String volumeRef, boolean deleteGroupOnLastVol) throws Exception {
		UserVolume volume = getVolume(volumeRef);

		if (volume == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, VolumeEx.class.getSimpleName(), volumeRef);
		}

		VolumeDeletionDescriptor desc = new VolumeDeletionDescriptor();
		desc.setDeleteGroupOnLastVolDeletion(deleteGroupOnLastVol);
		desc.setVolumeRef(volumeRef);
		ReturnCode ret;
		try (FTClient client = getClient(volume)) {
			ret = (ReturnCode) client.call("deleteVolumeFromGroup", desc);

			if ((ret == ReturnCode.ok) || (ret == ReturnCode.background)) {
			} else {
				SanModelException.makeAndThrowSymbolException(ret);
			}

			// The refresh runs for both accepted codes, while the connection is still open.
			this.device.requestAndWaitForUpdate();
		}

		return ret;
	}

	/**
	 * Creates a traditional volume group from exactly the given drives at the given RAID level.
	 * The candidate lookup and the creation both run under the creation lock.
	 */
	public void addPool(String name, RAIDLevel raidLevel, List<DriveEx> drives) throws Exception {
		this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().lock();
		try {
			VolumeCandidate volcand = makeSingleManualVolumeRequest(drives, raidLevel, CandidateSelectionType.manual);
			VolumeGroupCreationDescriptor vcd = new VolumeGroupCreationDescriptor();
			vcd.setCandidate(volcand);
			vcd.setLabel(name);
			createVolumeGroup(vcd);
		} finally {
			this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().unlock();
		}
	};

	/**
	 * Sends createDiskPool, throws on any code other than ok, then refreshes. It takes no lock;
	 * addDynamicDiskPool calls it while holding the creation lock.
	 */
	public void createDiskPool(DiskPoolCreationDescriptor descriptor) throws Exception {
		try (FTClient client = getClient()) {
		ReturnCode returnCode = (ReturnCode) client.call("createDiskPool", descriptor);
			if (returnCode != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}

				this.device.requestAndWaitForUpdate();
			}
	};

	/**
	 * Sends createVolumeGroup, throws on any code other than ok, then refreshes. Locking is left
	 * to the caller, as addPool does.
	 */
	public void createVolumeGroup(VolumeGroupCreationDescriptor descriptor) throws Exception {
		try (FTClient client = getClient()) {
			ReturnCode returnCode = (ReturnCode) client.call("createVolumeGroup", descriptor);
				if (returnCode != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(returnCode);
				}

				this.device.requestAndWaitForUpdate();
			}
	};

	/**
	 * Sends a prepared properties descriptor, throws on failure, and refreshes on success.
	 */
	public void setVolumeSettings(VolumePropertiesUpdateDescriptor descriptor) throws Exception {
		try (FTClient client = getClient()) {
			ReturnCode returnCode = (ReturnCode) client.call("setVolumeProperties", descriptor);
			if (returnCode != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}

			this.device.requestAndWaitForUpdate();
		}
	};

	/**
	 * Sends a prepared cache descriptor through the default client, throws on failure, and
	 * refreshes on success.
	 */
	public void setVolumeCacheSettings(VolumeCacheParamsUpdateDescriptor descriptor) throws Exception {
		try (FTClient client = getClient()) {
			ReturnCode returnCode = (ReturnCode) client.call("setVolumeCacheParams", descriptor);
			if (returnCode != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}

			this.device.requestAndWaitForUpdate();
		}
	};

	/**
	 * Sends a prepared media scan descriptor through the default client, throws on failure, and
	 * refreshes on success.
	 */
	public void setVolumeMediaScanSettings(VolumeMediaScanParamsUpdateDescriptor descriptor) throws Exception {
		try (FTClient client = getClient()) {
			ReturnCode returnCode = (ReturnCode) client.call("setVolumeMediaScanParams", descriptor);
			if (returnCode != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}

			this.device.requestAndWaitForUpdate();
		}
	};

	/**
	 * Runs one candidate query and throws the mapped symbol exception on any code other than ok.
	 * It does not retry per security type the way findFreeExtentCandidate does.
	 */
	public VolumeCandidate[] getVolumeCandidates(VolumeCandidateRequest volumeCandidateRequest) throws Exception {
		VolumeCandidateList volumeCandidates;
		try (FTClient client = getClient()) {
			volumeCandidates = (VolumeCandidateList) client.call("getVolumeCandidates", volumeCandidateRequest);
			ReturnCode returnCode = volumeCandidates.getReturnCode();
			if (returnCode != ReturnCode.ok) {
				throw SanModelException.mkSymbolException(returnCode);
			}
		}

		return volumeCandidates.getVolumeCandidate();
	}

	/**
	 * Asks the controller for candidates built from exactly the listed drives and returns the one
	 * whose drive set matches. The request asks for encryption only when every drive is
	 * FDE-enabled; an empty list leaves it enabled. It throws noVolumeCandidatesFound when nothing
	 * comes back, and a plain Exception when no candidate uses exactly these drives.
	 */
	private VolumeCandidate makeSingleManualVolumeRequest(List<DriveEx> drives, RAIDLevel raid, CandidateSelectionType selType) throws Exception {
		VolumeCandidate ret = null;
		boolean enabledEncryption = true;
		for (Drive d : drives) {
			if (!d.isFdeEnabled()) {
				enabledEncryption = false;
				break;
			}
		}
		VolumeCandidateRequest vcr = new VolumeCandidateRequest();
		CandidateSelectionTypeData st = new CandidateSelectionTypeData();
		// The selection type is mapped through its name, so the value sent equals the argument.
		st.setCandidateSelectionType(CandidateSelectionType.valueOf(selType.name()));
		DriveRefList driveRefList = new DriveRefList();
		Set<String> driveRefSet = getKeySet(drives);
		String[] refs = driveRefSet.toArray(new String[driveRefSet.size()]);

		vcr.setAllocateReservedSpace(true);

		// Only manual selection carries the drive list and the "all" drive and media type filters;
		// other types send neither.
		if (selType == CandidateSelectionType.manual) {
			driveRefList.setDriveRef(refs);
			st.setDriveRefList(driveRefList);
			vcr.setPhyDriveType(PhysicalDriveType.all);
			vcr.setDriveMediaType(DriveMediaType.all);
		}
		vcr.setCandidateSelectionType(st);
		vcr.setRaidLevel(raid);

		SecurityType securityType = enabledEncryption ? SecurityType.enabled : SecurityType.none;
		vcr.setSecurityType(securityType);

		VolumeCandidateRequestTypeData requestTypeData = new VolumeCandidateRequestTypeData();
		// A disk pool request carries the same 65535 reconstruction reserved drive count used for
		// free-extent queries.
		if (raid == RAIDLevel.raidDiskPool) {
			requestTypeData.setType(VolumeGroupType.diskPool);
			DiskPoolVolumeCandidateRequestData diskPoolData = new DiskPoolVolumeCandidateRequestData();
			diskPoolData.setReconstructionReservedDriveCount(65535);
			requestTypeData.setDiskPoolVolumeCandidateRequestData(diskPoolData);
		} else {
			requestTypeData.setType(VolumeGroupType.traditional);
		}

		vcr.setVolumeCandidateRequestData(requestTypeData);

		VolumeCandidate[] safeList = getVolumeCandidates(vcr);

		if ((safeList == null) || (safeList.length == 0)) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
		}

		// A candidate matches when its drive count equals the number of refs and its ref list
		// holds every requested drive. For example, drives A, B, C match a three-drive candidate
		// listing C, A, B, but not one listing A, B, D.
		for (VolumeCandidate vc : safeList) {
			if (refs.length == vc.getDriveCount()) {
				DriveRefList driveRefList1 = vc.getDriveRefList();
				List<String> candRefs = Arrays.asList(driveRefList1.getDriveRef());
				boolean match = false;

				if (candRefs.size() == refs.length) {
					match = true;
				for (Drive d : drives) {
						if (!candRefs.contains(d.getDriveRef())) {
							match = false;
							break;
						}
					}
				}
				if (match) {
					ret = vc;
					break;
				}
			}
		}

		if (ret == null) {
			throw new Exception("drive list empty");
		}
		return ret;
	}

	/**
	 * Finds a group whose label, ref or world-wide name equals id, case-insensitively. Each group
	 * is tested on all three before the next. A null id, or no match, gives null.
	 */
	public VolumeGroupEx getPool(String id) {
		VolumeGroupEx[] vgs = (VolumeGroupEx[]) this.device.getGraph().getVolumeGroup();

		if (id != null) {
			for (VolumeGroupEx vg : vgs) {
				if (vg.getLabel().equalsIgnoreCase(id)) {
					return vg;
				}

				if (vg.getVolumeGroupRef().equalsIgnoreCase(id)) {
					return vg;
				}

				if (vg.getWorldWideName().equalsIgnoreCase(id)) {
					return vg;
				}
			}
		}
		return null;
	}

	/**
	 * Calls the given delete procedure with the group ref and returns its raw code without
	 * checking it.
	 */
	private ReturnCode doDeleteVolumeGroup(String vgRef, String method) throws Exception {
		try (FTClient client = getClient()) {
			return (ReturnCode) client.call(method, vgRef);
		}
	}

	/**
	 * Deletes a group or disk pool. The volume tags of every volume in it are removed before any
	 * deletion is attempted, so they are gone even when the group delete later fails. If the first
	 * delete fails and volume deletion is allowed, the group's volumes are removed and the delete
	 * is tried once more. Any remaining failure is raised by checkResult.
	 */
	public void deleteVolumeGroup(String volumeGroupRef, boolean isPool, boolean isDeleteVolumesEnabled) throws Exception {
		String symbolProcedure =  isPool ? "deleteDiskPool" : "deleteVolumeGroup";

		VolumeTagManager volumeTagManager = VolumeTagManagerFactory.getTagManager(this.device);
		VolumeEx[] volumes = (VolumeEx[]) this.device.getGraphOrThrow().getVolume();
		for (VolumeEx volume : volumes) {
			if (volumeGroupRef.equalsIgnoreCase(volume.getVolumeGroupRef()))
				volumeTagManager.removeTags(volume.getId());
			}

		ReturnCode result = doDeleteVolumeGroup(volumeGroupRef, symbolProcedure);

		// Volumes go in order: thin volumes, then ordinary volumes, then repository and concat
		// volumes. Thin volumes are removed before the repository and concat volumes they point
		// at.
		if (result != ReturnCode.ok) {
			if (isDeleteVolumesEnabled) {
				deleteThinVolumesOnGroup(volumeGroupRef);
				deleteVolumesOnGroup(volumeGroupRef, false);
				deleteVolumesOnGroup(volumeGroupRef, true);
				result = doDeleteVolumeGroup(volumeGroupRef, symbolProcedure);
				// diskPoolNotEmpty on the second try is reported as volumeDeletionInProgress
				// rather than the raw code.
				if (result == ReturnCode.diskPoolNotEmpty) {
					throw SanModelException.mkDevlibException(ExceptionTypes.volumeDeletionInProgress);
				}
			}
		}

		checkResult(result);
		this.device.requestAndWaitForUpdate();
	}

	/**
	 * Deletes every thin volume whose group ref equals vgRef, one call per volume through that
	 * volume's client. Each successful delete is followed by a refresh. The first failure throws
	 * and stops the loop.
	 */
	private void deleteThinVolumesOnGroup(String vgRef) throws Exception {
			ObjectBundle graph = this.device.getGraph();
		ThinVolumeEx[] vs = (ThinVolumeEx[]) graph.getHighLevelVolBundle().getThinVolume();

		for (ThinVolumeEx v : vs) {
			if (vgRef.equals(v.getVolumeGroupRef())) {
				try (FTClient client = getClient(v)) {
					ReturnCode res = (ReturnCode) client.call("deleteVolume", v.getId());

				if (res != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(res);
				}
				this.device.requestAndWaitForUpdate();
			}
		}
		}
	}

	/**
	 * Deletes the group's standard volumes one at a time from one graph snapshot. The flag decides
	 * whether volumes used as free repository, repository or concat volumes are included; the
	 * others are always deleted. Each delete is followed by a refresh, and the first failure
	 * throws.
	 */
	private void deleteVolumesOnGroup(String volumeGroupRef, boolean isDeleteRepositoryVolumesEnabled) throws Exception {
		ObjectBundle graph = this.device.getGraphOrThrow();

		VolumeEx[] volumes = (VolumeEx[]) graph.getVolume();
		for (VolumeEx volume : volumes) {
			if (volumeGroupRef.equals(volume.getVolumeGroupRef())) {
				boolean isRepositoryVolume = volume.getVolumeUse() == VolumeUse.freeRepositoryVolume
											 || volume.getVolumeUse() == VolumeUse.repositoryVolume
											 || volume.getVolumeUse() == VolumeUse.concatVolume;
				if (!isRepositoryVolume || isDeleteRepositoryVolumesEnabled) {
					try (final FTClient client = getClient(volume)) {
						VolumeDeletionDescriptor volumeDeletionDescriptor = new VolumeDeletionDescriptor();
						volumeDeletionDescriptor.setVolumeRef(volume.getId());
						volumeDeletionDescriptor.setDeleteGroupOnLastVolDeletion(false);
								ReturnCode returnCode = (ReturnCode) client.call("deleteVolumeFromGroup", volumeDeletionDescriptor);
						if (returnCode != ReturnCode.ok) {
							SanModelException.makeAndThrowSymbolException(returnCode);
						}

						this.device.requestAndWaitForUpdate();
					}
				}
			}
		}
	}

	/**
	 * Looks up a standard volume by id and applies the request to it, or throws invalidReference.
	 */
	public void updateVolume(String volumeId, VolumeUpdateRequest request) throws Exception {
		Optional<VolumeEx> volume = findById(getVolumes(), volumeId);
		if (volume.isPresent()) {
			updateVolume(volume.get(), request);
		} else {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, volumeId);
		}
	}

	/**
	 * Applies each non-null field of the request in a fixed order: name, cache settings, scan
	 * settings, flash cache membership, owning controller. Each step is its own controller call
	 * and refresh. A failure part way leaves the earlier steps applied.
	 */
	public void updateVolume(VolumeEx volume, VolumeUpdateRequest request) throws Exception {
		if (request.name != null) {
			renameVolume(volume, request.name);
		}

		if (request.cacheSettings != null) {
			updateVolumeCacheSettings(volume, request.cacheSettings);
		}

		if (request.scanSettings != null) {
			updateVolumeMediaScanSettings(volume, volume.getVolumeRef(), request.scanSettings);
		}

		// Flash cache changes only happen when the array has a flash cache. The volume is added
		// when asked and not cached, and removed when cached and not asked; otherwise nothing is
		// sent.
		if (request.flashCache != null) {
			FlashCacheManagementService flashCacheService = this.device.getFlashCacheService();
			Optional<FlashCacheEx> flashCacheOptional = flashCacheService.getFlashCache();

			if (flashCacheOptional.isPresent()) {
				if (request.flashCache && !volume.isFlashCached()) {
					flashCacheService.addVolume(flashCacheOptional.get(), volume);
					this.device.requestAndWaitForUpdate();
				} else if (volume.isFlashCached() && !request.flashCache) {
					flashCacheService.removeVolume(volume);
					this.device.requestAndWaitForUpdate();
				}
			}
		}

		if (request.owningControllerId != null) {
			updateVolumeOwnership(volume, request.owningControllerId);
		}
	}

	/**
	 * Starts a format of a standard volume through its client; checkResult raises any failure
	 * before the refresh.
	 */
	public void initializeVolume(VolumeEx volume) throws Exception {
		try (final FTClient client = getClient(volume)) {
			ReturnCode code = (ReturnCode) client.call("startVolumeFormat", volume.getId());
			checkResult(code);

			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Builds the cache descriptor from the settings for this volume and sends it through the
	 * volume's client.
	 */
	public void updateVolumeCacheSettings(UserVolume volume, VolumeCacheSettings cacheSettings) throws Exception {
		VolumeCacheParamsUpdateDescriptor desc = cacheSettings.build(volume);

		try (final FTClient client = getClient(volume)) {
			ReturnCode result = (ReturnCode) client.call("setVolumeCacheParams", desc);
			checkResult(result);

			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Sends media scan settings for volumeRef, falling back to the volume's id when volumeRef is
	 * null or empty. Thin volumes pass their repository ref here, so the settings go to the
	 * repository rather than the thin volume.
	 */
	private void updateVolumeMediaScanSettings(UserVolume volume, String volumeRef, VolumeMediaScanParams scanSettings) throws Exception {
		VolumeMediaScanParamsUpdateDescriptor desc = new VolumeMediaScanParamsUpdateDescriptor();
		desc.setNewParams(scanSettings);
		if ((volumeRef == null) || volumeRef.isEmpty()) {
			volumeRef = volume.getId();
		}
		desc.setVolumeRef(volumeRef);
		try (final FTClient client = getClient(volume)) {
			ReturnCode result = (ReturnCode) client.call("setVolumeMediaScanParams", desc);
			checkResult(result);

			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Changes a volume's user label, sending through a client for the volume's current controller.
	 */
	public void renameVolume(UserVolume volume, String newName) throws Exception {
		VolumeLabelUpdateDescriptor desc = new VolumeLabelUpdateDescriptor();
		desc.setLabel(newName);
		desc.setVolumeRef(volume.getId());

		try (FTClient client = getClient(volume.getCurrentControllerId())) {
			ReturnCode rc = (ReturnCode) client.call("setVolumeUserLabel", desc);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Renames a group found by label, ref or world-wide name. The RAID level picks the disk pool
	 * or volume group procedure. Unknown ids throw invalidReference.
	 */
	public void renamePool(String volumeGroupId, String newName) throws Exception {
		VolumeGroup vg = this.getPool(volumeGroupId);
		if (vg == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, VolumeGroupEx.class.getSimpleName(), volumeGroupId);
		} else {
			boolean isPool = vg.getRaidLevel() == RAIDLevel.raidDiskPool;
			renameVgOrPool(vg.getVolumeGroupRef(), newName, isPool);
		}
	}

	private void renameVgOrPool(String vgRef, String newName, boolean isPool) throws Exception {
		VolumeGroupLabelUpdateDescriptor desc = new VolumeGroupLabelUpdateDescriptor();
		desc.setVolumeGroupRef(vgRef);
		desc.setLabel(newName);
		String method = isPool ? "setDiskPoolUserLabel" : "setVolumeGroupUserLabel";

		try (FTClient client = getClient()) {
			ReturnCode rc = (ReturnCode) client.call(method, desc);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
				}
			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Creates a disk pool from exactly the given drives, holding the creation lock. All three
	 * reconstruction and background priorities use the defaults. The warning and critical
	 * thresholds are passed through unchecked.
	 */
	public void addDynamicDiskPool(String name, List<DriveEx> drives, int warnThreshold, int criticalThreshold) throws Exception {
		this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().lock();
		try {
			VolumeCandidate volumeCandidate = makeSingleManualVolumeRequest(drives, RAIDLevel.raidDiskPool, CandidateSelectionType.manual);
			DiskPoolCreationDescriptor dpcd = new DiskPoolCreationDescriptor();
			dpcd.setCandidate(volumeCandidate);
			dpcd.setLabel(name);
			DiskPoolOperationPriority opPriority = DiskPoolOperationPriority.useDefault;
			dpcd.setBackgroundOperationPriority(opPriority);
			dpcd.setCriticalReconstructPriority(opPriority);
			dpcd.setDegradedReconstructPriority(opPriority);
			dpcd.setPoolUtilizationCriticalThreshold(criticalThreshold);
			dpcd.setPoolUtilizationWarningThreshold(warnThreshold);
			createDiskPool(dpcd);
		} finally {
			this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().unlock();
		}
	}

	/**
	 * Returns true when storage partitions is enabled either as a premium feature that is enabled,
	 * compliant and within limits, or as a feature state entry that is enabled and compliant.
	 * Either source alone is enough.
	 */
	private boolean isMappingEnabled(@Nonnull ObjectBundle bundle) {
		PremiumFeature[] list = bundle.getSa().getPremiumFeatures();
		boolean mapping = false;
		for (PremiumFeature f : list) {
			if (f.getFeatureId().equals(FeatureId.storagePartitions)) {
				if (f.isIsEnabled() && f.isIsCompliant() && f.isIsWithinLimits()) {
					mapping = true;
					break;
				}
			}
		}

		FeatureState[] featStateList = bundle.getSa().getFeatureState();
		for (FeatureState featState : featStateList) {
			if (featState.getFeatureId().equals(FeatureId.storagePartitions)) {
				if (featState.isIsEnabled() && featState.isIsCompliant()) {
					mapping = true;
					break;
				}
			}
		}

		return mapping;
	}

	/**
	 * Starts expansion of a standard volume to newCapacity through its current controller. A
	 * missing volume throws objectNotFound.
	 */
	public void extendVolume(String volRef, long newCapacity) throws Exception {
		VolumeEx volume = getVolume(volRef);

		if (volume == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		VolumeExpansionDescriptor desc = new VolumeExpansionDescriptor();
		desc.setVolumeRef(volRef);
		desc.setNewCapacity(newCapacity);

		try (FTClient client = getClient(volume.getCurrentControllerId())) {
			ReturnCode rc = (ReturnCode) client.call("startVolumeExpansion", desc);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Pairs the controller's progress report with the action recorded on the volume in the graph.
	 * An unknown id throws objectNotFound before the controller is contacted.
	 */
	public VolumeActionProgressResponse getVolumeActionStatus(String id) throws Exception {
		VolumeEx volume = getVolume(id);

		if (volume == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		VolumeActionProgress progress = getVolumeActionProgress(id);
		return new VolumeActionProgressResponse(progress, volume.getAction());
	}

	/**
	 * One progress query sent through a client for the given controller.
	 */
	private VolumeActionProgress doGetVolumeActionProgress(String controllerRef,
			String volumeRef) throws Exception {
		try (FTClient client = getClient(controllerRef)) {
			return (VolumeActionProgress) client.call("getVolumeActionProgress", volumeRef);
		}
	}

	/**
	 * Queries progress for a volume copy through its current manager. A percent of -2 starts up to
	 * three more queries. Before each one, the target switches to the controller
	 * findAlternateController returns, if any. The first answer not equal to -2 is returned; after
	 * four -2 answers the last one is returned.
	 */
	public VolumeActionProgress getVolumeActionProgress(VolumeCopy pair) throws Exception {
		final int retryMax = 3;
		String controllerTargetRef = pair.getCurrentManager();

		VolumeActionProgress ret = doGetVolumeActionProgress(controllerTargetRef, pair.getId());
		if (ret.getPercentComplete() == -2) {
			for (int retries = 0; retries < retryMax; retries++) {
				Optional<Controller> alternate = findAlternateController(controllerTargetRef);
				if (alternate.isPresent()) {
					controllerTargetRef = alternate.get().getControllerRef();
				}
				ret = doGetVolumeActionProgress(controllerTargetRef, pair.getId());
				if (ret.getPercentComplete() != -2) {
					return ret;
				}
			}
		} else {
			return ret;
		}

		return ret;
	}


    /**
     * Same retry scheme as the VolumeCopy overload, starting from the standard volume's current
     * controller. An unknown ref throws invalidReference. At most four queries are sent.
     */
    public VolumeActionProgress getVolumeActionProgress(String volumeRef) throws Exception {
    	final int retryMax = 3;

    	VolumeEx volume = getVolume(volumeRef);
    	if (volume == null) {
    		throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
    				VolumeEx.class.getSimpleName(), volumeRef);
    	}

    	String controllerTargetRef = volume.getCurrentControllerId();
    	VolumeActionProgress ret = doGetVolumeActionProgress(controllerTargetRef, volumeRef);

    	if (ret.getPercentComplete() == -2) {
    		for (int retries = 0; retries < retryMax; retries++) {
    			Optional<Controller> alternate = findAlternateController(controllerTargetRef);
    			if (alternate.isPresent()) {
    				controllerTargetRef = alternate.get().getControllerRef();
    			}

    			ret = doGetVolumeActionProgress(controllerTargetRef, volumeRef);
    			if (ret.getPercentComplete() != -2) {
    				return ret;
    			}
    		}
    	} else {
    		return ret;
    	}
    	return ret;
    }

	/**
	 * Converts the requested size to bytes and, for disk pools with a positive allocation
	 * granularity, rounds up to a whole number of granules. Example with a 4 GiB granularity: 10
	 * GiB becomes 12 GiB, while 8 GiB stays 8 GiB. Traditional groups get the unrounded value.
	 */
	public long calculateRepositoryCapacity(double requestedRaw, SizeUnit unit, VolumeGroupEx group) {
		// Math.round is used here, unlike the truncating conversion in addVolume.
		long requestedCapacity = Math.round(requestedRaw * Math.pow(2, unit.getMultuple()));

		long capacity = requestedCapacity;

		if (RAIDLevel.raidDiskPool.equals(group.getRaidLevel())) {
			long allocGranularity = group.getVolumeGroupData().getDiskPoolData().getAllocGranularity();
			if (allocGranularity > 0) {
				long modCapacity = capacity % allocGranularity;
				if (modCapacity > 0) {
					capacity += (allocGranularity - modCapacity);
				}
			}
		}
		return capacity;
	}

	/**
	 * Creates a thin volume together with a new repository volume and returns the new thin
	 * volume's ref. Request fields are mapped onto the descriptor before the lock is taken.
	 * Candidate search and creation run under the creation lock. The new volume is then found
	 * again by label, and its tags are saved.
	 */
	public String createThinVolume(ThinVolumeCreateRequest req) throws Exception {
		ThinVolumeCreationDescriptor desc = new ThinVolumeCreationDescriptor();
		Optional<String> optionalControllerId = Optional.fromNullable(req.owningControllerId);
		if (optionalControllerId.isPresent()) {
			final String controllerId = optionalControllerId.get();
			Optional<Controller> possibleController = findController(controllerId);
			if (!possibleController.isPresent()) {
				SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
						Controller.class.getSimpleName(), controllerId);
			}
		}

		// An unknown expansion policy is replaced with automatic.
		desc.setRepositoryExpansionPolicy(req.expansionPolicy != ThinVolumeRepositoryExpansionPolicy.unknown ?
		    req.expansionPolicy : ThinVolumeRepositoryExpansionPolicy.automatic);
		desc.setVolumeLabel(req.name);
		desc.setVirtualCapacity(Math.round(req.virtualSize * Math.pow(2, req.sizeUnit.getMultuple())));
		VolumeGroupEx volumeGroup = getPool(req.poolId);

		if (volumeGroup == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
					VolumeGroupEx.class.getSimpleName(), req.poolId);
		}

		// The provisioned capacity quota comes from maximumRepositorySize, rounded up to the
		// pool's granularity when the pool is a disk pool.
		long maxCapacity = calculateRepositoryCapacity(req.maximumRepositorySize, req.sizeUnit, volumeGroup);
		desc.setProvisionedCapacityQuota(maxCapacity);
		// Read-ahead is turned off only when the request explicitly sets it to false; null keeps
		// it on.
		desc.setReadAhead(req.cacheReadAhead != null && !req.cacheReadAhead ? 0 : 1);

		if (req.dataAssuranceEnabled) {
			desc.setProtectionType(ProtectionType.type1Protection);
		} else {
			desc.setProtectionType(ProtectionType.type0Protection);
		}

		// Default mapping is created only when the request explicitly asks for it; null means no
		// mapping.
		boolean noMapping = req.createDefaultMapping == null || !req.createDefaultMapping;

		desc.setNoMapping(noMapping);
		// Growth alert threshold defaults to 95 when not given.
		desc.setGrowthAlertThreshold(req.growthAlertThreshold != null ? req.growthAlertThreshold : 95);
		String manager = optionalControllerId.isPresent() ? optionalControllerId.get() : getNextControllerRefForBalancedOps();
		desc.setManager(manager);

		ConcatVolumeCreationDescriptor cdesc = new ConcatVolumeCreationDescriptor();

		VolumeMediaScanParams params = new VolumeMediaScanParams();
		params.setEnable(true);
		params.setParityValidationEnable(true);
		cdesc.setMediaScanParams(params);

		ConcatVolumeCandidate cand = new ConcatVolumeCandidate();
		cand.setCandType(ConcatVolumeCandidateType.newVol);
		VolumeGroup group = null;

		// Unlike getPool, this loop matches only an exact volumeGroupRef. A poolId given as a
		// label or world-wide name passes the earlier check but ends here with objectNotFound.
		for (VolumeGroup g : this.device.getGraph().getVolumeGroup()) {
			if (g.getVolumeGroupRef().equals(req.poolId)) {
				group = g;
			}
		}

		if (group == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, new Exception("Unable to find pool based on poolId"));
		}

		VolumeTagManager tm = null;
		// Tags are validated before the lock is taken, so invalid tags fail before anything is
		// created.
		if (req.metaTags != null) {
			tm = VolumeTagManagerFactory.getTagManager(this.device);
			tm.validateTags(req.metaTags);
		}

		this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().lock();
		try {
			// fail if repo > 256GB
			long requestedCapacity = Math.round(req.repositorySize * Math.pow(2, req.sizeUnit.getMultuple()));
			// The limit is checked against the unrounded byte count; the rounded capacity below
			// may come out slightly larger.
			if (requestedCapacity > SizeUnit.gb.toBytes(256)) {
				throw SanModelException.mkSymbolException(ReturnCode.invalidRepositoryCapacity);
			}
			long capacity = calculateRepositoryCapacity(req.repositorySize, req.sizeUnit, volumeGroup);

			VolumeCandidate vc = findVolCandidateBasedOnFreeExtent(group, capacity);
			if (vc == null) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
			}

			ConcatVolumeNewVolumeCandidate newVolCand = new ConcatVolumeNewVolumeCandidate();
			newVolCand.setMemberCandidate(vc);
			newVolCand.setMemberCapacity(capacity);
			newVolCand.setMemberVolumeGroupLabel(group.getLabel());
			// The repository label is generated from the current graph while the creation lock is
			// held.
			String repositoryLabel = CommonFunctions.getNewRepositoryName(this.device.getGraph());
			newVolCand.setMemberVolumeLabel(repositoryLabel);

			cand.setNewVolCandidate(newVolCand);

			cdesc.setCandidate(cand);
			desc.setRepositoryCreationDescriptor(cdesc);

			// The thin volume is created through a client for the chosen manager controller.
			try (final FTClient client = getClient(manager)) {
				ReturnCode ret = (ReturnCode) client.call("createThinVolume", desc);
				if (ret != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(ret);
				}
				this.device.requestAndWaitForUpdate();
			}
		} finally {
			this.device.getLockByName(VOLUME_CREATION_LOCK).writeLock().unlock();
		}

		// The new volume is found by its label, keeping the last match. The ref is taken from the
		// graph because the creation call returns only a code.
		ThinVolume result = null;
		for (ThinVolume thin : this.device.getGraph().getHighLevelVolBundle().getThinVolume()) {
			if (thin.getLabel().equals(req.name)) {
				result = thin;
			}
		}

		// After saving tags the graph is refreshed and the volume looked up again, so the returned
		// ref comes from the updated graph.
		if ((result != null) && (req.metaTags != null)) {
			tm.saveTags(result.getId(), req.metaTags);
			this.device.requestAndWaitForUpdate();
			for (ThinVolume thin : this.device.getGraph().getHighLevelVolBundle().getThinVolume()) {
				if (thin.getLabel().equals(req.name)) {
					result = thin;
				}
			}
		}

		if (result == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, new Exception("Thin Volume"));
		}

		return result.getVolumeRef();
	}

	/**
	 * Moves a volume to another controller. The controller is looked up first, and unknown ones
	 * throw invalidReference. The call goes through the volume's client and is checked with
	 * checkResult.
	 */
	public void updateVolumeOwnership(UserVolume volume, String newOwningController) throws Exception {
		Optional<Controller> controller = findController(newOwningController);

		if (!controller.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
					Controller.class.getSimpleName(), newOwningController);
		}

		VolumeOwnershipUpdateDescriptor updateDescriptor = new VolumeOwnershipUpdateDescriptor();
		updateDescriptor.setManager(controller.get().getId());
		updateDescriptor.setVolumeRef(volume.getId());

		try (final FTClient client = getClient(volume)) {
			ReturnCode result = (ReturnCode) client.call("assignVolumeOwnership", updateDescriptor);
			checkResult(result);

			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Applies a thin volume update in this order: tags, expansion policy and growth threshold,
	 * name, flash cache, cache settings, scan settings, owner. Tags are saved before the volume is
	 * looked up, so an unknown id still gets its tags written before invalidReference is thrown.
	 */
	public void updateThinVolume(String id, ThinVolumeUpdateRequest req) throws Exception {
		if (req.metaTags != null) {
			VolumeTagManager tm = VolumeTagManagerFactory.getTagManager(this.device);
			tm.saveTags(id, req.metaTags);
			this.device.requestAndWaitForUpdate();
		}

		Optional<ThinVolumeEx> volumeResult = findById(getThinVolumes(), id);
		if (!volumeResult.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
					ThinVolume.class.getSimpleName(), id);
		}

		ThinVolumeEx volume = volumeResult.get();
		// Policy and threshold share one connection, and the graph is refreshed only once after
		// both.
		try (final FTClient client = getClient(volume)) {

			if ((req.expansionPolicy != null) && (!req.expansionPolicy.equals(ThinVolumeRepositoryExpansionPolicy.unknown))) {
				ThinVolumeExpansionPolicyUpdateDescriptor desc = new ThinVolumeExpansionPolicyUpdateDescriptor();
				desc.setVolumeRef(id);
				desc.setPolicy(req.expansionPolicy);
				ReturnCode ret = (ReturnCode) client.call("setThinVolumeExpansionPolicy", desc);
				if (ret != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(ret);
				}
			}

			if (req.growthAlertThreshold != null) {
				ThinVolumeThresholdUpdateDescriptor desc = new ThinVolumeThresholdUpdateDescriptor();
				desc.setVolumeRef(id);
				desc.setThreshold(req.growthAlertThreshold);
				ReturnCode ret = (ReturnCode) client.call("setThinVolumeCapacityThreshold", desc);
				if (ret != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(ret);
				}
			}
			if (((req.expansionPolicy != null) && (!req.expansionPolicy.equals(ThinVolumeRepositoryExpansionPolicy.unknown)))
					|| (req.growthAlertThreshold != null)) {
				this.device.requestAndWaitForUpdate();
			}
		}

		if (req.name != null) {
			renameVolume(volume, req.name);
		}

		// When a flash cache exists the graph is refreshed even if membership did not change.
		if (req.flashCache != null) {
			FlashCacheManagementService flashCacheService = this.device.getFlashCacheService();
			Optional<FlashCacheEx> flashCacheOptional = flashCacheService.getFlashCache();

			if (flashCacheOptional.isPresent()) {
				if (req.flashCache && !volume.isFlashCached()) {
					flashCacheService.addVolume(flashCacheOptional.get(), volume);
				} else if (volume.isFlashCached() && !req.flashCache) {
					flashCacheService.removeVolume(volume);
				}
				this.device.requestAndWaitForUpdate();
			}
		}

		if (req.cacheSettings != null) {
			updateVolumeCacheSettings(volume, req.cacheSettings.build());
		}

		// Scan settings go to the thin volume's repository ref.
		if (req.scanSettings != null) {
			updateVolumeMediaScanSettings(volume, volume.getRepositoryRef(), req.scanSettings);
		}

		if (req.owningControllerId != null) {
			updateVolumeOwnership(volume, req.owningControllerId);
		}
	}

	/**
	 * Reinitializes a thin volume with the "only" action and checks the result before refreshing.
	 */
	public void initializeVolume(ThinVolumeEx volume) throws Exception {
		ThinVolumeReinitializeDescriptor desc = new ThinVolumeReinitializeDescriptor();
		desc.setThinVol(volume.getId());
		ThinVolumeReinitializeParams params = new ThinVolumeReinitializeParams();
		params.setInitAction(ThinVolumeReinitializeAction.only);
		desc.setInitParams(params);

		try (final FTClient client = getClient(volume)) {
			ReturnCode result = (ReturnCode) client.call("reinitializeThinVolume", desc);
			checkResult(result);

			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Expands a thin volume's virtual capacity. For automatic expansion it may then lower the
	 * provisioned quota. An unknown id throws invalidReference.
	 */
	public void expandThinVolumeVirtualCapacity(String thinVolumeId, long newCapacity) throws Exception {
		Optional<ThinVolumeEx> thinVolumeOptional = findById(getThinVolumes(), thinVolumeId);

		if (thinVolumeOptional.isPresent()) {
			ThinVolumeEx volume = thinVolumeOptional.get();

			try (final FTClient client = getClient(volume)) {
				ThinVolumeExpansionDescriptor desc = new ThinVolumeExpansionDescriptor();
				desc.setCapacity(newCapacity);
				desc.setVolumeRef(thinVolumeId);
				ReturnCode ret = (ReturnCode) client.call("expandThinVolumeVirtualCapacity", desc);
				if (ret != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(ret);
				}
				this.device.requestAndWaitForUpdate();

				if (ThinVolumeRepositoryExpansionPolicy.automatic.equals(volume.getExpansionPolicy())) {
					ThinVolumeCapacityQuotaUpdateDescriptor quotaDesc = new ThinVolumeCapacityQuotaUpdateDescriptor();
					// round the quota down to the repository granularity, but keep at least one unit
					long allocGranularity = getSystemDefaults().getDiskPoolDefaultAttributes().getReposGranularity();
					// Example with a 4 GiB granularity: 10 GiB gives 8 GiB, and 3 GiB gives the 4
					// GiB floor.
					long quota = Math.max(newCapacity - (newCapacity % allocGranularity), allocGranularity);
					quotaDesc.setQuota(quota);
					quotaDesc.setVolumeRef(thinVolumeId);
					// The quota is only ever lowered, compared with the value in the pre-expansion
					// snapshot, and never raised here.
					if (quota < volume.getProvisionedCapacityQuota()) {
						ReturnCode result = (ReturnCode) client.call("setThinVolumeProvisionedCapacityQuota", quotaDesc);
						if (result != ReturnCode.ok) {
							SanModelException.makeAndThrowSymbolException(result);
						}
						this.device.requestAndWaitForUpdate();
					}
				}
			}
		} else {
			throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null, thinVolumeId);
		}
	}

	/**
	 * Handles a thin volume expansion request. A new virtual size is sent first. A new repository
	 * size is applied according to the volume's expansion policy: automatic sets a quota, manual
	 * grows the concat repository. Any other policy ignores the repository size.
	 */
	public void expandThinVolume(String id, ThinVolumeExpansionRequest req) throws Exception {
		ThinVolumeEx v = null;
		for (ThinVolumeEx vol : (ThinVolumeEx[]) this.device.getGraph().getHighLevelVolBundle().getThinVolume()) {
			if (vol.getVolumeRef().equals(id)) {
				v = vol;
				break;
			}
		}

		if (v == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		VolumeGroupEx volumeGroup = getPool(v.getVolumeGroupRef());
		if (volumeGroup == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
					VolumeGroupEx.class.getSimpleName(), v.getVolumeGroupRef());
		}

		ThinVolumeRepositoryExpansionPolicy policy = v.getExpansionPolicy();
		try (final FTClient client = getClient(v)) {
			if (req.newVirtualSize != null) {
				ThinVolumeExpansionDescriptor desc = new ThinVolumeExpansionDescriptor();
				desc.setCapacity(Math.round(req.newVirtualSize * Math.pow(2, req.sizeUnit.getMultuple())));
				desc.setVolumeRef(id);
				ReturnCode ret = (ReturnCode) client.call("expandThinVolumeVirtualCapacity", desc);
				if (ret != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(ret);
				}

				this.device.requestAndWaitForUpdate();
			}

			if (req.newRepositorySize != null) {
				// pick the right descriptor based on expansion policy
				if (policy.equals(ThinVolumeRepositoryExpansionPolicy.automatic)) {
					// For automatic policy the requested size, rounded up to the pool's
					// granularity, becomes the new provisioned capacity quota.
					ThinVolumeCapacityQuotaUpdateDescriptor desc = new ThinVolumeCapacityQuotaUpdateDescriptor();
					long quota = calculateRepositoryCapacity(req.newRepositorySize, req.sizeUnit, volumeGroup);
					desc.setQuota(quota);
					desc.setVolumeRef(id);
					ReturnCode ret = (ReturnCode) client.call("setThinVolumeProvisionedCapacityQuota", desc);
					if (ret != ReturnCode.ok) {
						SanModelException.makeAndThrowSymbolException(ret);
					}
					this.device.requestAndWaitForUpdate();
				} else if (policy.equals(ThinVolumeRepositoryExpansionPolicy.manual)) {
					long currentCapacityBytes = v.getCurrentProvisionedCapacity();

					ConcatVolumeExpansionDescriptor desc = new ConcatVolumeExpansionDescriptor();
					desc.setConcatVol(v.getRepositoryRef());

					ConcatVolumeCandidate ccand = new ConcatVolumeCandidate();
					ccand.setCandType(ConcatVolumeCandidateType.expansion);

					ConcatVolumeDirectExpansionDescriptor expansionDescriptor = new ConcatVolumeDirectExpansionDescriptor();
					long adjustedCapacity = calculateRepositoryCapacity(req.newRepositorySize, req.sizeUnit, volumeGroup);

					long additionalCapacity = adjustedCapacity - currentCapacityBytes;
					expansionDescriptor.setAdditionalCapacity(additionalCapacity);
					ccand.setExpansionDescriptor(expansionDescriptor);

					desc.setExpandCandidate(ccand);
					ReturnCodeWithRef result = (ReturnCodeWithRef) client.call("expandConcatVolume", desc);
					if (result.getReturnCode() != ReturnCode.ok) {
						SanModelException.makeAndThrowSymbolException(result.getReturnCode());
					}
					this.device.requestAndWaitForUpdate();
				}
			}
		}
	}

	/**
	 * Deletes the given thin volume through its client and refreshes after the connection is
	 * closed.
	 */
	public void deleteThinVolume(ThinVolumeEx volume) throws Exception {
		try (final FTClient client = getClient(volume)) {
			ReturnCode ret = (ReturnCode) client.call("deleteVolume", volume.getId());
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
		}
		this.device.requestAndWaitForUpdate();
	}

	/**
	 * Same as the object overload after resolving the id; an unknown id throws invalidReference.
	 */
	public void deleteThinVolume(String volumeRef) throws Exception {
		Optional<ThinVolumeEx> thinVolumeOptional = findById(getThinVolumes(), volumeRef);

		if (!thinVolumeOptional.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null,
													  ThinVolume.class.getSimpleName(), volumeRef);
		}

		ThinVolumeEx volume = thinVolumeOptional.get();

		try (final FTClient client = getClient(volume)) {
			ReturnCode ret = (ReturnCode) client.call("deleteVolume", volume.getId());
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
		}
		this.device.requestAndWaitForUpdate();
	}

	/**
	 * Asks the controller how many drives can be removed from the disk pool. Unknown pools throw
	 * objectNotFound, and any code other than ok is raised before the count is read.
	 */
	public int getDiskPoolDriveReductionCount(String poolId) throws Exception{
		VolumeGroupEx group = getPool(poolId);

		if (group == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		if (!group.getRaidLevel().equals(RAIDLevel.raidDiskPool)) {
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedOnObjectType, null);
		}

		try (final FTClient client = getClient()) {
			DiskPoolReductionDriveCountReturn result = (DiskPoolReductionDriveCountReturn) client.call("getDiskPoolReductionDriveCount",
																									   group.getId());
			if (result.getReturnCode() != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result.getReturnCode());
			}
			return result.getCount();
		}
	}

	/**
	 * Starts removing the listed drives from a disk pool found by label, ref or world-wide name.
	 * The pool's own ref is sent, not the caller's id.
	 */
	public void startDiskPoolDriveReduction(String poolId, List<String> drives) throws Exception {
		VolumeGroupEx group = getPool(poolId);

		if (group == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		if (!group.getRaidLevel().equals(RAIDLevel.raidDiskPool)) {
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedOnObjectType, null);
		}

		DiskPoolReductionDescriptor desc = new DiskPoolReductionDescriptor();
		desc.setDriveRef(drives.toArray(new String[drives.size()]));
		desc.setVolumeGroupRef(group.getId());

		try (final FTClient client = getClient()) {
			ReturnCode code = (ReturnCode) client.call("startDiskPoolReduction", desc);
			if (code != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(code);
			}
		}

		this.device.requestAndWaitForUpdate();
	}

	/**
	 * Turns on security for a group after checking that its drives are FDE-capable. Drives are
	 * matched by comparing their current group ref with the given id exactly, and the id is also
	 * what is sent to the controller.
	 */
	public void secureStoragePool(String id) throws Exception {
		VolumeGroupEx group = getPool(id);

		if (group == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		final DriveEx[] drives = (DriveEx[]) this.device.getGraph().getDrive();
		for (DriveEx d : drives) {
			if ((d.getCurrentVolumeGroupRef().equals(id)) && (!d.isFdeCapable())) {
				SanModelException.mkAndThrowDevlibException(ExceptionTypes.notSecurityCapable, null, d.getWorldWideName());
			}
		}

		try (final FTClient client = getClient()) {
			ReturnCode code = (ReturnCode) client.call("secureVolumeGroup", id);
			if (code != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(code);
			}
		}

		this.device.requestAndWaitForUpdate();
	}

	/**
	 * Returns expansion candidates for a group, choosing the disk pool or volume group procedure
	 * by RAID level. A null candidate array gives an empty ArrayList. Otherwise the result is a
	 * fixed-size list view over the returned array.
	 */
	public List<VolumeGroupExpansionCandidate> getStoragePoolExpansionCandidates(String id) throws Exception {
		List<VolumeGroupExpansionCandidate> ret = null;

		VolumeGroupEx vg = getPool(id);

		if (vg == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		String procedure;
		if (vg.getRaidLevel().equals(RAIDLevel.raidDiskPool)) {
			procedure = "getDiskPoolExpansionCandidates";
		} else {
			procedure = "getVolumeGroupExpansionCandidates";
		}

		try (final FTClient client = this.device.getConPool().getFTClient()) {
			ExpansionCandidatesReturned result = (ExpansionCandidatesReturned) client.call(procedure, id);
			if (result.getReturnCode() != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result.getReturnCode());
			}

			if (result.getCandidates() != null) {
				ret = Arrays.asList(result.getCandidates());
			}
		}

		if (ret == null) {
			ret = new ArrayList<VolumeGroupExpansionCandidate>();
		}

		return ret;
	}

	/**
	 * Starts adding drives to a group or disk pool, picking descriptor and procedure by RAID
	 * level. A null or empty drive list sends nothing and skips the refresh.
	 */
	public void startVolumeGroupExpansion(String id, List<String> driveIds) throws Exception {
		VolumeGroupEx vg = getPool(id);

		if (vg == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		if ((driveIds == null) || (driveIds.size() <= 0)) {

		} else {

		try (final FTClient client = this.device.getConPool().getFTClient()) {

			String procedure;
			ReturnCode result;

			if (vg.getRaidLevel().equals(RAIDLevel.raidDiskPool)) {
				procedure = "startDiskPoolExpansion";
				DiskPoolExpansionDescriptor desc = new DiskPoolExpansionDescriptor();
				desc.setVolumeGroupRef(id);
				desc.setDriveRef(driveIds.toArray(new String[driveIds.size()]));

				result = (ReturnCode) client.call(procedure, desc);
			} else {
				procedure = "startVolumeGroupExpansion";
				VolumeGroupExpansionDescriptor desc = new VolumeGroupExpansionDescriptor();
				desc.setVolumeGroupRef(id);
				desc.setDriveRef(driveIds.toArray(new String[driveIds.size()]));

				result = (ReturnCode) client.call(procedure, desc);
			}

			if (result != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result);
			}
		}

		this.device.requestAndWaitForUpdate();
	}
	}

	/**
	 * Sets the warning or critical utilization threshold of a disk pool; the ref is sent without a
	 * local lookup.
	 */
	public void setDiskPoolThreshold(String ddpRef, DiskPoolThresholdType thresholdType, int thresholdValue) throws Exception {
		DiskPoolThresholdUpdateDescriptor desc = new DiskPoolThresholdUpdateDescriptor();
		desc.setThresholdType(thresholdType);
		desc.setNewThresholdValue(thresholdValue);
		desc.setVolumeGroupRef(ddpRef);

		try (final FTClient client = getClient()) {
			ReturnCode result = (ReturnCode) client.call("setDiskPoolThreshold", desc);
			if (result != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result);
			}
		}

		this.device.requestAndWaitForUpdate();
	}

	/**
	 * Starts a RAID level change on a group found by label, ref or world-wide name, sending the
	 * group's own ref.
	 */
	public void startDynamicRaidMigration(String vgRef, RaidMigrationRequest req) throws Exception {
		VolumeGroupEx target = getPool(vgRef);

		if (target == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}

		VolumeRAIDMigrationDescriptor desc = new VolumeRAIDMigrationDescriptor();
		desc.setNewRaidLevel(req.raidLevel);
		desc.setVolumeGroupRef(target.getVolumeGroupRef());

		try (final FTClient client = this.device.getConPool().getFTClient()) {
			ReturnCode result = (ReturnCode) client.call("startVolumeRAIDMigration", desc);
			if (result != ReturnCode.ok) {
				throw SanModelException.mkSymbolException(result);
			}

			this.device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Sets one of the disk pool's operation priorities, selected by priorityType; the ref is sent
	 * without a local lookup.
	 */
	public void setDiskPoolOperationPriority(String ddpRef, DiskPoolPriorityType priorityType, DiskPoolOperationPriority operationPriority) throws Exception {
		DiskPoolPriorityUpdateDescriptor desc = new DiskPoolPriorityUpdateDescriptor();
		desc.setNewPriorityValue(operationPriority);
		desc.setPriorityType(priorityType);
		desc.setVolumeGroupRef(ddpRef);
		try (final FTClient client = getClient()) {
			ReturnCode result = (ReturnCode) client.call("setDiskPoolPriority", desc);
			if (result != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result);
			}
		}

		this.device.requestAndWaitForUpdate();
	}

	/**
	 * Sets the number of drives a disk pool reserves for reconstruction; the ref is sent without a
	 * local lookup.
	 */
	public void setDiskPoolReservedDriveCount(String ddpRef, Integer driveCount) throws Exception {
		DiskPoolReservedDriveCountUpdateDescriptor desc = new DiskPoolReservedDriveCountUpdateDescriptor();
		desc.setNewDriveCount(driveCount);
		desc.setVolumeGroupRef(ddpRef);

		try (final FTClient client = getClient()) {
			ReturnCode result = (ReturnCode) client.call("setDiskPoolReservedDriveCount", desc);
			if (result != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result);
			}
		}

		this.device.requestAndWaitForUpdate();
	}

	/**
	 * Builds one progress entry per volume whose action is not none. Each entry costs a progress
	 * query, up to four with retries. Idle volumes are left out, so the result may be shorter than
	 * the input.
	 */
	public List<OperationProgress> getOperationProgress(List<VolumeEx> volumes) throws Exception {
		int count = volumes.size();
		List<OperationProgress> ret = new ArrayList<OperationProgress>(count);
		for (VolumeEx volume : volumes) {
			if (!VolumeAction.none.equals(volume.getAction())) {
				OperationProgress progress = new OperationProgress();
				progress.setCurrentAction(volume.getAction());
				VolumeActionProgress ap = getVolumeActionProgress(volume.getVolumeRef());
				progress.setProgressPercentage(ap.getPercentComplete());
				progress.setEstimatedTimeToCompletion(ap.getTimeToCompletion());
				progress.setVolumeRef(volume.getVolumeRef());
				ret.add(progress);
			}
		}

		return ret;
	}

	/**
	 * Sends reprovisionDrive for the listed drives, retrying while the controller answers
	 * invalidRequest. A null or empty list does nothing.
	 */
	public void reprovisionDrives(final List<String> drives) throws Exception {
		if ((drives != null) && (drives.size() > 0)) {
			final DriveRefList driveRefs = new DriveRefList();
			driveRefs.setDriveRef(drives.toArray(new String[drives.size()]));
			final AtomicInteger retryCounter = new AtomicInteger();

			// Fixed retry policy with 40 attempts, retrying whenever the call throws
			// SanModelException. Only invalidRequest is turned into that exception; other codes
			// leave the loop at once.
			ReturnCode returnCode = RetryBuilder.<ReturnCode>newRetryBuilder(RetryStrategies.fixedRetry(40, 3L))
					.withExceptionStrategy(ExceptionStrategies.retryException(SanModelException.class))
					.build().call(() -> {
						try (FTClient client = getClient()) {
							ReturnCode result = (ReturnCode) client.call("reprovisionDrive", driveRefs);
							if (result == ReturnCode.invalidRequest) {
								// The counter lives outside the lambda so the attempt number keeps
								// growing across retries for the log lines.
								int retryCount = retryCounter.incrementAndGet();
								// The full drive list is serialized only when debug logging is on;
								// otherwise only the code and attempt are logged.
								if (LOG.isDebugEnabled()) {
									String driveJson = ObjectMapperFactory.getObjectMapper().writeValueAsString(drives);
									LOG.debug("Drive reprovisioning failed with code {} on attempt {} for drives: {}.", result, retryCount, driveJson);
								} else {
									LOG.info("Drive reprovisioning failed with code {} on attempt {}.", result, retryCount);
								}
								SanModelException.makeAndThrowSymbolException(result);
							}
							return result;
						}
					});

			// checkResult raises any code other than success before the device is updated.
			updateDevice(checkResult(returnCode));
		}
	}

	/**
	 * Collects the standard volumes that back each member of the given concat volume, in member
	 * order. An unknown ref gives an empty list.
	 */
	public List<Volume> getRepositoryVolume(String concatMemberRef) {
		ObjectBundle bundle = this.device.getGraph();

		List<Volume> ret = new ArrayList<Volume>();
		for (ConcatVolumeMember m : bundle.getHighLevelVolBundle().getConcatVolMember()) {
			if (m.getConcatVolRef().equals(concatMemberRef)) {
				for (Volume vol : bundle.getVolume()) {
					if (vol.getVolumeRef().equals(m.getStorageVolumeRef())) {
						ret.add(vol);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * First concat volume with the given concat ref, or null.
	 */
	public ConcatRepositoryVolume getConcatVolume(String concatVolumeRef) {
		ConcatRepositoryVolume ret = null;
		for (ConcatRepositoryVolume v : (ConcatRepositoryVolume[]) this.device.getGraph().getHighLevelVolBundle().getConcatVolume()) {
			if (v.getConcatVolRef().equals(concatVolumeRef)) {
				ret = v;
				break;
			}
		}

		return ret;
	}

	/**
	 * Picks drives for a new group. Drives are filtered by the request and split into sets with
	 * the same media type, interface, raw capacity and spindle speed. The first set with at least
	 * driveCount drives and enough usable capacity is used, and its first driveCount drives are
	 * returned. The list is empty when there are too few drives or no set qualifies.
	 */
	public List<DriveEx> performDriveSelection(DriveSelectionRequest req) {
		List<DriveEx> result = new ArrayList<>(req.driveCount);
		List<DriveEx> drives = new ArrayList<>(Arrays.asList((DriveEx[]) this.device.getGraph().getDrive()));

		if (req.driveCount <= drives.size()) {
			List<DriveEx> filteredDrives = filterDrives(drives, req);
			Multimap<String, DriveEx> driveSets = createLikeDriveSets(filteredDrives);

			outerloop:
			for (String key : driveSets.keySet()) {
				Collection<DriveEx> driveSet = driveSets.get(key);

				if (driveSet.size() >= req.driveCount) {
					if (req.targetUsableCapacity != null) {
						// Usable capacity is the smallest usable drive capacity in the whole set
						// times the RAID usable drive count. Example: RAID 6 with 6 drives whose
						// smallest is 2 TB gives 4 × 2 TB = 8 TB. A set below the target is
						// skipped.
						long totalSizeInBytes = calculateUsableCapacity(driveSet, req.driveCount, req.raidLevel);
						long minimumCapacityInBytes = Math.round(Math.pow(2, req.sizeUnit.getMultuple()) * req.targetUsableCapacity);

						if (totalSizeInBytes < minimumCapacityInBytes) {
							continue outerloop;
						}
					}

					int max = req.driveCount;
					Iterator<DriveEx> driveIterator = driveSet.iterator();
					for (int count = 0; (driveIterator.hasNext()) && (count < max); ++count) {
						DriveEx drive = driveIterator.next();
						result.add(drive);
					}
					break outerloop;
				}
			}
		}
		return result;
	}

	/**
	 * Minimum drive counts per RAID level. Disk pools use the array's default minimum, or 10 when
	 * that is 0. RAID 5 and 3 need 3, RAID 6 needs 5, RAID 1 needs an even count of at least 2.
	 * RAID 0 and anything else need 1.
	 */
	public boolean isDriveCountSufficient(RAIDLevel lvl, int driveCount) throws Exception {
		boolean ret;

		switch (lvl) {
			case raidDiskPool:
				SystemAttributeDefaults defaults = getSystemDefaults();
				int minimumDriveCount = defaults.getDiskPoolDefaultAttributes().getMinimumDriveCount();
				if (minimumDriveCount == 0) {
					minimumDriveCount = 10;
				}
				ret = driveCount >= minimumDriveCount;
				break;
			case raid5:
			case raid3:
				ret = driveCount >= 3;
				break;
			case raid6:
				ret = driveCount >= 5;
				break;
			case raid1:
				ret = (driveCount >= 2) && (driveCount % 2 == 0);
				break;
			case raid0:
			default:
				ret = driveCount >= 1;
				break;
		}

		return ret;
	}

	/**
	 * Drives left for data after parity, mirroring or pool reservation. Example: 8 drives give 7
	 * for RAID 5, 6 for RAID 6, 4 for RAID 1. A 24-drive disk pool gives 22.
	 */
	private int getUsableDriveCount(RAIDLevel lvl, int driveCount) {
		int ret;

		switch (lvl) {
			case raidDiskPool:
				ret = driveCount - getDefaultReconstructionReservedDriveCount(driveCount);
				break;
			case raid5:
			case raid3:
				ret = driveCount - 1;
				break;
			case raid6:
				ret = driveCount - 2;
				break;
			case raid1:
				ret = driveCount / 2;
				break;
			case raid0:
			default:
				ret = driveCount;
				break;
		}

		return ret;
	}

	/**
	 * Stepwise reserved count by pool size: 0 below 11 drives, 1 at 11, 2 from 12 to 31, 3 up to
	 * 63, 4 up to 127, 6 up to 191, 7 up to 255, 8 from 256.
	 */
	private int getDefaultReconstructionReservedDriveCount(int driveCount) {
		int reservedDriveCount;

		if (driveCount < 11) {
			reservedDriveCount = 0;
		}  else if (driveCount < 12) {
			reservedDriveCount = 1;
		} else if (driveCount < 32) {
			reservedDriveCount = 2;
		} else if (driveCount < 64) {
			reservedDriveCount = 3;
		} else if (driveCount < 128) {
			reservedDriveCount = 4;
		} else if (driveCount < 192) {
			reservedDriveCount = 6;
		} else if (driveCount < 256) {
			reservedDriveCount = 7;
		} else {
			reservedDriveCount = 8;
		}

		return reservedDriveCount;
	}

	/**
	 * driveCount only sets the RAID usable count; the lowest capacity is taken over every drive in
	 * the collection. An empty collection leaves Long.MAX_VALUE, and the multiplication then
	 * overflows.
	 */
	private long calculateUsableCapacity(Collection<? extends Drive> drives, int driveCount, RAIDLevel lvl) {
		int usableDriveCount = getUsableDriveCount(lvl, driveCount);
		long lowestCapacity = Long.MAX_VALUE;;

		for (Drive drive : drives) {
			long driveUsableCapacity = drive.getUsableCapacity();
			if (driveUsableCapacity < lowestCapacity) {
				lowestCapacity = driveUsableCapacity;
			}
		}

		return lowestCapacity * usableDriveCount;
	}

	/**
	 * Groups drives under a key of the form mediaType_driveType_rawCapacity_spindleSpeed, so only
	 * identical kinds share a set.
	 */
	private Multimap<String, DriveEx> createLikeDriveSets(List<DriveEx> drives) {
		Multimap<String, DriveEx> multimap = ArrayListMultimap.create(1, drives.size());
		for (DriveEx drive : drives) {
			String key = drive.getDriveMediaType().name() + '_'
					   + drive.getInterfaceType().getDriveType().name() + '_'
					   + drive.getRawCapacity() + '_'
					   + drive.getSpindleSpeed();
			multimap.put(key, drive);
		}
		return multimap;
	}

	/**
	 * Removes from the given list, in place, every drive that is below the minimum capacity or not
	 * available. It also removes drives that fail the FDE, media type, interface or protection
	 * information filters, or that are unhealthy or flagged. When spindle speeds are listed,
	 * drives at other speeds are removed. The same list is returned; performDriveSelection passes
	 * a fresh copy of the graph's drives.
	 */
	private List<DriveEx> filterDrives(List<DriveEx> drives, DriveSelectionRequest req) {
		Set<Integer> spindleSpeeds = req.selectedSpindleSpeeds;
		long minCapacity = req.sizeUnit.toBytes(req.driveCapacityMin);

		Iterator<DriveEx> iterator = drives.iterator();
		while (iterator.hasNext()) {
			DriveEx drive = iterator.next();
			long capacity = drive.getRawCapacity();

			if (capacity < minCapacity) {
				iterator.remove();
				continue;
			}

			if (!drive.isAvailable()) {
				iterator.remove();
				continue;
			} else if ((req.fdeCapableOnly && !drive.isFdeCapable())
					|| ((req.driveType != null) && !req.driveType.equals(drive.getDriveMediaType()))
					|| ((req.interfaceType != null) && !req.interfaceType.equals(drive.getInterfaceType().getDriveType()))
					|| (req.protectionInformationCapable && !drive.getProtectionInformationCapabilities().isProtectionInformationCapable())) {
				iterator.remove();
				continue;
			}

			// Any of these states excludes a drive, whether or not it is otherwise available.
			if ((!drive.getStatus().equals(DriveStatus.optimal)) || drive.isFdeLocked() || drive.isRemoved() || drive.isUncertified()
					|| drive.isPfa() || drive.isOffline() || drive.isHasDegradedChannel() || drive.isInvalidDriveData()
					|| drive.isNonRedundantAccess()) {
				iterator.remove();
				continue;
			}

			// A null or empty speed set means no speed filter.
			if (spindleSpeeds != null && !spindleSpeeds.isEmpty()) {
				if (!spindleSpeeds.contains(drive.getSpindleSpeed())) {
					iterator.remove();
				}
			}
		}

		return drives;
	}

	/**
	 * Finds the group of a standard or thin volume by scanning the graph for its ref, keeping the
	 * last match, and resolves it with getPool. Any other object type, or no match, gives null; so
	 * does a null argument.
	 */
	public VolumeGroupEx getVolumeGroup(MappableObject volume) {
		String volumeGroupRef = null;

		if (volume != null) {
			if (ObjectType.volume.equals(volume.getObjectType())) {
				for (Volume v : this.device.getGraph().getVolume()) {
					if (v.getVolumeRef().equals(volume.getId())) {
						volumeGroupRef = v.getVolumeGroupRef();
					}
				}
			} else if (ObjectType.thinVolume.equals(volume.getObjectType())) {
				for (ThinVolumeEx v : (ThinVolumeEx[]) this.device.getGraph().getHighLevelVolBundle().getThinVolume()) {
					if (v.getVolumeRef().equals(volume.getId())) {
						volumeGroupRef = v.getVolumeGroupRef();
					}
				}
			}

			return getPool(volumeGroupRef);
		}

		return null;
	}

	/**
	 * Finds one concat candidate per request while sharing capacity between them. Each chosen
	 * candidate is added to the exclusions before the next request is scored, so later requests do
	 * not reuse capacity already promised. A request with no candidate gets the selector's
	 * placeholder response. A non-null exclusions list from the caller is the list that receives
	 * these additions.
	 */
	public List<CVCandidateResponse> getConcatVolumeCandidates(CVCandidateMultipleSelectionRequest request) throws Exception {
		List<CVCandidateResponse> results = new ArrayList<>();
		List<ConcatVolumeCandidate> exclusions =
				request.getExclusions() != null ? request.getExclusions() : new ArrayList<>(request.getCandidateRequests().size());

		// The controller is queried once, and every selector starts from this same candidate list.
		List<VolumeCandidate> volumeCandidates = getVolumeCandidates();
		for (ConcatVolumeCandidateRequest req : request.getCandidateRequests()) {
			ConcatVolumeCandidateSelector selector =
					new ConcatVolumeCandidateSelector(req, volumeCandidates, exclusions, request.isUseFreeRepositoryVolumes());
			Optional<CVCandidateResponse> cand = selector.getBestCandidate();
			if (cand.isPresent()) {
				CVCandidateResponse resp = cand.get();
				exclusions.add(resp.getCandidate());
			}
			CVCandidateResponse result = cand.or(selector);
			results.add(result);
		}

		return results;
	}

	/**
	 * Unpacks a single-selection request into the list overload.
	 */
	public List<CVCandidateResponse> getConcatVolumeCandidates(CVCandidateSelectionRequest request) throws Exception {
		return getConcatVolumeCandidates(request.getCandidateRequest(), request.getExclusions(), request.isUseFreeRepositoryVolumes());
	}

	/**
	 * No exclusions and free repository volumes allowed.
	 */
	public List<CVCandidateResponse> getConcatVolumeCandidates(ConcatVolumeCandidateRequest request) throws Exception {
		return getConcatVolumeCandidates(request, null, true);
	}

	/**
	 * Returns every candidate for one request, best first. A null exclusions list is replaced by
	 * an empty one.
	 */
	public List<CVCandidateResponse> getConcatVolumeCandidates(ConcatVolumeCandidateRequest request,
			List<ConcatVolumeCandidate> exclusions, boolean useFreeRepositoryVolumes) throws Exception {
		if (exclusions == null) {
			exclusions = Collections.<ConcatVolumeCandidate>emptyList();
		}

		ConcatVolumeCandidateSelector selector = new ConcatVolumeCandidateSelector(request, getVolumeCandidates(), exclusions, useFreeRepositoryVolumes);
		return selector.getCandidates();
	}

	/**
	 * Maps a free extent ref to its pool through the graph; an unknown extent or group gives null.
	 */
	private VolumeGroupEx getPoolFromFreeExtent(String freeExtentRef) {
		for (FreeExtent extent : this.device.getGraph().getFreeExtent()) {
			if (extent.getFreeExtentRef().equals(freeExtentRef)) {
				return getPool(extent.getVolumeGroupRef());
			}
		}

		return null;
	}

	/**
	 * Turns a new-volume concat candidate into an existing-volume candidate by creating the member
	 * volume now. It uses the base volume's preferred controller and segment size. Type 1
	 * protection is used only when both the candidate and the base volume support it. The new
	 * volume is referenced by label. For any candidate type the new-volume part is cleared at the
	 * end.
	 */
	public void convertNewConcatVolumeToExisting(UserVolume baseVolume, ConcatVolumeCandidate candidate) throws Exception {
		if (ConcatVolumeCandidateType.newVol.equals(candidate.getCandType())) {
			VolumeGroupEx vg = getPoolFromFreeExtent(candidate.getNewVolCandidate().getMemberCandidate().getFreeExtentRef());

			if (vg == null) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
						VolumeGroupEx.class.getSimpleName(), baseVolume.getVolumeGroupRef());
			}

			Set<String> existingNames = getUniqueNames(getVolumes());

			candidate.setCandType(ConcatVolumeCandidateType.existingVols);
			ConcatVolumeNewVolumeCandidate newVolumeCandidate = candidate.getNewVolCandidate();
			String label;

			// The proposed label is kept unless a standard volume already has that name, in which
			// case a generated repository name is used.
			if (newVolumeCandidate.getMemberVolumeLabel() != null) {
				String proposedLabel = newVolumeCandidate.getMemberVolumeLabel();
				boolean exists = existingNames.contains(proposedLabel);
				if (exists) {
					 label = CommonFunctions.getNewRepositoryName(this.device.getGraph());
				} else {
					label = proposedLabel;
				}
			} else {
				label = CommonFunctions.getNewRepositoryName(this.device.getGraph());
			}

			long capacity = newVolumeCandidate.getMemberCapacity();
			String owningControllerRef = baseVolume.getPreferredControllerId();
			int segmentSize = baseVolume.getSegmentSize();
			ProtectionType protectionType = ProtectionType.type0Protection;
			if ((newVolumeCandidate.getMemberCandidate().getProtectionInformationCapabilities().isProtectionInformationCapable())
					&& (ProtectionType.type1Protection.equals(baseVolume.getProtectionType()))) {
				protectionType = ProtectionType.type1Protection;
			}

			addVolume(label, capacity, owningControllerRef, segmentSize, protectionType, newVolumeCandidate.getMemberCandidate());

			// The member is referenced by label because its ref is not read back after creation.
			ConcatVolumeExistingVolumeCandidate existingCandidate = new ConcatVolumeExistingVolumeCandidate();
			existingCandidate.setMemberLabel(new String[]{label});
			existingCandidate.setRefType(ConcatVolumeMemberRefType.label);
			existingCandidate.setMemberVolumeRef(new String[]{});
			candidate.setExistVolCandidate(existingCandidate);
		}
		candidate.setNewVolCandidate(null);
	}

	/**
	 * Converts several new-volume candidates in map order, creating each member volume in turn.
	 * Names created earlier are added to the name set so later labels do not repeat them. When a
	 * non-pool candidate's extent changes after creation, other pending candidates on the same
	 * extent or group are moved to a replacement candidate. Each entry ends with its new-volume
	 * part cleared.
	 */
	public void convertNewConcatVolumesToExisting(Map<UserVolume, ConcatVolumeCandidate> candidateMap) throws Exception {
		List<VolumeEx> volumes = getVolumes();
		Set<String> existingNames = Sets.newHashSetWithExpectedSize(volumes.size() + candidateMap.size());
		for (VolumeEx v : volumes) {
			existingNames.add(v.getName());
		}

		for (Map.Entry<UserVolume, ConcatVolumeCandidate> entry : candidateMap.entrySet()) {
			UserVolume baseVolume = entry.getKey();
			ConcatVolumeCandidate candidate = entry.getValue();

			if (ConcatVolumeCandidateType.newVol.equals(candidate.getCandType())) {
				VolumeGroupEx vg = getPoolFromFreeExtent(candidate.getNewVolCandidate().getMemberCandidate().getFreeExtentRef());

				if (vg == null) {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
							VolumeGroupEx.class.getSimpleName(), baseVolume.getVolumeGroupRef());
				}

				// Free extent refs are recorded before the volume is created so that extents
				// appearing afterwards can be recognized as new.
				FreeExtent[] extents = this.device.getGraph().getFreeExtent();
				Set<String> freeExtents = Sets.newHashSetWithExpectedSize(extents.length);
				for (FreeExtent freeExtent : extents) {
					freeExtents.add(freeExtent.getFreeExtentRef());
				}

				candidate.setCandType(ConcatVolumeCandidateType.existingVols);
				ConcatVolumeNewVolumeCandidate newVolumeCandidate = candidate.getNewVolCandidate();
				String originalVolumeGroupLabel = newVolumeCandidate.getMemberVolumeGroupLabel();
				VolumeCandidate originalCandidate = newVolumeCandidate.getMemberCandidate();
				String originalFreeExtentRef = originalCandidate.getFreeExtentRef();
				String label;

				if (newVolumeCandidate.getMemberVolumeLabel() != null) {
					String proposedLabel = newVolumeCandidate.getMemberVolumeLabel();
					boolean exists = existingNames.contains(proposedLabel);
					if (exists) {
						label = CommonFunctions.getNewRepositoryName(this.device.getGraph(), existingNames, null);
					} else {
						label = proposedLabel;
					}
				} else {
					label = CommonFunctions.getNewRepositoryName(this.device.getGraph(), existingNames, null);
				}

				// Each label is reserved at once, so two entries proposing the same name get
				// different labels.
				existingNames.add(label);

				long capacity = newVolumeCandidate.getMemberCapacity();
				// Owners are spread with the round-robin controller choice rather than the base
				// volume's preferred controller.
				String owningControllerRef = getNextControllerRefForBalancedOps();
				int segmentSize = baseVolume.getSegmentSize();
				ProtectionType protectionType = ProtectionType.type0Protection;
				if ((newVolumeCandidate.getMemberCandidate().getProtectionInformationCapabilities().isProtectionInformationCapable())
						&& (ProtectionType.type1Protection.equals(baseVolume.getProtectionType()))) {
					protectionType = ProtectionType.type1Protection;
				}

				addVolume(label, capacity, owningControllerRef, segmentSize, protectionType, newVolumeCandidate.getMemberCandidate());

				ConcatVolumeExistingVolumeCandidate existingCandidate = new ConcatVolumeExistingVolumeCandidate();
				existingCandidate.setMemberLabel(new String[]{label});
				existingCandidate.setRefType(ConcatVolumeMemberRefType.label);
				existingCandidate.setMemberVolumeRef(new String[]{});
				candidate.setExistVolCandidate(existingCandidate);

				// Disk pool candidates are not repointed; only traditional group candidates go
				// through the replacement search.
				if (!RAIDLevel.raidDiskPool.equals(originalCandidate.getRaidLevel())) {
					FreeExtent newExtent = null;
					// A new extent is one missing from the snapshot whose RAID level equals the
					// original candidate's; the first such extent is used.
					for (FreeExtent extent : this.device.getGraph().getFreeExtent()) {
						if (freeExtents.contains(extent.getFreeExtentRef())) {
							continue;
						} else if (extent.getRaidLevel().equals(originalCandidate.getRaidLevel())) {
							newExtent = extent;
							break;
						}
					}

					// Candidates are looked up again in the same pool. If a new extent exists,
					// only the candidate on it qualifies. Otherwise the pool's first candidate is
					// used.
					List<VolumeCandidate> candidates = getVolumeCandidates(vg);
					VolumeCandidate matchingCandidate = null;
					if (!candidates.isEmpty()) {
						if (newExtent != null) {
							for (VolumeCandidate updatedCandidate : candidates) {
								if (newExtent.getFreeExtentRef().equals(updatedCandidate.getFreeExtentRef())) {
									matchingCandidate = updatedCandidate;
									break;
								}
							}
						} else {
							LOG.debug("Previously used freeExtentRef is exhausted, using a new freeExtentRef from the same volume group named: {}", vg.getLabel());
							matchingCandidate = candidates.get(0);
						}
					}

					// As a last resort, any traditional group candidate with the same protection
					// type and security type is taken. If there is none, or no candidates at all,
					// cannotCreateNewRepository is thrown.
					if (matchingCandidate == null) {
						LOG.debug("A valid candidate in the same volume group could not be found, using a candidate from a new volume group.");
						List<VolumeCandidate> allCandidates = getVolumeCandidates(true);

						if (allCandidates.isEmpty()) {
							throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.cannotCreateNewRepository,
									new Exception("No free extents available, unable to create remaining volumes."));
						} else {
							for (VolumeCandidate newCandidate : allCandidates) {
								if (newCandidate.getProtectionInformationCapabilities().getProtectionType().equals(originalCandidate.getProtectionInformationCapabilities().getProtectionType())
										&& (newCandidate.getSecurityType().equals(originalCandidate.getSecurityType()))) {
									matchingCandidate = newCandidate;
									break;
								}
							}
							if (matchingCandidate == null) {
								throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.cannotCreateNewRepository,
										new Exception("No volume groups available with a valid volume candidate, unable to create remaining volumes."));
							}
						}
					}

					// Other pending candidates still on the original extent ref, or in the
					// original group by label, are switched to the replacement. Their capacity and
					// labels are left as they were.
					for (ConcatVolumeCandidate otherCandidate : candidateMap.values()) {
						if (!otherCandidate.equals(candidate)) {
							if (otherCandidate.getNewVolCandidate() != null) {
								if ((otherCandidate.getNewVolCandidate().getMemberCandidate().getFreeExtentRef().equals(originalFreeExtentRef))
										|| (otherCandidate.getNewVolCandidate().getMemberVolumeGroupLabel().equals(originalVolumeGroupLabel))) {
									otherCandidate.getNewVolCandidate().setMemberCandidate(matchingCandidate);
								}
							}
						}
					}
				}
			}
			candidate.setNewVolCandidate(null);
		}
	}

	/**
	 * Orders free extents by ascending raw capacity, so the first fitting extent is also the
	 * smallest.
	 */
	private static enum FreeExtentComparators implements Comparator<FreeExtent> {
		lowestCapacityFirst {
			@Override
			public int compare(FreeExtent o1, FreeExtent o2) {
				return Ordering.natural().compare(o1.getRawCapacity(), o2.getRawCapacity());
			}
		};
	}

	/**
	 * Orders concat candidate responses for the final result. Flags are compared in this order:
	 * capacity match, same pool, drive type match, RAID level match, not disk pool, security
	 * match, data assurance match. Ties are broken by capacity.
	 */
	private static class CVCandidateOrdering implements Comparator<CVCandidateResponse>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(CVCandidateResponse o1, CVCandidateResponse o2) {
			int value = ComparisonChain.start()
					.compareTrueFirst(o1.isCapacityMatch(), o2.isCapacityMatch())
					.compareTrueFirst(o1.isSamePool(), o2.isSamePool())
					.compareTrueFirst(o1.isDriveTypeMatch(), o2.isDriveTypeMatch())
					.compareTrueFirst(o1.isRaidLevelMatch(), o2.isRaidLevelMatch())
					.compareFalseFirst(o1.isDiskPool(), o2.isDiskPool())
					.compareTrueFirst(o1.isSecurityMatch(), o2.isSecurityMatch())
					.compareTrueFirst(o1.isDaMatch(), o2.isDaMatch())
					.result();

			if (value != 0) {
				return value;
			}

			// When all flags tie, both sides agree on capacity match. Matching candidates then
			// sort by ascending capacity, so the smallest sufficient one comes first. Non-matching
			// candidates sort by descending capacity, largest first. Example: matches of 20 and 30
			// GB give 20 first; misses of 5 and 8 GB give 8 first.
			if (o1.isCapacityMatch()) {
				value = Ordering.natural().compare(o1.getCapacity(), o2.getCapacity());
			} else {
				value = Ordering.natural().reverse().compare(o1.getCapacity(), o2.getCapacity());
			}

			return value;
		}
	};

	private static final Comparator<CVCandidateResponse> concatVolumeCandidateOrdering = new CVCandidateOrdering();

	/**
	 * Picks the best new-volume response within one pool. Capacity matches come first. Among
	 * matches, a smaller raw size of the underlying free-extent candidate wins, which keeps large
	 * extents for later. Among non-matches, larger offered capacity wins.
	 */
	private static final Comparator<CVCandidateResponse> bestFreeExtentOrdering = new Comparator<CVCandidateResponse>() {
		// Raw size of the member candidate behind a new-volume response, or 0 when the response is
		// not of that type or any link in the chain is null.
		private long getRawCapacity(CVCandidateResponse response) {
			long value = 0;
			if ((response != null) && (ConcatVolumeCandidateType.newVol.equals(response.getCandidateType())) && (response.getCandidate() != null)) {
				ConcatVolumeCandidate candidate = response.getCandidate();
				if (candidate.getNewVolCandidate() != null) {
					ConcatVolumeNewVolumeCandidate newVolumeCandidate = candidate.getNewVolCandidate();
					if (newVolumeCandidate.getMemberCandidate() != null) {
						VolumeCandidate rawVolumeCandidate = newVolumeCandidate.getMemberCandidate();
						value = rawVolumeCandidate.getRawSize();
					}
				}
			}

			return value;
		}

		@Override
		public int compare(CVCandidateResponse o1, CVCandidateResponse o2) {
			ComparisonChain chain = ComparisonChain.start().compareTrueFirst(o1.isCapacityMatch(), o2.isCapacityMatch());
			if (o1.isCapacityMatch()) {
				chain = chain.compare(getRawCapacity(o1), getRawCapacity(o2));
			} else {
				chain = chain.compare(o1.getCapacity(), o2.getCapacity(), Ordering.natural().reverse());
			}
			return chain.result();
		}
	};

	/**
	 * Scores repository candidates for one concat request. It considers free extents offered by
	 * the controller and, optionally, existing free repository volumes. Capacity already claimed
	 * through exclusions is removed first. As a Supplier it gives the placeholder used when
	 * nothing qualifies.
	 */
	private class ConcatVolumeCandidateSelector implements Supplier<CVCandidateResponse> {
		private ConcatVolumeCandidateRequest request;
		private boolean useFreeRepositoryVolumes;

		/**
		 * Candidates keyed by free extent ref. Exclusions reduce their free capacity, and a
		 * candidate reaching zero is dropped.
		 */
		private Map<String, VolumeCandidateEx> masterCandidates;
		private List<ConcatVolumeCandidate> exclusions;
		/**
		 * Free repository volumes by id when they may be reused; otherwise an immutable empty map.
		 */
		private Map<String, VolumeEx> freeExisting;
		private ConcatVolumeType type;

		/**
		 * Divisor for the rollback overhead: one extra byte per 5000 bytes of base volume, rounded
		 * up.
		 */
		private static final int REPO_ROLLBACK_OVERHEAD = 5000;

		public ConcatVolumeCandidateSelector(ConcatVolumeCandidateRequest request, List<VolumeCandidate> volumeCandidates,
				List<ConcatVolumeCandidate> exclusions, boolean useFreeRepositoryVolumes) throws Exception {
			this.request = request;
			this.type = request.getConcatVolumeType();
			this.useFreeRepositoryVolumes = useFreeRepositoryVolumes;
			this.exclusions = exclusions;
			// Each controller candidate is wrapped with VolumeCandidateEx.copyOf before exclusions
			// are applied. A later candidate with the same extent ref replaces an earlier one in
			// the map.
			this.masterCandidates = new HashMap<>(volumeCandidates.size());
			for (VolumeCandidate candidate : volumeCandidates) {
				VolumeCandidateEx copy = VolumeCandidateEx.copyOf(candidate);
				this.masterCandidates.put(copy.getFreeExtentRef(), copy);
			}
			if (useFreeRepositoryVolumes) {
				this.freeExisting = new HashMap<>();
				for (VolumeEx v : getVolumes()) {
					if (v.getVolumeUse().equals(VolumeUse.freeRepositoryVolume)) {
						this.freeExisting.put(v.getId(), v);
					}
				}
			} else {
				this.freeExisting = Collections.emptyMap();
			}
			processExclusions();
		}

		/**
		 * Applies prior picks. A new-volume exclusion subtracts its capacity from the candidate on
		 * its extent and drops that candidate at zero or below. An existing-volume exclusion
		 * removes the referenced volumes from the free repository map when reuse is enabled.
		 */
		private void processExclusions() {
			if ((exclusions != null) && (!exclusions.isEmpty())) {
				for (ConcatVolumeCandidate exclusion : exclusions) {
					if (ConcatVolumeCandidateType.newVol.equals(exclusion.getCandType())) {
						VolumeCandidateEx master = this.masterCandidates.get(exclusion.getNewVolCandidate().getMemberCandidate().getFreeExtentRef());
						if (master != null) {
							master.subtract(exclusion);
							if (master.getFreeCapacity() <= 0) {
								this.masterCandidates.remove(master.getFreeExtentRef());
							}
						}
					} else if (ConcatVolumeCandidateType.existingVols.equals(exclusion.getCandType())) {
						if (useFreeRepositoryVolumes) {
							for (String volumeRef : exclusion.getExistVolCandidate().getMemberVolumeRef()) {
								this.freeExisting.remove(volumeRef);
							}
						}
					}
				}
			}
	}

		/**
		 * Best candidate by the full ordering, or absent when there are none.
		 */
		public Optional<CVCandidateResponse> getBestCandidate() throws Exception {
			CVCandidateResponse ret = null;
			List<CVCandidateResponse> candidates = getCandidates();
			if (!candidates.isEmpty()) {
				ret = candidates.get(0);
			}

			return Optional.fromNullable(ret);
		}

		/**
		 * Fills the match flags used for ranking, comparing the candidate's pool with the base
		 * volume's pool. A response is marked as a QoS match when it is in the same pool. It is
		 * also a match when the base volume is on a disk pool and both data assurance and security
		 * match. Otherwise every one of data assurance, security, drive type and RAID level must
		 * match.
		 */
		private void setQosAttributes(CVCandidateResponse resp, VolumeGroupEx candidatePool, UserVolume volume, VolumeGroupEx vg, Optional<VolumeEx> optionalExistingCandidate) {
			resp.setSamePool(Objects.equals(candidatePool.getId(), vg.getId()));
			resp.setSecurityMatch(Objects.equals(candidatePool.getSecurityType(), vg.getSecurityType()));
			if (optionalExistingCandidate.isPresent()) {
				VolumeEx existing = optionalExistingCandidate.get();
				resp.setDaMatch(volume.getProtectionType().equals(existing.getProtectionType()));
			} else {
				// For a new volume, data assurance matches when the base is unprotected or both
				// pools can carry protection information. For an existing volume, the protection
				// types must be equal.
				resp.setDaMatch(ProtectionType.type0Protection.equals(volume.getProtectionType()) ||
								((vg.getProtectionInformationCapabilities().isProtectionInformationCapable())
										&& (candidatePool.getProtectionInformationCapabilities().isProtectionInformationCapable())));
			}

			// A disk pool candidate always counts as a RAID level match.
			resp.setRaidLevelMatch(VolumeGroupType.diskPool.equals(candidatePool.getVolumeGroupData().getType())
								   || candidatePool.getRaidLevel().equals(vg.getRaidLevel()));

			resp.setDriveTypeMatch(candidatePool.getDriveMediaType().equals(vg.getDriveMediaType())
					&& candidatePool.getDrivePhysicalType().equals(vg.getDrivePhysicalType()));
			resp.setVolumeGroupId(candidatePool.getId());
			resp.setBaseMappableObjectId(volume.getId());
			resp.setDiskPool(VolumeGroupType.diskPool.equals(candidatePool.getVolumeGroupData().getType()));

			boolean qosMatch = false;
			if (resp.isSamePool()) {
				qosMatch = true;
			} else if (volume.isDiskPool() && resp.isDaMatch() && resp.isSecurityMatch()) {
				qosMatch = true;
			} else if (resp.isDaMatch() && resp.isSecurityMatch() && resp.isDriveTypeMatch() && resp.isRaidLevelMatch()) {
				qosMatch = true;
			}

			resp.setQosMatch(qosMatch);
		}

		/**
		 * Smallest repository the array will accept for this base volume, target pool and concat
		 * type. It is a per-type base minimum plus rollback overhead. Disk pool targets get a
		 * floor of one granule, and the total is rounded up to the disk pool granule when either
		 * side is a disk pool. The result is then rounded up to the concat alignment and the base
		 * block size.
		 */
		private long calculateMinimumCapacity(UserVolume baseVolume, VolumeGroupEx targetPool, ConcatVolumeType type) throws Exception {
			SystemAttributeDefaults defaults = getSystemDefaults();

			// Example: a base of 1,099,511,627,776 bytes divided by 5000 is 219,902,325.56, so the
			// overhead is 219,902,326 bytes.
			long rollbackOverhead = (long) Math.ceil(baseVolume.getTotalSizeInBytes() / (double) REPO_ROLLBACK_OVERHEAD);

			long baseMinimumCapacity;
			switch (type) {
			case asyncMirror:
				baseMinimumCapacity = defaults.getArvmDefaultAttributes().getMinimumRepositoryCapacityInBytes();
				break;
			case snapshot:
				baseMinimumCapacity = defaults.getPitGroupsDefaultAttributes().getMinimumRepositoryCapacityInBytes();
				break;
			case thinVolume:
				baseMinimumCapacity = defaults.getThinVolDefaultAttributes().getMinProvisionedCapacity();
				break;
			default:
				// Concat types other than the three listed start from a base minimum of 0.
				baseMinimumCapacity = 0;
			}

			long minimumRepositoryCapacity;

			if (RAIDLevel.raidDiskPool.equals(targetPool.getRaidLevel())) {
				minimumRepositoryCapacity = Math.max(baseMinimumCapacity + rollbackOverhead,
						defaults.getDiskPoolDefaultAttributes().getReposGranularity());
			} else {
				minimumRepositoryCapacity = baseMinimumCapacity + rollbackOverhead;
			}

			if (baseVolume.isDiskPool() || RAIDLevel.raidDiskPool.equals(targetPool.getRaidLevel())) {
				long offset = minimumRepositoryCapacity % defaults.getDiskPoolDefaultAttributes().getReposGranularity();
				if (offset > 0) {
					minimumRepositoryCapacity += defaults.getDiskPoolDefaultAttributes().getReposGranularity() - offset;
				}
			}

			long concatVolumeUsableOffset = defaults.getConcatDefaultAttributes().getConcatVolumeMemberCapacityAlignmentSizeInBytes();
			long concatVolumeOffset = minimumRepositoryCapacity % concatVolumeUsableOffset;
			if (concatVolumeOffset > 0) {
				minimumRepositoryCapacity += concatVolumeUsableOffset - concatVolumeOffset;
			}

			long excessBytes = minimumRepositoryCapacity % baseVolume.getBlkSize();
			if (excessBytes > 0) {
				minimumRepositoryCapacity += baseVolume.getBlkSize() - excessBytes;
			}

			return minimumRepositoryCapacity;
		}

		/**
		 * Rounds a requested capacity up to the disk pool granule (only for disk pool targets),
		 * then to the concat alignment, then to the base block size. Example with an alignment of
		 * 4096 and block size 512: 10,000 becomes 12,288, already a multiple of 512.
		 */
		private long adjustCapacity(long requestedCapacity, UserVolume baseVolume, VolumeGroupEx targetPool) throws Exception {
			long repositoryCapacity = requestedCapacity;

			SystemAttributeDefaults defaults = getSystemDefaults();

			if (RAIDLevel.raidDiskPool.equals(targetPool.getRaidLevel())) {
				long difference = repositoryCapacity % defaults.getDiskPoolDefaultAttributes().getReposGranularity();
				if (difference > 0) {
					repositoryCapacity += defaults.getDiskPoolDefaultAttributes().getReposGranularity() - difference;
				}
			}

			long concatVolumeUsableOffset = defaults.getConcatDefaultAttributes().getConcatVolumeMemberCapacityAlignmentSizeInBytes();
			long concatVolumeOffset = repositoryCapacity % concatVolumeUsableOffset;
			if (concatVolumeOffset > 0) {
				repositoryCapacity += concatVolumeUsableOffset - concatVolumeOffset;
			}

			long excessBytes = repositoryCapacity % baseVolume.getBlkSize();
			if (excessBytes > 0) {
				repositoryCapacity += baseVolume.getBlkSize() - excessBytes;
			}

			return repositoryCapacity;
		}

		/**
		 * Builds all candidates for the request. For each free-extent candidate that passes the
		 * pool, security and data assurance checks, the best response per pool is kept. Eligible
		 * free repository volumes are then added. Everything is sorted by the full ordering into
		 * an immutable list. An unknown base volume throws invalidReference.
		 */
		public ImmutableList<CVCandidateResponse> getCandidates() throws Exception {
			List<CVCandidateResponse> ret = new ArrayList<>();
			SystemAttributeDefaults defaults = getSystemDefaults();

			UserVolume base = getUserVolume(request.getBaseVolumeRef());
			if (base == null) {
				throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null, UserVolume.class.getSimpleName(), request.getBaseVolumeRef());
			}

			// Target size is the requested percentage of the base volume, rounded up, but never
			// below one concat alignment unit. Example: 20 percent of a 100 GiB volume is 20 GiB.
			long capacity = Math.max((long) Math.ceil(base.getTotalSizeInBytes() * (request.getPercentCapacity() / 100.0d)),
									 defaults.getConcatDefaultAttributes().getConcatVolumeMemberCapacityAlignmentSizeInBytes());

			ListMultimap<String, CVCandidateResponse> multimap = ArrayListMultimap.create();

			for (VolumeCandidateEx candidateCreator : this.masterCandidates.values()) {
				CVCandidateResponse response = new CVCandidateResponse();
				ConcatVolumeCandidate cand = new ConcatVolumeCandidate();
				response.setCandidate(cand);
				ConcatVolumeNewVolumeCandidate concat = new ConcatVolumeNewVolumeCandidate();
				cand.setNewVolCandidate(concat);
				cand.setCandType(ConcatVolumeCandidateType.newVol);

				VolumeGroupEx freeExtentPool = getPoolFromFreeExtent(candidateCreator.getFreeExtentRef());

				// Candidates whose extent has no pool in the graph are skipped rather than
				// reported.
				if (freeExtentPool == null) {
					continue;
				}

				VolumeGroupEx pool = getPool(base.getVolumeGroupRef());

				if (pool == null) {
					throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null,
							VolumeGroupEx.class.getSimpleName(), base.getVolumeGroupRef());
				}

				// skip candidates that fail the pool, security or data assurance preconditions
				if ((!base.isDiskPool() || base.getVolumeGroupRef().equals(freeExtentPool.getId()))
						&& isSecurityCompatible(pool, freeExtentPool)
						&& isDaCompatible(base, freeExtentPool)) {
				} else {
					continue;
				}

				// The minimum depends on the candidate's pool, so it is recomputed for each
				// extent.
				long minimumCapacitySupported = calculateMinimumCapacity(base, freeExtentPool, type);
				setQosAttributes(response, freeExtentPool, base, pool, Optional.absent());
				VolumeCandidate candidate = null;

				// A candidate that can hold the rounded target is a capacity match sized to that
				// target. One that can hold only the minimum is a non-match created without a
				// size. One that can hold neither is dropped.
				long adjustedCapacity = Math.max(adjustCapacity(capacity, base, freeExtentPool), minimumCapacitySupported);
				if (candidateCreator.isCapacityMatch(adjustedCapacity)) {
					response.setCapacityMatch(true);
					candidate = candidateCreator.createCandidate(adjustedCapacity);
				} else {
					response.setCapacityMatch(false);
					if (candidateCreator.isCapacityMatch(minimumCapacitySupported)) {
						candidate = candidateCreator.createCandidate();
					}
				}

				if (candidate != null) {
					concat.setMemberCandidate(candidate);
					String label = CommonFunctions.getNewRepositoryName(VolumeManagementService.this.device.getGraph());
					concat.setMemberVolumeLabel(label);
					// The offered capacity is capped at what the candidate can actually use.
					long actualRequestCapacity = Math.min(candidate.getUsableSize(), adjustedCapacity);
					concat.setMemberCapacity(actualRequestCapacity);
					response.setCapacity(actualRequestCapacity);
					concat.setMemberVolumeGroupLabel(freeExtentPool.getLabel());
					response.setCandidateType(cand.getCandType());
					multimap.put(response.getVolumeGroupId(), response);
				}
			}

			// Only the top response per pool, by bestFreeExtentOrdering, goes into the result.
			for (String volumeGroupRef : multimap.keySet()) {
				List<CVCandidateResponse> candidates = multimap.get(volumeGroupRef);
				Collections.sort(candidates, bestFreeExtentOrdering);
				FluentIterable.from(candidates).limit(1).copyInto(ret);
			}

			// Free repository volumes are offered whole, referenced by volume ref. A volume is a
			// capacity match when its size reaches the unrounded target. A missing pool for either
			// volume throws invalidReference.
			for (VolumeEx freeRepoVolume : this.freeExisting.values()) {
				CVCandidateResponse response = new CVCandidateResponse();
				VolumeGroupEx repoVg = getPool(freeRepoVolume.getVolumeGroupRef());
				VolumeGroupEx baseVg = getPool(base.getVolumeGroupRef());

				if (repoVg == null) {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
							VolumeGroupEx.class.getSimpleName(), freeRepoVolume.getVolumeGroupRef());
				}

				if (baseVg == null) {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
							VolumeGroupEx.class.getSimpleName(), base.getVolumeGroupRef());
				}

				if ((!base.isDiskPool() || base.getVolumeGroupRef().equals(freeRepoVolume.getVolumeGroupRef()))
						&& isSecurityCompatible(baseVg, repoVg)
						&& isDaCompatible(base, freeRepoVolume)) {
				} else {
					continue;
				}

				response.setCapacity(freeRepoVolume.getTotalSizeInBytes());
				setQosAttributes(response, repoVg, base, baseVg, Optional.of(freeRepoVolume));

				response.setCapacityMatch(freeRepoVolume.getTotalSizeInBytes() >= capacity);
				ConcatVolumeCandidate cand = new ConcatVolumeCandidate();
				ConcatVolumeExistingVolumeCandidate concat = new ConcatVolumeExistingVolumeCandidate();
				cand.setExistVolCandidate(concat);
				concat.setRefType(ConcatVolumeMemberRefType.volref);
				concat.setMemberLabel(new String[]{freeRepoVolume.getName()});
				concat.setMemberVolumeRef(new String[]{freeRepoVolume.getId()});
				cand.setCandType(ConcatVolumeCandidateType.existingVols);
				response.setCandidateType(cand.getCandType());
				response.setCandidate(cand);
				ret.add(response);
			}

			return Ordering.from(concatVolumeCandidateOrdering).immutableSortedCopy(ret);
		}

		@Override
		public CVCandidateResponse get() {
			CVCandidateResponse response = new CVCandidateResponse();
			response.setBaseMappableObjectId(request.getBaseVolumeRef());
			response.setCandidateType(ConcatVolumeCandidateType.__UNDEFINED);

			return response;
		}

		/**
		 * An existing repository volume is compatible only when its protection type equals the
		 * base volume's.
		 */
		private boolean isDaCompatible(UserVolume baseVolume, UserVolume freeRepositoryVolume) {
			boolean ret = true;

			if (baseVolume.getProtectionType() != freeRepositoryVolume.getProtectionType()) {
				ret = false;
			}

			return ret;
		}

		/**
		 * An unprotected base volume fits any pool; a protected one needs a pool that can carry
		 * protection information.
		 */
		private boolean isDaCompatible(UserVolume baseVolume, VolumeGroupEx freeExtentPool) {
			boolean ret = true;

			if (!ProtectionType.type0Protection.equals(baseVolume.getProtectionType())) {
				if (!freeExtentPool.getProtectionInformationCapabilities().isProtectionInformationCapable()) {
					ret = false;
				}
			}

			return ret;
		}

		/**
		 * Security compatibility is decided by CommonFunctions from the two pools' security types.
		 */
		private boolean isSecurityCompatible(VolumeGroupEx basePool, VolumeGroupEx repoPool) {
			return CommonFunctions.isRepoVolSecurityCompatible(basePool.getSecurityType(), repoPool.getSecurityType());
		}
	}
}
