/*
 * Drives snapshot and copy operations on one storage array: legacy snapshots, snapshot groups with
 * their images and views, volume copy pairs, and consistency groups with their members, images and
 * views. Most methods read objects from the device's cached graph, build a descriptor, send it by
 * name through an FTClient call, check the return code, and then call requestAndWaitForUpdate or
 * updateDevice so later lookups see the change. Operations that create repository volumes hold the
 * device's named volume-creation write lock around candidate selection and the create call. Some
 * flows chain these steps. An online volume copy, for example, creates a snapshot group, takes an
 * image, exposes it as a read-only view, and then establishes and starts the copy from that view.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.ConcatVolumeType;
import com.ni.eseries.aa.devicemgt.model.RemoteArrayData;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AddBatchCGMembersRequest;
import com.ni.eseries.aa.restapi.beans.AddConsistencyGroupMemberRequest;
import com.ni.eseries.aa.restapi.beans.CGSnapshotViewRequest;
import com.ni.eseries.aa.restapi.beans.CVCandidateResponse;
import com.ni.eseries.aa.restapi.beans.ConcatVolumeCandidateRequest;
import com.ni.eseries.aa.restapi.beans.ConcatVolumeExpansionRequest;
import com.ni.eseries.aa.restapi.beans.ConsistencyGroupCreateRequest;
import com.ni.eseries.aa.restapi.beans.ConsistencyGroupUpdateRequest;
import com.ni.eseries.aa.restapi.beans.CreateCGSnapshotViewManualRequest;
import com.ni.eseries.aa.restapi.beans.CreateConsistencyGroupSnapshotViewRequest;
import com.ni.eseries.aa.restapi.beans.LegacySnapshotCreateRequest;
import com.ni.eseries.aa.restapi.beans.PITCGMember;
import com.ni.eseries.aa.restapi.beans.ScheduleCreateRequest;
import com.ni.eseries.aa.restapi.beans.SizeUnit;
import com.ni.eseries.aa.restapi.beans.SnapshotCreateRequest;
import com.ni.eseries.aa.restapi.beans.SnapshotGroupCreateRequest;
import com.ni.eseries.aa.restapi.beans.SnapshotGroupUpdateRequest;
import com.ni.eseries.aa.restapi.beans.SnapshotViewCreateRequest;
import com.ni.eseries.aa.restapi.beans.SnapshotViewUpdateRequest;
import com.ni.eseries.aa.restapi.beans.SnapshotVolumeModeConversionRequest;
import com.ni.eseries.aa.restapi.beans.VolumeCopyCreateRequest;
import com.ni.eseries.aa.restapi.beans.VolumeCopyProgress;
import com.ni.eseries.aa.restapi.beans.VolumeCopyUpdateRequest;

import devmgr.api.model.ConcatRepositoryVolume;
import devmgr.api.model.LegacySnapshotEx;
import devmgr.api.model.MappableObject;
import devmgr.api.model.ObjectType;
import devmgr.api.model.PitViewEx;
import devmgr.api.model.Snapshot;
import devmgr.api.model.SnapshotGroup;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.UserVolume;
import devmgr.api.model.VolumeCopyPair;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.ConcatVolumeCandidateType;
import devmgr.api.symbol.ConcatVolumeCreationDescriptor;
import devmgr.api.symbol.ConcatVolumeExpansionDescriptor;
import devmgr.api.symbol.ConcatVolumeMember;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.OptionalParameter;
import devmgr.api.symbol.OptionalScheduleCreationDescriptor;
import devmgr.api.symbol.OptionalTargetObject;
import devmgr.api.symbol.PIT;
import devmgr.api.symbol.PITConsistencyGroup;
import devmgr.api.symbol.PITConsistencyGroupAddMemberDescriptor;
import devmgr.api.symbol.PITConsistencyGroupAddMemberDescriptorList;
import devmgr.api.symbol.PITConsistencyGroupCreationDescriptor;
import devmgr.api.symbol.PITConsistencyGroupDeletionDescriptor;
import devmgr.api.symbol.PITConsistencyGroupPITDeletionDescriptor;
import devmgr.api.symbol.PITConsistencyGroupParamsUpdateDescriptor;
import devmgr.api.symbol.PITConsistencyGroupRemoveMemberDescriptor;
import devmgr.api.symbol.PITConsistencyGroupRollbackStartDescriptor;
import devmgr.api.symbol.PITConsistencyGroupView;
import devmgr.api.symbol.PITConsistencyGroupViewCreationDescriptor;
import devmgr.api.symbol.PITConsistencyGroupViewDeletionDescriptor;
import devmgr.api.symbol.PITGroup;
import devmgr.api.symbol.PITGroupCreationDescriptor;
import devmgr.api.symbol.PITGroupDeletionDescriptor;
import devmgr.api.symbol.PITGroupParamsUpdateDescriptor;
import devmgr.api.symbol.PITGroupRefList;
import devmgr.api.symbol.PITGroupRepositoryUtilization;
import devmgr.api.symbol.PITGroupRepositoryUtilizationListReturned;
import devmgr.api.symbol.PITRefList;
import devmgr.api.symbol.PITRepositoryFullPolicy;
import devmgr.api.symbol.PITView;
import devmgr.api.symbol.PITViewAccessMode;
import devmgr.api.symbol.PITViewCreationDescriptor;
import devmgr.api.symbol.PITViewDeletionDescriptor;
import devmgr.api.symbol.PITViewParamsUpdateDescriptor;
import devmgr.api.symbol.PITViewRWConversionDescriptor;
import devmgr.api.symbol.PITViewRefList;
import devmgr.api.symbol.PITViewRepositoryCreationDescriptor;
import devmgr.api.symbol.PITViewRepositoryUtilization;
import devmgr.api.symbol.PITViewRepositoryUtilizationListReturned;
import devmgr.api.symbol.PITViewRestartDescriptor;
import devmgr.api.symbol.PITViewStatus;
import devmgr.api.symbol.PITViewType;
import devmgr.api.symbol.Recurrence;
import devmgr.api.symbol.RecurrenceType;
import devmgr.api.symbol.RepositoryFullPolicy;
import devmgr.api.symbol.RepositoryUtilization;
import devmgr.api.symbol.RepositoryUtilizationList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;
import devmgr.api.symbol.ReturnCodeWithRefList;
import devmgr.api.symbol.RollbackPriority;
import devmgr.api.symbol.Schedule;
import devmgr.api.symbol.ScheduleCalendar;
import devmgr.api.symbol.ScheduleCreationDescriptor;
import devmgr.api.symbol.ScheduleDaily;
import devmgr.api.symbol.ScheduleMonthlyByDate;
import devmgr.api.symbol.ScheduleWeekly;
import devmgr.api.symbol.SecurityType;
import devmgr.api.symbol.SnapshotCreationDescriptor;
import devmgr.api.symbol.SnapshotParamsUpdateDescriptor;
import devmgr.api.symbol.SnapshotRefList;
import devmgr.api.symbol.SnapshotStatus;
import devmgr.api.symbol.SnapshotVolume;
import devmgr.api.symbol.SystemAttributeDefaults;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeAction;
import devmgr.api.symbol.VolumeCandidate;
import devmgr.api.symbol.VolumeCopy;
import devmgr.api.symbol.VolumeCopyCandidate;
import devmgr.api.symbol.VolumeCopyCandidateList;
import devmgr.api.symbol.VolumeCopyCreationDescriptor;
import devmgr.api.symbol.VolumeCopyParamsUpdateDescriptor;
import devmgr.api.symbol.VolumeCopyPriority;
import devmgr.api.symbol.VolumeCopyStatus;
import devmgr.api.symbol.VolumeGroup;
import devmgr.api.symbol.VolumeLabelUpdateDescriptor;
import devmgr.api.symbol.VolumeMediaScanParams;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no state of its own beyond what the superclass holds for the device. Lookups read
 * device.getGraph() again on each call rather than caching objects, so results reflect the last
 * device update.
 */
public class CopyManagementService extends AbstractSymbolService {

	private static final Logger LOG = LoggerFactory.getLogger(CopyManagementService.class);

	// All-zero group ref used for copies that are not backed by a snapshot group
	private static final String defaultGroupId = "0000000000000000000000000000000000000000";
	
	public CopyManagementService(StorageDevice device){
		super(device);
	}
	
	/**
	 * Scans every PIT image in the graph without stopping at the first hit, so if two images
	 * shared a ref the later one in the array would be returned. Returns absent when none match.
	 */
	public Optional<Snapshot> getPit(String ref) throws Exception{
		Snapshot ret = null;
		for (Snapshot p : device.getGraph().getHighLevelVolBundle().getPit()){
			if (p.getPitRef().equals(ref)){
				ret = p;
			}
		}	
		return Optional.fromNullable(ret);
	}
	
	
	/***
	 * This method gets a mappable object that can be the source of a snapshot group, snapshot, volume copy, or consistency group. 
	 * This includes the following:
	 * VolumeEx(s)
	 * ThinVolumeEx(s)
	 * PitViewEx(s) - only when volumeOnly is false
	 * LegacySnapshotEx(s) - only when volumeOnly is false
	 * @param volumeOnly - when true, only base volumes are matched
	 * @return the matching object, or null if none is found
	 */
	public MappableObject getMappableObjectFromRef(String ref, boolean volumeOnly){
		// The search order is standard volumes, then thin volumes, then, when allowed, views and
		// legacy snapshots; the first match wins. Views and volumes match on getId, while legacy
		// snapshots match on getSnapshotRef.
		ObjectBundle bundle = device.getGraph();
		for (VolumeEx v : bundle.getVolume()){
			if (v.getId().equals(ref)){
				return v;
			}
		}
		
		for (ThinVolumeEx v : bundle.getHighLevelVolBundle().getThinVolume()){
			if (v.getId().equals(ref)){
				return v;
			}
		}
		
		if (!volumeOnly){
			for (PitViewEx v : bundle.getHighLevelVolBundle().getPitView()){
				if (v.getId().equals(ref)){
					return v;
				}
			}
			
			for (LegacySnapshotEx snap : bundle.getHighLevelVolBundle().getSnapshotVol()){
				if (snap.getSnapshotRef().equals(ref)){
					return snap;
				}
			}	
		}
		return null;
		
	}
	
	public String addPitGroup(SnapshotGroupCreateRequest req) throws Exception {
		
		String baseVolumeRef = req.baseMappableObjectId;
		// A non-positive repositoryPercentage becomes 1.0. So 0 or -5 ask for a 1 percent
		// repository, while 20 stays 20.
		double repositoryPercent = req.repositoryPercentage <= 0 ? 1.0 : req.repositoryPercentage;
		VolumeManagementService volumeService = device.getVolumeService();
		UserVolume baseVolume = volumeService.getUserVolume(baseVolumeRef);
		
		if(baseVolume == null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,UserVolume.class.getSimpleName(), baseVolumeRef);
		}
		
		// The volume-creation write lock is held from the candidate search through the create
		// call, so repository naming and candidate choice cannot interleave with other code taking
		// the same lock. The finally block releases it even when no candidate is found and an
		// exception is thrown.
		device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
		try {
			ConcatVolumeCreationDescriptor concatVolCreationDesc = new ConcatVolumeCreationDescriptor();
			Optional<ConcatVolumeCandidate> optionalCandidate = Optional.fromNullable(req.repositoryCandidate);
			Optional<String> optionalPoolId = Optional.fromNullable(req.storagePoolId);
			
			// A candidate supplied in the request is used as is. Otherwise one is searched for,
			// restricted to storagePoolId when that is set, sized as a percentage of the base
			// volume.
			if (!optionalCandidate.isPresent()) {
				ConcatVolumeCandidateRequest candidateRequest = new ConcatVolumeCandidateRequest();
				candidateRequest.setBaseVolumeRef(baseVolume.getId());
				candidateRequest.setConcatVolumeType(ConcatVolumeType.snapshot);

				candidateRequest.setPercentCapacity(repositoryPercent);
				optionalCandidate = findConcatVolumeCandidate(candidateRequest, optionalPoolId);
			}
			if (!optionalCandidate.isPresent()) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
			}
			ConcatVolumeCandidate candidate = optionalCandidate.get();				
			setRepositoryName(candidate);
			concatVolCreationDesc.setCandidate(candidate);
			
			// Media scan and parity validation are switched off for the group's repository. The
			// consistency-group member paths take these flags from the request instead.
			VolumeMediaScanParams mediaScanParams = new VolumeMediaScanParams();
			mediaScanParams.setEnable(false);
			mediaScanParams.setParityValidationEnable(false);
			concatVolCreationDesc.setMediaScanParams(mediaScanParams);
						
			return doCreatePitGroup(concatVolCreationDesc, baseVolumeRef, req.name, req.warningThreshold, req.autoDeleteLimit, req.fullPolicy, req.schedule);
		} finally {
			device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();
		}
	}

	/**
	 * Only a candidate of type newVol gets a label, generated from the current graph by
	 * CommonFunctions.getNewRepositoryName. Candidates that reuse existing capacity are left
	 * untouched.
	 */
	private void setRepositoryName(ConcatVolumeCandidate candidate) throws Exception {
		String repositoryName = CommonFunctions.getNewRepositoryName(device.getGraph());
		if(ConcatVolumeCandidateType.newVol.equals(candidate.getCandType())){
			candidate.getNewVolCandidate().setMemberVolumeLabel(repositoryName);
		}
	}
	
	/**
	 * Fills a PITGroupCreationDescriptor with the caller's limits and policy and a fixed medium
	 * rollback priority.
	 */
	private String doCreatePitGroup(ConcatVolumeCreationDescriptor pitGroupRepoCand,String volRef, String label, int warnThreshold,
	int autoDeleteLimit, PITRepositoryFullPolicy fullPolicy,ScheduleCreateRequest schedule) throws Exception {
		PITGroupCreationDescriptor desc = new PITGroupCreationDescriptor();
		desc.setAutoDeleteLimit(autoDeleteLimit);
		desc.setBaseVolume(volRef);
		desc.setFullWarnThreshold(warnThreshold);
		desc.setPitGroupLabel(label);
		desc.setRepFullPolicy(fullPolicy);
		desc.setRepositoryCandidate(pitGroupRepoCand);
		desc.setRollbackPriority(RollbackPriority.medium);
		OptionalScheduleCreationDescriptor sch = new OptionalScheduleCreationDescriptor();
		
		// A null schedule is sent as option absent with an empty descriptor rather than null. A
		// present one is built by buildScheduleCreationDescriptor, which can throw
		// InvalidParameterException before anything reaches the array.
		if(schedule == null){
			sch.setOption(OptionalParameter.absent);
			sch.setDescriptor(new ScheduleCreationDescriptor());
		}else{
			sch.setOption(OptionalParameter.present);
			sch.setDescriptor(buildScheduleCreationDescriptor(schedule));
		}
		
		desc.setPitSchedule(sch);
		// The controller client is chosen from the base volume. After the result is checked, the
		// method waits for a device update so callers such as createVolumeCopy can look up the
		// returned group ref at once.
		UserVolume base = device.getVolumeService().getUserVolume(volRef);
		try (FTClient client = getClient(base)) {

			ReturnCodeWithRef result = (ReturnCodeWithRef) client.call("createPITGroup", desc);
			checkResult(result);
			String ref = result.getRef();
			device.requestAndWaitForUpdate();
			return ref;
		}
	}

	/***
	 * Creates a legacy snapshot
	 */
	public String createSnapshot(LegacySnapshotCreateRequest req) throws Exception{
		VolumeManagementService service = device.getVolumeService();
		UserVolume v = service.getUserVolume(req.baseVolumeId);
		if (v == null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,VolumeEx.class.getSimpleName(), req.baseVolumeId);
		}
		// When no pool is given, the repository goes into the pool that holds the base volume. The
		// percentage is passed through unchanged; this path does not replace non-positive values
		// the way addPitGroup does.
		String poolId;
		if (req.storagePoolId == null){
			poolId = v.getVolumeGroupRef();
		}else{
			poolId = req.storagePoolId;
		}
		return createSnapshot(v,req.name,req.repositoryPercentage,poolId,req.fullPolicy,req.warningThreshold);
	}
	
	private String createSnapshot(UserVolume baseVolume, String label, double percent,String poolId, RepositoryFullPolicy fullPolicy,int warningThreshold) throws Exception {
		VolumeManagementService vService = device.getVolumeService();
		if (vService == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
		}
		SnapshotCreationDescriptor desc = new SnapshotCreationDescriptor();
		desc.setBaseVolume(baseVolume.getId());
		desc.setCreateInStoppedState(false);
		desc.setRepFullPolicy(fullPolicy);
		// Sizes the repository as a percentage of the base volume, with a floor of 8 MB as
		// converted by SizeUnit.mb. Example: a 100 GB base at 5 percent asks for 5 GB, while a 100
		// MB base at 1 percent gives 1 MB, which is raised to the 8 MB floor. The long cast drops
		// any fraction of a byte.
		long requestedRepositorySize = (long) (baseVolume.getTotalSizeInBytes() * (percent / 100.0));
		long adjustedRepositorySize = Math.max(requestedRepositorySize, SizeUnit.mb.toBytes(8));
		desc.setRepositoryCapacity(adjustedRepositorySize);
		desc.setSnapshotLabel(label);
		desc.setWarnThreshold(warningThreshold);
		// Legacy snapshots created here never carry a schedule: the option is absent and an empty
		// descriptor is sent.
		OptionalScheduleCreationDescriptor sch = new OptionalScheduleCreationDescriptor();
		sch.setOption(OptionalParameter.absent);
		sch.setDescriptor(new ScheduleCreationDescriptor());
		desc.setSnapshotSchedule(sch);

		
		// An unknown pool ref fails here, before the lock is taken or anything is sent to the
		// array.
		VolumeGroup group = vService.getPool(poolId);
		if(group == null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,VolumeGroup.class.getSimpleName(), poolId);			
		}
		desc.setVolumeGroupLabel(group.getLabel());
		// Under the shared volume-creation write lock, the repository label is generated from the
		// snapshot label and the graph. A candidate is then taken from free extents in that pool
		// at the adjusted repository size. The lock is released in finally whether or not the
		// create succeeds.
		device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
		try {
			desc.setRepositoryLabel(CommonFunctions.getNewRepositoryName(label, device.getGraph()));
			VolumeCandidate cand = vService.findVolCandidateBasedOnFreeExtent(group, adjustedRepositorySize);
			if (cand == null) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
			}
			desc.setCandidate(cand);

			try (FTClient client = getClient(baseVolume)) {
				ReturnCode result = (ReturnCode) client.call("createSnapshot", desc);
				if (result != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(result);
				}

				device.requestAndWaitForUpdate();
			}
		} finally {
			device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();
		}
		// The create call returns only a code, not a ref, so the new snapshot is located by label
		// in the updated graph. Every snapshot with that label is visited and the last one wins,
		// so the label must be unique on the device for the right object to be returned.
		String ret = null;
		for (SnapshotVolume snap : device.getGraph().getHighLevelVolBundle().getSnapshotVol()) {
			if (snap.getLabel().equals(label)) {
				ret = snap.getSnapshotRef();
			}
		}
		if (ret == null) {
			// The newly created snapshot was not found in the refreshed graph
			LOG.info("Failed to find the newly created snapshot with name " + label + " on device " + device.getId());
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}
		return ret;
	}

	/**
	 * Sends the delete to the controller that currently manages the snapshot, then waits for a
	 * device update so the removed volume drops out of later lookups.
	 */
	public void deleteSnapshot(SnapshotVolume volume) throws Exception {
		try (FTClient client = getClient(volume.getCurrentManager())) {

			ReturnCode result = (ReturnCode) client.call("deleteSnapshot", volume.getId());
			if (result != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result);
			}
			device.requestAndWaitForUpdate();
		}
	}
	
	/**
	 * Disables the snapshot through its current manager and waits for a device update.
	 * recreateSnapshot calls this first for active snapshots.
	 */
	public void disableSnapshot(SnapshotVolume volume) throws Exception {
		try (FTClient client = getClient(volume.getCurrentManager())) {

			ReturnCode result = (ReturnCode) client.call("disableSnapshot", volume.getId());
			if (result != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result);
			}
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * An active snapshot is disabled first; one in any other status skips that call. It is then
	 * recreated with its own current repository policy, warning threshold, extent and rollback
	 * settings, so none of these settings change.
	 */
	public void recreateSnapshot(SnapshotVolume volume) throws Exception {
		String ref = volume.getId();
		if(volume.getStatus().equals(SnapshotStatus.active)){
			disableSnapshot(volume);
		}
		SnapshotParamsUpdateDescriptor desc = new SnapshotParamsUpdateDescriptor();
		desc.setRepFullPolicy(volume.getRepFullPolicy());
		desc.setWarnThreshold(volume.getFullWarnThreshold());
		desc.setExtentSize(volume.getExtentSize());
		desc.setExtentStart(volume.getExtentStart());
		desc.setRollbackPriority(volume.getRollbackPriority());
		desc.setSnapRef(ref);
		
		try(FTClient client = getClient(volume.getCurrentManager())){
			ReturnCode ret = (ReturnCode) client.call("recreateSnapshot", desc);
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
			device.requestAndWaitForUpdate();
		}
	}
	
	/**
	 * Changes only the full policy and the warning threshold. Extent size, extent start and
	 * rollback priority are copied from the current snapshot so the array receives a complete
	 * descriptor.
	 */
	public void updateSnapshot(SnapshotVolume snap,RepositoryFullPolicy fullPolicy,int warnThreshold) throws Exception{
		
	
			SnapshotParamsUpdateDescriptor desc = new SnapshotParamsUpdateDescriptor();
			desc.setWarnThreshold(warnThreshold);
			desc. setRepFullPolicy(fullPolicy);
			desc.setExtentSize(snap.getExtentSize());
			desc.setExtentStart(snap.getExtentStart());
			desc.setRollbackPriority(snap.getRollbackPriority());
			desc.setSnapRef(snap.getSnapshotRef());
			
			try(FTClient client = getClient(snap.getCurrentManager())){
				ReturnCode ret = (ReturnCode) client.call("setSnapshotParams", desc);
				if (ret != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(ret);
				}
				device.requestAndWaitForUpdate();
			}
	}
	
	/***
	 * Updates the UserLabel of a snapshot
	 * @param volume
	 * @param newName
	 * @throws Exception
	 */
	public void renameSnapshot(SnapshotVolume volume,String newName) throws Exception{
		// Uses the generic volume label call with the snapshot's id, sent to its current manager,
		// then waits for a device update.
		VolumeLabelUpdateDescriptor desc = new VolumeLabelUpdateDescriptor();
		desc.setLabel(newName);
		desc.setVolumeRef(volume.getId());
		try(FTClient client = getClient(volume.getCurrentManager())){
			ReturnCode ret = (ReturnCode)client.call("setVolumeUserLabel", desc);
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Picks one of four source cases. A legacy snapshot or an existing view as the source, or an
	 * offline copy, keeps the given source with the default group ref and disableSnapshot false.
	 * An online copy of a user volume copies from a view it builds itself.
	 */
	public VolumeCopyPair createVolumeCopy(VolumeCopyCreateRequest req) throws Exception {
		VolumeCopyCreationDescriptor desc = new VolumeCopyCreationDescriptor();
		desc.setSourceVolume(req.sourceId);
		desc.setTargetVolume(req.targetId);
		desc.setIdleTargetWriteProt(req.targetWriteProtected);
		desc.setCopyPriority(req.copyPriority);
		
		// Both lookups match the source id, one against legacy snapshots and one against views.
		// The legacy snapshot branch is checked first, though both set the same values.
		Optional<SnapshotVolume> possibleLegacySnapshot = findById(device.getGraph().getHighLevelVolBundle().getSnapshotVol(), req.sourceId);
		Optional<PITView> possiblePitView = findById(device.getGraph().getHighLevelVolBundle().getPitView(), req.sourceId);
		
		if(possibleLegacySnapshot.isPresent()){
			desc.setPgRef(defaultGroupId);
			desc.setDisableSnapshot(false);
			
		}else if(possiblePitView.isPresent()){
			desc.setPgRef(defaultGroupId);
			desc.setDisableSnapshot(false);
		}else if(req.onlineCopy){
			// Online-copy chain. createPitGroupForOnlineCopy makes a group through addPitGroup,
			// which takes the volume-creation lock itself. addPit then takes an image in it, and
			// createSnapshotViewForCopy exposes that image read-only. Each step waits for a device
			// update, so the next step can find the ref just returned.
			VolumeManagementService volumeService = device.getVolumeService();
			UserVolume sourceVolume = volumeService.getUserVolume(req.sourceId);
			if (sourceVolume == null) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,MappableObject.class.getSimpleName(), req.sourceId);
			}
			
			Optional<ConcatVolumeCandidate> candidate = Optional.fromNullable(req.repositoryCandidate);
			String pitGroupRef = createPitGroupForOnlineCopy(sourceVolume,candidate);
			String pitRef = addPit(pitGroupRef);
			String viewRef = createSnapshotViewForCopy(sourceVolume, pitRef);
			
			// The descriptor's source is swapped from the user volume to the new view, and the
			// group ref is recorded on the pair. startVolumeCopy later uses that group ref to
			// restart the view if it has stopped.
			desc.setDisableSnapshot(true);
			desc.setPgRef(pitGroupRef);
			desc.setSourceVolume(viewRef);
	
		}else{
			desc.setDisableSnapshot(false);
			desc.setPgRef(defaultGroupId);
		}
		
		// The client is chosen from the object behind the final source, which for online copies is
		// the new view. volumeOnly is false so that views and legacy snapshots resolve.
		MappableObject sourceVolume = getMappableObjectFromRef(desc.getSourceVolume(), false);
	
		String resultRef;
		try (FTClient client = getClient(sourceVolume)) {
			ReturnCodeWithRef result = (ReturnCodeWithRef) client.call("establishVolumeCopy", desc);
			checkResult(result);
			resultRef = result.getRef();
			device.requestAndWaitForUpdate();
		}

		// Establishing a pair does not start it. The pair is read from the updated graph, started,
		// and read again so the returned object reflects the start. A missing pair at the first
		// read throws createdObjectNotFound and at the second updatedObjectNotFound.
		Optional<VolumeCopyPair> possibleResult = getVolumeCopy(resultRef);

		if (!possibleResult.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null,VolumeCopyPair.class.getSimpleName(), resultRef);
		}
		startVolumeCopy(possibleResult.get());
		possibleResult = getVolumeCopy(resultRef);

		if (!possibleResult.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null,VolumeCopyPair.class.getSimpleName(), resultRef);
		}

		return possibleResult.get();
	}


	/**
	 * The view is read-only, so addPitView takes no lock and builds no repository.
	 * repositoryPercentage is filled from the group defaults, but only read-write views use it.
	 * The full threshold comes from the disk pool utilization warning default.
	 */
	private String createSnapshotViewForCopy(UserVolume base, String pitId) throws Exception {
		SystemAttributeDefaults defaults = getSystemDefaults();
		SnapshotViewCreateRequest request = new SnapshotViewCreateRequest();
		request.snapshotImageId = pitId;
		request.fullThreshold = defaults.getDiskPoolDefaultAttributes().getPoolUtilizationWarningThreshold();
		request.viewMode = PITViewAccessMode.readOnly;
		request.repositoryPercentage = (double) defaults.getPitGroupsDefaultAttributes().getDefaultRepositoryCapacityAsPercentOfBaseCapacity();
		request.name = generateNameForOnlineCopyView(base);
		String pitViewId = addPitView(request);
		return pitViewId;
	}
	
	/**
	 * Online-copy groups use auto-delete limit 1 and purgepit on a full repository, with the
	 * warning threshold and repository percentage taken from the array's snapshot group defaults.
	 * A caller candidate, or null, is passed on, so addPitGroup searches for one only when none
	 * was given, without a pool restriction.
	 */
	private String createPitGroupForOnlineCopy(UserVolume base, Optional<ConcatVolumeCandidate> optionalCandidate) throws Exception{
		SystemAttributeDefaults defaults = getSystemDefaults();
		SnapshotGroupCreateRequest groupCreateRequest = new SnapshotGroupCreateRequest();
		groupCreateRequest.repositoryCandidate = optionalCandidate.orNull();
		groupCreateRequest.autoDeleteLimit = 1;
		groupCreateRequest.baseMappableObjectId = base.getId();
		groupCreateRequest.fullPolicy = PITRepositoryFullPolicy.purgepit;
		groupCreateRequest.warningThreshold = defaults.getPitGroupsDefaultAttributes().getDefaultRepositoryUtilizationWarningThreshold();
		groupCreateRequest.name = generateNameForOnlineCopyGroup(base);
		groupCreateRequest.repositoryPercentage = (double) defaults.getPitGroupsDefaultAttributes().getDefaultRepositoryCapacityAsPercentOfBaseCapacity();
		return addPitGroup(groupCreateRequest);
	}
	
	/**
	 * Returns at most the first numberOfCharacters characters; null or empty input gives an empty
	 * string. Example: "Database_Volume_Primary" with 18 gives "Database_Volume_Pr", while "Db1"
	 * stays "Db1". numberOfCharacters must not be negative, since substring rejects a negative end
	 * index.
	 */
	public static String getSubstring(String label, int numberOfCharacters){
		String ret;
		if(label == null || label.length() <= 0){
			ret = "";
		}else{
			int length = label.length();
			ret = label.substring(0, Math.min(length,numberOfCharacters));
		}
		return ret;
	}
	
	/**
	 * Names follow ONC_, the first 18 characters of the volume name, _SG_, and an index
	 * zero-padded to three digits, tried from 000 to 099. The first name not already used by a
	 * snapshot group wins, and the longest result is 4 + 18 + 4 + 3 = 29 characters. Example: for
	 * volume "vol1" with ONC_vol1_SG_000 taken, the result is ONC_vol1_SG_001. If all 100 names
	 * are taken, cannotCreateNewRepository is thrown.
	 */
	private synchronized String generateNameForOnlineCopyGroup(UserVolume base) throws SanModelException{
		String ret = null;
		String volumeName = getSubstring(base.getName(),18);
		PITGroup[] pitGroups = device.getGraph().getHighLevelVolBundle().getPitGroup();
		// A null group array from the graph counts as no existing groups, so index 000 is chosen.
		List<PITGroup> groups = pitGroups == null ? new ArrayList<PITGroup>() : Arrays.asList(pitGroups);
		Set<String> names = getUniqueNames(groups);
		for(int i = 0 ; i < 100 ; i++){
			// Locale.US keeps the padded digits ASCII whatever the default locale is.
			String name = "ONC_" + volumeName + "_SG_" + String.format(Locale.US, "%03d", i);
			if(!names.contains(name)){
				ret = name;
				break;
			}
		}
		
		if (ret == null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.cannotCreateNewRepository, null);
		}
		return ret;
		
	}
	
	/**
	 * Views use the same scheme: ONC_, the first 17 characters of the name, _SV_, and a four-digit
	 * index from 0000 to 0999, again at most 29 characters. If all 1000 names are in use,
	 * cannotCreateNewRepository is thrown.
	 */
	private synchronized String generateNameForOnlineCopyView(UserVolume base) throws SanModelException{
		String ret = null;
		String volumeName = getSubstring(base.getName(),17);
		List<PITView> groups = Arrays.asList(device.getGraph().getHighLevelVolBundle().getPitView());
		Set<String> names = getUniqueNames(groups);
		
		for(int i = 0 ; i < 1000 ; i++){
			String name = "ONC_" + volumeName + "_SV_" + String.format(Locale.US, "%04d", i);
			if(!names.contains(name)){
				ret = name;
				break;
			}
		}
		
		if(ret == null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.cannotCreateNewRepository, null);
		}
		return ret;
	}
	
	
	

	/**
	 * Searches only the cached graph by id, so a pair created after the last device update is not
	 * found.
	 */
	public Optional<VolumeCopyPair> getVolumeCopy(String volumeCopyRef) {
		VolumeCopyPair[] pairs = device.getGraph().getHighLevelVolBundle().getVolumeCopy();
		Optional<VolumeCopyPair> pair = findById(pairs, volumeCopyRef);
		return pair;
	}

	/**
	 * Asks the array, through any pooled client rather than the source's controller, which volumes
	 * can receive a copy of sourceVolumeRef. A non-ok code inside the returned list is passed to
	 * makeAndThrowSymbolException.
	 */
	public VolumeCopyCandidate[] fetchVolumeCopyTargetCandidates(String sourceVolumeRef) throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {

			VolumeCopyCandidateList candidateList = (VolumeCopyCandidateList) client.call("getVolumeCopyTargetCandidates", sourceVolumeRef);
			ReturnCode returnCode = candidateList.getReturnCode();
			if (returnCode == ReturnCode.ok) {
				return candidateList.getVolumeCopyCandidate();
			} else {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}
		}

		return new VolumeCopyCandidate[0];
	}
	
	/**
	 * Pairs the copy's id with the generic volume action progress that the volume service reports
	 * for it.
	 */
	public VolumeCopyProgress getVolumeCopyProgress(VolumeCopy pair) throws Exception{
		VolumeManagementService volumeService = device.getVolumeService();
		return new VolumeCopyProgress(pair.getId(),volumeService.getVolumeActionProgress(pair));
	}

	/**
	 * Resolves each ref against the pairs in getGraphOrThrow, so an absent graph fails up front. A
	 * null list yields an empty result, and results keep the input order. One unknown ref aborts
	 * the whole call with invalidReference, discarding any progress already gathered.
	 */
	public List<VolumeCopyProgress> getVolumeCopyProgress(List<String> pairs) throws Exception {
		List<VolumeCopyProgress> ret = new ArrayList<>();
		VolumeManagementService volumeService = device.getVolumeService();
		VolumeCopy[] copyPairs = device.getGraphOrThrow().getHighLevelVolBundle().getVolumeCopy();

		if (pairs != null) {
			for (String ref : pairs) {
				Optional<VolumeCopy> pair = findById(copyPairs, ref);
				if (pair.isPresent()) {					
					VolumeCopyProgress actionProgress = new VolumeCopyProgress(ref,volumeService.getVolumeActionProgress(pair.get()));
					ret.add(actionProgress);
				} else {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,VolumeCopy.class.getSimpleName(), ref);
				}
			}
		}

		return ret;
	}
	
	/**
	 * Maps a concat repository ref to the storage volume of the first member listed for it in the
	 * graph. Returns null when that concat volume has no member there. For a repository with
	 * several members, only the first is returned.
	 */
	@Nullable
	public String getRepositoryFromConcatVolume(String ref) throws SanModelException{
		for (ConcatVolumeMember member : device.getGraphOrThrow().getHighLevelVolBundle().getConcatVolMember()){
			if (member.getConcatVolRef().equals(ref)){
				return member.getStorageVolumeRef();
			}
		}
		return null;
	}

	/**
	 * Removes a pair and, for clone copies when retainRepositories is false, the repository
	 * volumes it relied on. Repository refs are gathered before the pair is removed, while the
	 * view and group can still be reached through the pair. They are deleted only after the
	 * removal and the device update.
	 */
	public void removeVolumeCopy(String ref, boolean retainRepositories) throws Exception {
		VolumeManagementService service = device.getVolumeService();
		Optional<VolumeCopyPair> optionalCopy = getVolumeCopy(ref);
		if (!optionalCopy.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,VolumeCopyPair.class.getSimpleName(), ref);
		}
		VolumeCopyPair copy = optionalCopy.get();
		Set<String> volumesToDelete = new HashSet<>();
		// The source may be a view, so non-volume objects are included in the lookup; the result
		// is used below only for clone copies.
		MappableObject volume = getMappableObjectFromRef(copy.getSourceVolume(),false);
		
		
		// Pairs that are in progress, failed or pending are stopped before removal; a pair in any
		// other status goes straight to the remove call.
		if(copy.getStatus().equals(VolumeCopyStatus.inProgress) 
		|| copy.getStatus().equals(VolumeCopyStatus.failed)
		|| copy.getStatus().equals(VolumeCopyStatus.pending)){
			stopVolumeCopy(copy);
		}
		
		if(copy.isCloneCopy() && !retainRepositories){

			// A read-write view owns a repository, so the storage volume behind its concat
			// repository is queued for deletion. A read-only view has none and adds nothing.
			if(ObjectType.pitView.equals(volume.getObjectType())){
				PITView view = (PITView)volume;
				
				if(view.getAccessMode().equals(PITViewAccessMode.readWrite)){
					String repo = view.getRepositoryVolume();
					String repoVolumeRef = getRepositoryFromConcatVolume(repo);
					if (repoVolumeRef != null){
						volumesToDelete.add(repoVolumeRef);
					}
				}
			}
			
			// Only a snapshot group whose ref equals the pair's group ref contributes the storage
			// volume behind its repository.
			for (PITGroup group : device.getGraphOrThrow().getHighLevelVolBundle().getPitGroup()){
				if (group.getPitGroupRef().equals(copy.getPgRef())){
					String repoVolumeRef = 	getRepositoryFromConcatVolume(group.getRepositoryVolume());
					if (repoVolumeRef != null){
						volumesToDelete.add(repoVolumeRef);
					}
				}
			}	
		}
		
		try (FTClient client = getClient(copy.getCurrentManager())) {
			ReturnCode ret = (ReturnCode) client.call("removeVolumeCopy", ref);
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
			device.requestAndWaitForUpdate();
		}
		
		// Only queued refs that are still volumes in the updated graph are deleted, one
		// deleteVolume call each. The set keeps a repository shared by the view and the group from
		// being deleted twice.
		if(!volumesToDelete.isEmpty()){
			for (VolumeEx v : device.getGraph().getVolume()){
				if (volumesToDelete.contains(v.getId())){
					service.deleteVolume(v.getId(), false);
				}
			}
		}
		
		
	}

	/**
	 * The first member ref that resolves to a volume picks the controller client; if none
	 * resolves, repositoryMember stays null when handed to getClient. The expansion candidate from
	 * the request is sent as is, followed by a device update.
	 */
	public void expandConcatVolume(ConcatRepositoryVolume repository, ConcatVolumeExpansionRequest request) throws Exception {
		UserVolume repositoryMember = null;
		VolumeManagementService volumeService = device.getVolumeService();
		List<String> repositoryRefs = repository.getMemberRefs();
		if (repositoryRefs != null) {
			for (String repositoryRef : repositoryRefs) {
				VolumeEx v = volumeService.getVolume(repositoryRef);
				if (v != null) {
					repositoryMember = v;
					break;
				}
			}
		}

		ConcatVolumeExpansionDescriptor desc = new ConcatVolumeExpansionDescriptor();
		desc.setConcatVol(repository.getId());
		desc.setExpandCandidate(request.getExpansionCandidate());

		try (FTClient client = getClient(repositoryMember)) {
			
			ReturnCodeWithRef result = (ReturnCodeWithRef) client.call("expandConcatVolume", desc);
			checkResult(result);

			device.requestAndWaitForUpdate();
		}
	}
	
	public void updateVolCopyParams(VolumeCopyPair copy, VolumeCopyUpdateRequest req) throws Exception{
		
		// A null field in the request keeps the pair's current priority or write protection, so
		// the descriptor always carries both values. Example: a request with only copyPriority set
		// changes the priority and resends the existing write-protect flag.
		VolumeCopyPriority copyPriority = req.copyPriority != null ? req.copyPriority : copy.getCopyPriority();
		boolean writeProtect = req.targetWriteProtected != null ? req.targetWriteProtected : copy.isIdleTargetWriteProt();	
		VolumeCopyParamsUpdateDescriptor desc = new VolumeCopyParamsUpdateDescriptor();
		desc.setCopyPriority(copyPriority);
		desc.setIdleTargetWriteProt(writeProtect);
		desc.setVolCopyRef(copy.getId());

		try (FTClient client = getClient(copy.getCurrentManager())) {
			ReturnCode ret = (ReturnCode) client.call("setVolumeCopyParams", desc);
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
			device.requestAndWaitForUpdate();
		}
		
	}

	/**
	 * Restarting a stopped view needs a fresh image. A new PIT is created in the given group, with
	 * addPit waiting for a device update, and the view is pointed at it. The group must exist in
	 * the graph, otherwise invalidReference is thrown before anything is sent.
	 */
	private void restartSnapshotVolume(PitViewEx snapshotVolume, String pitGroupRef) throws Exception {
		Optional<SnapshotGroup> snapshotGroupOptional = findById(device.getGraph().getHighLevelVolBundle().getPitGroup(), pitGroupRef);
		if (!snapshotGroupOptional.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, SnapshotGroup.class.getSimpleName(), pitGroupRef);
		}
		SnapshotGroup group = snapshotGroupOptional.get();
		String pitRef = addPit(group.getId());
		PITViewRestartDescriptor desc = new PITViewRestartDescriptor();
		desc.setBasePIT(pitRef);
		desc.setViewRef(snapshotVolume.getId());
		try (FTClient client = getClient(snapshotVolume)) {
			ReturnCode result = (ReturnCode) client.call("restartPITView", desc);
			checkResult(result);
			
		}
	}

	/**
	 * For an online copy, the source is the copy's own view. If that view is stopped, it is
	 * restarted on a new image from the pair's group before the start call.
	 */
	public void startVolumeCopy(VolumeCopyPair pair) throws Exception {
		boolean onlineCopy = pair.isOnlineCopy();
		if (onlineCopy) {
			String pitGroupRef = pair.getPgRef();
			String snapshotVolumeRef = pair.getSourceVolume();
			Optional<PitViewEx> pitViewOptional = findById(device.getGraph().getHighLevelVolBundle().getPitView(), snapshotVolumeRef);
			if (!pitViewOptional.isPresent()) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, PITView.class.getSimpleName(), snapshotVolumeRef);
			}
			PitViewEx view = pitViewOptional.get();
			if (PITViewStatus.stopped.equals(view.getStatus())) {
				restartSnapshotVolume(view, pitGroupRef);
			}
		}

		try (FTClient client = getClient(pair.getCurrentManager())) {
			ReturnCode code = (ReturnCode) client.call("startVolumeCopy", pair.getId());
			// copyActive counts as success, so starting a pair that is already running does not
			// fail.
			if (code != ReturnCode.ok && code != ReturnCode.copyActive) {
				SanModelException.makeAndThrowSymbolException(code);
			}
			device.requestAndWaitForUpdate();
		}
	}
	
	/**
	 * copyInactive is accepted like ok, so stopping an idle pair is not an error. removeVolumeCopy
	 * calls this for pending and failed pairs as well as running ones.
	 */
	public void stopVolumeCopy(VolumeCopyPair pair) throws Exception{
		try (FTClient client = getClient(pair.getCurrentManager())) {	
			ReturnCode code = (ReturnCode) client.call("stopVolumeCopy", pair.getId());
			if (code != ReturnCode.ok && code != ReturnCode.copyInactive) {
				SanModelException.makeAndThrowSymbolException(code);
			}
			device.requestAndWaitForUpdate();
		}
	}
	
	public boolean isArrayCompliant() throws Exception {
		return CommonFunctions.isArrayCompliant(device.getGraph());
	}
	
	/**
	 * Returns the fixed value priority1, independent of the device.
	 */
	public VolumeCopyPriority getVolumeCopyMinPriority() {
		return VolumeCopyPriority.priority1;
	}

	public String addPit(SnapshotCreateRequest req) throws Exception {
		return addPit(req.groupId);
	}

	/**
	 * Creates one image in one group. The request list holds a single ref, and the first ref of
	 * the reply is returned. It waits for a device update before returning, so callers such as
	 * createVolumeCopy and restartSnapshotVolume can use the image at once.
	 */
	public String addPit(String groupRef) throws Exception {
		PITGroupRefList list = new PITGroupRefList();
		list.setPitGroupRef(new String[] { groupRef });

		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCodeWithRefList value = (ReturnCodeWithRefList) client.call("createPIT", list);
			if (value.getReturnCode() != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(value.getReturnCode());
			}
			String ret = value.getRefList()[0];
			device.requestAndWaitForUpdate();
			return ret;
		}
	}

	/**
	 * Without a pool, returns the first candidate that the volume service reports as a capacity
	 * match, in its listed order. With a pool, the base volume must exist, both its pool and the
	 * target pool must report a security type, and the two must be compatible. Only then is the
	 * first capacity-matching candidate in the target pool chosen.
	 */
	public Optional<ConcatVolumeCandidate> findConcatVolumeCandidate(ConcatVolumeCandidateRequest request, Optional<String> opVolumeGroupRef) throws Exception {
		Optional<ConcatVolumeCandidate> ret = Optional.<ConcatVolumeCandidate>absent();
		List<CVCandidateResponse> candidates = device.getVolumeService().getConcatVolumeCandidates(request);
		if (opVolumeGroupRef.isPresent()) {
			VolumeManagementService volumeService = device.getVolumeService();			
			UserVolume baseVolume = volumeService.getUserVolume(request.getBaseVolumeRef());
			
			SecurityType baseVolSecType = null;
			SecurityType targetSecType = null;
			
			if(baseVolume != null){
				VolumeGroupEx baseGroup = volumeService.getPool(baseVolume.getVolumeGroupRef());
				if(baseGroup != null){
					baseVolSecType = baseGroup.getSecurityType();
				}
				
				String storagePoolId = opVolumeGroupRef.get();
				VolumeGroupEx group = volumeService.getPool(storagePoolId);
				if (group == null) {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, VolumeGroupEx.class.getSimpleName(), storagePoolId);
				}else{
					targetSecType = group.getSecurityType();
				}
					
				// An incompatible pool is not an error here. It is logged at debug level and the
				// result stays absent, so callers report noVolumeCandidatesFound. A missing
				// security type on either side throws unexpectedError instead.
				if(baseVolSecType != null){
					if(targetSecType != null){
						if(CommonFunctions.isRepoVolSecurityCompatible(baseVolSecType, targetSecType)){
							for (CVCandidateResponse resp : candidates) {
								if (resp.isCapacityMatch()) {
									// A candidate that matches in capacity but sits in another
									// pool is skipped. If no candidate in the requested pool
									// matches, absent is returned.
									if (resp.getVolumeGroupId().equals(storagePoolId)) {
										ret = Optional.fromNullable(resp.getCandidate());
										break;
									}
								}
							}
						}else{
							LOG.debug("The specified storage pool for the repository volume is not security compatible with the base volume.");
						}
					}else{
						LOG.error("An unexpected error was encountered. The security type of the storage pool targeted for the repository volume could not be determined.");
						throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
					}
				}else{
					LOG.error("An unexpected error was encountered. The security type of the storage pool holding the base volume could not be determined.");
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
				}
			}else{
				throw  SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, UserVolume.class.getSimpleName(), request.getBaseVolumeRef());
			}
		} else {
			for (CVCandidateResponse resp : candidates) {
				if (resp.isCapacityMatch()) {
					ret = Optional.fromNullable(resp.getCandidate());
					break;
				}
			}

		}
		return ret;
	}

	/**
	 * Resolves the image and then its base volume, failing with invalidReference if either is
	 * missing. Read-write views need a repository: unless one was supplied, a candidate is
	 * searched for under the volume-creation lock, named if it is new, and passed on. Read-only
	 * views skip the lock and send no repository candidate.
	 */
	public String addPitView(SnapshotViewCreateRequest req) throws Exception {
		String pitId = req.snapshotImageId;
		int threshold = req.fullThreshold;
		String name = req.name;
		double repositoryPercent = req.repositoryPercentage;
		PITViewAccessMode viewMode = req.viewMode;

		Optional<String> optionalPoolId = Optional.fromNullable(req.repositoryPoolId);
		Optional<ConcatVolumeCandidate> optionalCandidate = Optional.fromNullable(req.repositoryCandidate);

		VolumeManagementService volumeService = device.getVolumeService();
		Optional<Snapshot> snapshot = getPit(pitId);
		if (!snapshot.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, Snapshot.class.getSimpleName(), pitId);
		}
		String snapshotBaseVolumeId = snapshot.get().getBaseVol();
		UserVolume baseVolume = volumeService.getUserVolume(snapshotBaseVolumeId);
		if(baseVolume == null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,UserVolume.class.getSimpleName(), snapshotBaseVolumeId);
		}
		
		String viewId;
		if (viewMode == PITViewAccessMode.readWrite) {

			device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
			try {

				if (!optionalCandidate.isPresent()) {
					ConcatVolumeCandidateRequest candidateRequest = new ConcatVolumeCandidateRequest();
					candidateRequest.setBaseVolumeRef(baseVolume.getId());
					candidateRequest.setConcatVolumeType(ConcatVolumeType.snapshot);

					candidateRequest.setPercentCapacity(repositoryPercent);
					optionalCandidate = findConcatVolumeCandidate(candidateRequest, optionalPoolId);
				}
				if (!optionalCandidate.isPresent()) {
					throw SanModelException.mkDevlibException(ExceptionTypes.noVolumeCandidatesFound, new Exception("Cannot find a volume candidate!"));
				}
				ConcatVolumeCandidate candidate = optionalCandidate.get();
				setRepositoryName(candidate);
				viewId = doCreatePitView(baseVolume, pitId, candidate, threshold, name, viewMode);
			} finally {
				device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();
			}
		} else {
			viewId = doCreatePitView(baseVolume, pitId, null, threshold, name, viewMode);
		}

		return viewId;
	}

	/**
	 * Collects this array's identity for use by a remote array: the device id, the configuration
	 * generation, the world wide name and the remote access id. A null graph is reported as
	 * deviceOffline, and nothing is filled in.
	 */
	public RemoteArrayData getRemoteArrayData() throws SanModelException {
		RemoteArrayData remData = new RemoteArrayData();
		ObjectBundle graph = device.getGraph();
		if(graph == null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.deviceOffline, null);
		}
		remData.setId(device.getId());
		remData.setCfgGen(graph.getConfigGeneration());
		remData.setWwn(graph.getSa().getSaData().getSaId().getWorldWideName());
		remData.setRemoteNodeWwn(graph.getSa().getRemoteAccessID());	
		return remData;
	}

	/**
	 * For read-only views, the repository descriptor carries only the access mode. Read-write
	 * views also get a concat creation descriptor around the candidate, with no media scan
	 * parameters set. The call goes to the base volume's current controller and waits for a device
	 * update before the new view ref is returned.
	 */
	private String doCreatePitView(UserVolume base, String pitId, ConcatVolumeCandidate pitViewRepoCand, int threshold, String label, PITViewAccessMode viewMode) throws Exception {
		PITViewCreationDescriptor desc = new PITViewCreationDescriptor();
		desc.setBasePIT(pitId);
		desc.setFullWarnThreshold(threshold);
		desc.setViewLabel(label);
		PITViewRepositoryCreationDescriptor repoDesc = new PITViewRepositoryCreationDescriptor();
		if (viewMode == PITViewAccessMode.readOnly) {
			repoDesc.setAccessMode(PITViewAccessMode.readOnly);

		} else {
			repoDesc.setAccessMode(PITViewAccessMode.readWrite);
			ConcatVolumeCreationDescriptor concatDesc = new ConcatVolumeCreationDescriptor();
			concatDesc.setCandidate(pitViewRepoCand);
			repoDesc.setRepositoryCandidate(concatDesc);
		}
		desc.setRepositoryDescriptor(repoDesc);

		try (FTClient client = getClient(base.getCurrentControllerId())) {
			ReturnCodeWithRef result = (ReturnCodeWithRef) client.call("createPITView", desc);
			if (result.getReturnCode() != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(result.getReturnCode());
			}
			device.requestAndWaitForUpdate();
			return result.getRef();
		}
	}

	/**
	 * The base volume is used only to choose the controller client and is found through the group
	 * in the graph; for an unknown group it stays null. A null groupRef sends nothing and returns
	 * without error. retainRepositoryMembers is passed to the array unchanged.
	 */
	public void deletePitGroup(String groupRef, boolean retainRepositoryMembers) throws Exception {
		UserVolume base = null;
		Optional<PITGroup> group = findById(device.getGraph().getHighLevelVolBundle().getPitGroup(), groupRef);

		if (group.isPresent()) {
			String baseVolumeRef = group.get().getBaseVolume();
			base = device.getVolumeService().getUserVolume(baseVolumeRef);
		}

		PITGroupDeletionDescriptor desc = new PITGroupDeletionDescriptor();
		if (groupRef != null) {
			desc.setPitGroupRef(groupRef);
			desc.setRetainRepositoryMembers(retainRepositoryMembers);
			try (FTClient client = getClient(base)) {

				ReturnCode ret = (ReturnCode) client.call("deletePITGroup", desc);
				if (ret != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(ret);
				}
				device.requestAndWaitForUpdate();
			}
		}
	}

	public List<PITConsistencyGroup> getConsistencyGroups() {
		PITConsistencyGroup[] cgs = device.getGraph().getHighLevelVolBundle().getPitConsistencyGroup();
		// A null array from the graph gives an empty ArrayList. Otherwise Arrays.asList wraps the
		// array, so the returned list is fixed-size.
		return cgs != null ? Arrays.asList(cgs) : new ArrayList<PITConsistencyGroup>();
	}

	/**
	 * Consistency groups are created here without a schedule. The checked reply is passed through
	 * updateDevice, and its ref is returned as the new group's id.
	 */
	public String createConsistencyGroup(ConsistencyGroupCreateRequest req) throws Exception {
		PITConsistencyGroupCreationDescriptor descriptor = new PITConsistencyGroupCreationDescriptor();
		descriptor.setLabel(req.name);
		descriptor.setAutoDeleteLimit(req.autoDeleteThreshold);
		descriptor.setFullWarnThreshold(req.fullWarnThresholdPercent);
		descriptor.setRepFullPolicy(req.repositoryFullPolicy);
		descriptor.setRollbackPriority(req.rollbackPriority);
		OptionalScheduleCreationDescriptor sch = new OptionalScheduleCreationDescriptor();
		sch.setOption(OptionalParameter.absent);
		sch.setDescriptor(new ScheduleCreationDescriptor());
		descriptor.setCgSchedule(sch);
		
		try(FTClient client = device.getConPool().getFTClient()){
			return updateDevice(checkResult((ReturnCodeWithRef)client.call("createPITConsistencyGroup", descriptor))).getRef();
		}
	}
	
	/**
	 * Linear search by group ref that returns null when no group matches. ref must be non-null,
	 * because equals is called on it.
	 */
	private PITConsistencyGroup getPITCG(String ref){
		for (PITConsistencyGroup pit : device.getGraph().getHighLevelVolBundle().getPitConsistencyGroup()){
			if (ref.equals(pit.getCgRef())){
				return pit;
			}
		}
		return null;
	}
	
	/**
	 * Builds a complete descriptor in which each null request field falls back to the group's
	 * current value, and hasOneParam records whether any field came from the request. If none did,
	 * the method returns without calling the array. Example: with only name set, it sends the new
	 * label plus the current limit, threshold, priority and policy.
	 */
	public void updateConsistencyGroup(String ref, ConsistencyGroupUpdateRequest req) throws Exception{
		PITConsistencyGroup pit = getPITCG(ref);
		if(null == pit){
			SanModelException.makeAndThrowSymbolException(ReturnCode.illegalParam);
		}
		PITConsistencyGroupParamsUpdateDescriptor descriptor = new PITConsistencyGroupParamsUpdateDescriptor();
		boolean hasOneParam = false;
		if(null != req.name){
			descriptor.setLabel(req.name);
			hasOneParam = true;
		}else{
			descriptor.setLabel(pit.getLabel());
		}
		if(null != req.autoDeleteThreshold){
			descriptor.setAutoDeleteLimit(req.autoDeleteThreshold);
			hasOneParam = true;
		}else{
			descriptor.setAutoDeleteLimit(pit.getAutoDeleteLimit());
		}
		if(null != req.fullWarnThresholdPercent){
			descriptor.setFullWarnThreshold(req.fullWarnThresholdPercent);
			hasOneParam = true;
		}else{
			descriptor.setFullWarnThreshold(pit.getFullWarnThreshold());
		}
		if(null != req.rollbackPriority){
			descriptor.setRollbackPriority(req.rollbackPriority);
			hasOneParam = true;
		}else{
			descriptor.setRollbackPriority(pit.getRollbackPriority());
		}
		if(null != req.repositoryFullPolicy){
			descriptor.setRepFullPolicy(req.repositoryFullPolicy);
			hasOneParam = true;
		}else{
			descriptor.setRepFullPolicy(pit.getRepFullPolicy());			
		}
		if(!hasOneParam){
			return;
		}
		descriptor.setCgRef(ref);
		try(FTClient client = device.getConPool().getFTClient()){
			updateDevice(checkResult((ReturnCode)client.call("setPITConsistencyGroupParams", descriptor)));
		}
	}
	
	/**
	 * The group's repositories are always deleted with it, since retainRepositoryMembers is fixed
	 * to false.
	 */
	public void deleteConsistencyGroup(String ref) throws Exception{
		PITConsistencyGroupDeletionDescriptor descriptor = new PITConsistencyGroupDeletionDescriptor();
		descriptor.setCgRef(ref);
		descriptor.setRetainRepositoryMembers(false);
		try(FTClient client = device.getConPool().getFTClient()){
			updateDevice(checkResult((ReturnCode)client.call("deletePITConsistencyGroup", descriptor)));
		}
	}
	
	/**
	 * Gathers members across every consistency group by calling the per-group overload. The list
	 * is presized to the number of snapshot groups, because each member comes from one snapshot
	 * group, and is trimmed afterwards.
	 */
	public List<PITCGMember> getConsistencyGroupMembers(){
		PITConsistencyGroup[] groups = device.getGraph().getHighLevelVolBundle().getPitConsistencyGroup();
		PITGroup[] pitGroups = device.getGraph().getHighLevelVolBundle().getPitGroup();
		ArrayList<PITCGMember> members = new ArrayList<>(pitGroups.length);
	
		for (PITConsistencyGroup g : groups){
			List<PITCGMember> groupMembers = getConsistencyGroupMembers(g.getCgRef());
			members.addAll(groupMembers);
		}
		
		members.trimToSize();
		return members;	
	}
	
	/**
	 * Builds one member for each snapshot group in the consistency group whose base resolves to a
	 * standard or thin volume; other bases are skipped. Capacity totals come from the group's
	 * repository volumes, used capacity and image count from the group's images, and the view
	 * count from views on the same base in the same consistency group.
	 */
	public List<PITCGMember> getConsistencyGroupMembers(String ref) {
		VolumeManagementService volumeService = device.getVolumeService();
		List<PITCGMember> result = new ArrayList<>();
		List<Snapshot> pits = getConsistencyGroupPits(ref);
		PitViewEx[] pitViews = device.getGraph().getHighLevelVolBundle().getPitView();

		for (PITGroup pg : device.getGraph().getHighLevelVolBundle().getPitGroup()) {
			if (pg.getConsistencyGroupRef().equals(ref)) {		
				PITCGMember member = new PITCGMember();
				
				MappableObject v = getMappableObjectFromRef(pg.getBaseVolume(), true); // We only want baseline volumes in consistency groups.
				
				if (v != null) {
					List<Volume> repos = volumeService.getRepositoryVolume(pg.getRepositoryVolume());
					for (Volume repo : repos) {
						// Example: a repository made of two volumes of 4 GB and 6 GB gives a
						// totalRepositoryCapacity of 10 GB and a totalRepositoryVolumes of 2.
						member.totalRepositoryCapacity += repo.getCapacity();
						member.totalRepositoryVolumes++;
					}
					member.consistencyGroupId = ref;
					member.volumeId = v.getId();
					member.volumeWwn = v.getWwn();
					member.baseVolumeName = v.getName();
					member.autoDeleteLimit = pg.getAutoDeleteLimit();
					member.fullWarnThreshold = pg.getFullWarnThreshold();
					member.clusterSize = pg.getClusterSize();
					// An auto-delete limit of zero means automatic deletion is off; any other
					// value turns autoDeleteSnapshots on.
					member.autoDeleteSnapshots = 0 != pg.getAutoDeleteLimit();
					member.pitGroupId = pg.getId();
					member.repositoryVolume = pg.getRepositoryVolume();		
					
					for (PIT pit : pits) {
						if (pg.getPitGroupRef().equals(pit.getPitGroupRef())) {
							member.usedRepositoryCapacity += pit.getRepositoryCapacityUtilization();
							member.totalSnapshotImages++;
						}
					}
					
					for(PitViewEx pitView : pitViews){
						if(member.volumeId.equals(pitView.getBaseVol()) && pg.getConsistencyGroupRef().equals(pitView.getConsistencyGroupId())){
							member.totalSnapshotVolumes++;
						}
					}
						
					result.add(member);
				}
			}
		}
		return result;
	}
	
	// Returns first if it is present, otherwise the result of the fallback
	private <T> java.util.Optional<T> or(java.util.Optional<T> first, Supplier<java.util.Optional<T>> fallback) {
		if (first.isPresent()) {
			return first;
		}
		return fallback.get();
	}
	
	/**
	 * Each id is looked up as a volume, falling back to its backing volume only when that lookup
	 * is empty; ids found by neither are ignored. Returns true as soon as one resolved volume
	 * reports the initializing action, which ends the stream early.
	 */
	boolean containsInitializingVolumes(Set<String> volumeIds){
		VolumeManagementService volumeService = device.getVolumeService();
		return volumeIds.stream()
				.map(ref -> or(volumeService.findVolume(ref), ()-> volumeService.getBackingVolume(ref)))
				.filter(java.util.Optional::isPresent)
				.map(java.util.Optional::get).anyMatch(v -> v.getAction() == VolumeAction.initializing);
	}

	/**
	 * Adds several volumes in one array call. Initializing volumes are rejected before the lock is
	 * taken. Under the lock, every key must resolve to a user volume, and the volume service
	 * converts the candidates in the map before each entry becomes a descriptor. The refs the
	 * array returns are passed back in its order.
	 */
	public List<String> addConsistencyGroupMembers(String groupRef, AddBatchCGMembersRequest req) throws Exception {
		PITConsistencyGroupAddMemberDescriptorList descriptorList = new PITConsistencyGroupAddMemberDescriptorList();
		
		Set<String> volumeIds = req.volumeToCandidates.keySet();

		if (containsInitializingVolumes(volumeIds)) {
			throw SanModelException.mkSymbolException(ReturnCode.volumeInitializing);
		}

		VolumeManagementService volumeService = device.getVolumeService();
		List<PITConsistencyGroupAddMemberDescriptor> descriptors = new ArrayList<>(req.volumeToCandidates.size());
		device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
		try {
			// The map is keyed by UserVolume, and a HashMap's iteration order is unspecified, so
			// descriptors are not necessarily sent in the request's order.
			Map<UserVolume,ConcatVolumeCandidate> candidateMap = new HashMap<>(req.volumeToCandidates.size());
			for (Map.Entry<String, ConcatVolumeCandidate> entry : req.volumeToCandidates.entrySet()) {
				UserVolume volume = volumeService.getUserVolume(entry.getKey());
				if (null == volume) {
					throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null, UserVolume.class.getSimpleName(), entry.getKey());
				}
				candidateMap.put(volume, entry.getValue());
			}

			volumeService.convertNewConcatVolumesToExisting(candidateMap);

			for (Map.Entry<UserVolume, ConcatVolumeCandidate> entry : candidateMap.entrySet()) {
				PITConsistencyGroupAddMemberDescriptor descriptor = new PITConsistencyGroupAddMemberDescriptor();
				descriptor.setCgRef(groupRef);
				ConcatVolumeCandidate candidate = entry.getValue();
				ConcatVolumeCreationDescriptor volumeCreationDescriptor = new ConcatVolumeCreationDescriptor();

				volumeCreationDescriptor.setCandidate(candidate);
				descriptor.setBaseVolume(entry.getKey().getId());
				VolumeMediaScanParams mediaScanParams = new VolumeMediaScanParams();
				// Every member in the batch shares the request's scan and parity flags.
				mediaScanParams.setEnable(req.scanMedia);
				mediaScanParams.setParityValidationEnable(req.validateParity);
				volumeCreationDescriptor.setMediaScanParams(mediaScanParams);
				descriptor.setRepositoryCandidate(volumeCreationDescriptor);
				descriptors.add(descriptor);
			}
			descriptorList.setAddMember(descriptors.toArray(new PITConsistencyGroupAddMemberDescriptor[descriptors.size()]));
			try (FTClient client = device.getConPool().getFTClient()) {
				ReturnCodeWithRefList result = updateDevice(checkResult((ReturnCodeWithRefList) client.call("addPITConsistencyGroupMember", descriptorList)));
				return Arrays.asList(result.getRefList());
			}
		} finally {
			device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();
		}
	}
	
	/**
	 * Single-volume variant. A non-null, non-empty repositoryPoolId must name an existing pool;
	 * the lookup only validates it. A supplied candidate is used as is; otherwise one sized by
	 * repositoryPercent is searched for in that pool, or anywhere when the id is null. Returns the
	 * base volume's id, not a ref from the array.
	 */
	public String addConsistencyGroupMember(String groupRef, AddConsistencyGroupMemberRequest req) throws Exception{
		PITConsistencyGroupAddMemberDescriptorList descriptorList = new PITConsistencyGroupAddMemberDescriptorList();
		PITConsistencyGroupAddMemberDescriptor descriptor = new PITConsistencyGroupAddMemberDescriptor();
		descriptor.setCgRef(groupRef);
		VolumeManagementService volumeService = device.getVolumeService();
		UserVolume volume = volumeService.getUserVolume(req.volumeId);
		if(null == volume){
			throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null, UserVolume.class.getSimpleName(), req.volumeId);
		}
		descriptor.setBaseVolume(volume.getId());
		
		device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
		try {
		
			if(null != req.repositoryPoolId && !req.repositoryPoolId.isEmpty()) {
				VolumeGroup pool = volumeService.getPool(req.repositoryPoolId);
				if(null == pool){
					throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null, VolumeGroupEx.class.getSimpleName(), req.repositoryPoolId);
				}
			}

			ConcatVolumeCandidate candidate;
			if(req.repositoryCandidate != null){
				candidate = req.repositoryCandidate;		
			}else{		
				ConcatVolumeCandidateRequest request = new ConcatVolumeCandidateRequest();
				request.setBaseVolumeRef(volume.getId());
				request.setPercentCapacity(req.repositoryPercent);
				Optional<ConcatVolumeCandidate> candidateOptional = findConcatVolumeCandidate(request, Optional.fromNullable(req.repositoryPoolId));
				if (!candidateOptional.isPresent()) {
					throw SanModelException.mkDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
				}
				candidate = candidateOptional.get();
			}
			
			// New repository volumes get a label generated from the graph; candidates that reuse
			// existing capacity keep theirs.
			if(ConcatVolumeCandidateType.newVol.equals(candidate.getCandType())){
				String label = CommonFunctions.getNewRepositoryName(device.getGraph());
				candidate.getNewVolCandidate().setMemberVolumeLabel(label);
			}
			ConcatVolumeCreationDescriptor volumeCreationDescriptor = new ConcatVolumeCreationDescriptor();
			volumeCreationDescriptor.setCandidate(candidate);
			VolumeMediaScanParams mediaScanParams = new VolumeMediaScanParams();
			mediaScanParams.setEnable(req.scanMedia);
			mediaScanParams.setParityValidationEnable(req.validateParity);
			volumeCreationDescriptor.setMediaScanParams(mediaScanParams);
			descriptor.setRepositoryCandidate(volumeCreationDescriptor);
			descriptorList.setAddMember(new PITConsistencyGroupAddMemberDescriptor[]{descriptor});
			try(FTClient client = device.getConPool().getFTClient()){
				updateDevice(checkResult((ReturnCodeWithRefList)client.call("addPITConsistencyGroupMember", descriptorList)));
			}
			return volume.getId();
		}
		finally{
			device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();
		}
	}

	/**
	 * Finds the snapshot group that ties this volume to the consistency group; if several matched,
	 * the last would be used. Without a match, objectNotFound is thrown. The call goes through a
	 * client for the volume's current controller, and retainRepositoryMembers ends up set from
	 * retainRepositories.
	 */
	public void removeConsistencyGroupMember(String groupRef, String id,  boolean retainRepositories) throws Exception{
		PITConsistencyGroupRemoveMemberDescriptor descriptor = new PITConsistencyGroupRemoveMemberDescriptor();
		descriptor.setCgRef(groupRef);
		descriptor.setRetainRepositoryMembers(false);
		VolumeManagementService volumeService = device.getVolumeService();
		UserVolume volume = volumeService.getUserVolume(id);

		if(null == volume){
			throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null, UserVolume.class.getSimpleName(), id);
		}

		for(PITGroup pg : device.getGraph().getHighLevelVolBundle().getPitGroup()){
			if(pg.getBaseVolume().equals(volume.getId()) && groupRef.equals(pg.getConsistencyGroupRef())){
				descriptor.setMemberRef(pg.getPitGroupRef());
			}
		}
		
		if(null == descriptor.getMemberRef()){
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, new Exception("Cannot find member from id!"));
		}
		
		descriptor.setRetainRepositoryMembers(retainRepositories);		
		try(FTClient client = device.getConPool().getFTClient(volume.getCurrentControllerId(),true)){
			updateDevice(checkResult((ReturnCode)client.call("removePITConsistencyGroupMember", descriptor)));
		}
	}
	
	/**
	 * Takes one image per member in a single call and returns the new image refs as a HashSet, so
	 * their order is not kept.
	 */
	public Set<String> createConsistencyGroupSnapshot(String groupRef) throws Exception{
		try(FTClient client = device.getConPool().getFTClient()){
			String[] ids = updateDevice(checkResult((ReturnCodeWithRefList)client.call("createCGPIT", groupRef))).getRefList();
			device.requestAndWaitForUpdate();
			return new HashSet<String>(Arrays.asList(ids));
		}
	}
	
	/**
	 * Deletes the consistency group's images with this sequence number. sequenceNumber is unboxed
	 * into the array, so a null value throws NullPointerException before any call is made.
	 */
	public void deleteConsistencyGroupSnapshots(String groupRef, Long sequenceNumber) throws Exception{
		PITConsistencyGroupPITDeletionDescriptor descriptor =new PITConsistencyGroupPITDeletionDescriptor();
		descriptor.setCgRef(groupRef);
		descriptor.setPitSequenceNumber(new long[]{sequenceNumber});
		
		try(FTClient client = device.getConPool().getFTClient()){
			updateDevice(checkResult((ReturnCode)client.call("deleteCGPIT", descriptor)));
		}
	}
	
	/**
	 * Works in two passes. The first collects the refs of snapshot groups in the consistency
	 * group, and the second keeps every image whose group is in that set, in the order of the
	 * graph's image array.
	 */
	public List<Snapshot> getConsistencyGroupPits(String groupRef){
		List<Snapshot> pits = new ArrayList<Snapshot>();
		Set<String> groups = new HashSet<String>();
		for (PITGroup g : device.getGraph().getHighLevelVolBundle().getPitGroup()){
			if(g.getConsistencyGroupRef().equals(groupRef)){
				groups.add(g.getPitGroupRef());
			}
		}
		
		for (Snapshot p : device.getGraph().getHighLevelVolBundle().getPit()){
			if(groups.contains(p.getPitGroupRef())){
				pits.add(p);
			}
		}
		return pits;
	}
	
	/**
	 * Keeps the consistency group views whose group ref equals groupRef, in graph order.
	 */
	public List<PITConsistencyGroupView> getConsistencyGroupPitViews(String groupRef){
		List<PITConsistencyGroupView> pits = new ArrayList<PITConsistencyGroupView>();
		for(PITConsistencyGroupView view : device.getGraph().getHighLevelVolBundle().getPitConsistencyGroupView()){
			if(view.getGroupRef().equals(groupRef)){
				pits.add(view);
			}
		}
		return pits;
	}

	public void rollbackConsystencyGroupPits(String groupRef, long pitSequenceNumber) throws Exception{
		PITConsistencyGroupRollbackStartDescriptor descriptor =new PITConsistencyGroupRollbackStartDescriptor(); 
		descriptor.setCgRef(groupRef);
		descriptor.setPitSequenceNumber(pitSequenceNumber);
		// A sequence number of -1 is rejected with objectNotFound before anything is sent; any
		// other value goes to the array unchanged.
		if(-1 == descriptor.getPitSequenceNumber()){
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, new Exception("Cannot get pit from id!"));
		}
		try(FTClient client = device.getConPool().getFTClient()){
			updateDevice(checkResult((ReturnCode)client.call("startCGRollback", descriptor)));
		}
	}
	
	/**
	 * Creates one view per member image at a chosen sequence number, all in one call. With pitId
	 * set, that image's sequence number is written back into req, and every image in the group
	 * with the same number is targeted; an unknown pitId leaves the targets empty. Without pitId,
	 * req.pitSequenceNumber selects the images directly.
	 */
	public String createConsistencyGroupSnapshotView(String groupRef, CreateConsistencyGroupSnapshotViewRequest req) throws Exception{
		PITConsistencyGroupViewCreationDescriptor descriptor = new PITConsistencyGroupViewCreationDescriptor();
		descriptor.setCgRef(groupRef);
		descriptor.setLabel(req.name);
		List<Snapshot> pitTargets = new ArrayList<>();
		List<Snapshot> pits = getConsistencyGroupPits(groupRef);
		if(req.pitId != null){	
			for (Snapshot p : pits){
				if(p.getPitRef().equals(req.pitId)){
					req.pitSequenceNumber = p.getPitSequenceNumber();
					for (Snapshot q : pits){
						if(q.getPitSequenceNumber() == req.pitSequenceNumber){
							pitTargets.add(q);
						}
					}
					break;
				}
			}	
		}else{
			for (Snapshot p : pits){
				if(p.getPitSequenceNumber() == req.pitSequenceNumber){
					pitTargets.add(p);
				}
			}	
		}
		
		// Example: three member groups imaged together at sequence 7 give three targets and three
		// view descriptors. No image at the sequence number means objectNotFound.
		if (pitTargets.isEmpty()){
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, new Exception("Cannot pit from id!"));
		}
		descriptor.setPitSequenceNumber(req.pitSequenceNumber);

		VolumeManagementService volumeService = device.getVolumeService();

		List<PITViewCreationDescriptor> viewCreationDescriptors = new ArrayList<>(pitTargets.size());
		
		VolumeMediaScanParams params = new VolumeMediaScanParams();
		params.setEnable(req.scanMedia);
		params.setParityValidationEnable(req.validateParity);
		device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
		try{
			for (Snapshot pit : pitTargets) {
				UserVolume v = volumeService.getUserVolume(pit.getBaseVol());
				if (v == null) {
					LOG.info("Unable to find the base volume for the snapshot: " + pit.getId() + " on device " + device.getId());
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, UserVolume.class.getSimpleName(), pit.getBaseVol());
				}
	
				PITViewCreationDescriptor pitViewCreationDescriptor = new PITViewCreationDescriptor();
				pitViewCreationDescriptor.setBasePIT(pit.getPitRef());
				// Each view uses a fixed full warning threshold of 80 and takes the request's name
				// as its label.
				pitViewCreationDescriptor.setFullWarnThreshold(80);
				pitViewCreationDescriptor.setViewLabel(req.name);
				PITViewRepositoryCreationDescriptor repositoryDescriptor = new PITViewRepositoryCreationDescriptor();
				repositoryDescriptor.setAccessMode(req.accessMode);
				
				// Read-write views first validate the optional pool, then search a candidate for
				// each base volume, sized by repositoryPercent. The volume service converts the
				// candidate before it is wrapped with the request's scan and parity flags.
				// Read-only views get an empty concat descriptor.
				if(PITViewAccessMode.readWrite.equals(req.accessMode)){
					if (req.repositoryPoolId != null) {
						VolumeGroupEx volumeGroup = volumeService.getPool(req.repositoryPoolId);
						if (volumeGroup == null) {
							LOG.info("Unable to find the volumeGroup: " + req.repositoryPoolId + " designated as the target repository on device " + device.getId());
							throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, VolumeGroupEx.class.getSimpleName(), req.repositoryPoolId);
						}
					}
					
							
					ConcatVolumeCandidateRequest concatCandidateRequest = new ConcatVolumeCandidateRequest(pit.getBaseVol(),req.repositoryPercent);
					
					Optional<ConcatVolumeCandidate> candidate = findConcatVolumeCandidate(concatCandidateRequest, Optional.fromNullable(req.repositoryPoolId));
					
					if (!candidate.isPresent()) {
						LOG.info(MessageFormat.format("Unable to find a volumeCandidate for the UserVolume: {0} of type {1} with a size of {2} bytes on device " + device.getId(),
							 	v.getId(),v.getObjectType(), FileUtils.byteCountToDisplaySize(v.getTotalSizeInBytes())));
						throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
					}
					ConcatVolumeCandidate cand = candidate.get();
					ConcatVolumeCreationDescriptor cvDescriptor = new ConcatVolumeCreationDescriptor();
					volumeService.convertNewConcatVolumeToExisting(v, cand);
					cvDescriptor.setCandidate(cand);
					VolumeMediaScanParams scanParams = new VolumeMediaScanParams();
					scanParams.setEnable(req.scanMedia);
					scanParams.setParityValidationEnable(req.validateParity);
					cvDescriptor.setMediaScanParams(scanParams);
					repositoryDescriptor.setRepositoryCandidate(cvDescriptor);
				}else{
					repositoryDescriptor.setRepositoryCandidate(new ConcatVolumeCreationDescriptor());	
				}
				pitViewCreationDescriptor.setRepositoryDescriptor(repositoryDescriptor);
				viewCreationDescriptors.add(pitViewCreationDescriptor);
			}
			descriptor.setViewCreationDescriptor(viewCreationDescriptors.toArray(new PITViewCreationDescriptor[viewCreationDescriptors.size()]));
			return doCreatePITConsistencyGroupView(descriptor);
		}finally{
			device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();	
		}
	}

	/**
	 * Sends the complete request, checks the result, waits for a device update and returns the new
	 * consistency group view's ref.
	 */
	private String doCreatePITConsistencyGroupView(PITConsistencyGroupViewCreationDescriptor descriptor) throws Exception{
		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCodeWithRef result = (ReturnCodeWithRef) client.call("createPITConsistencyGroupView", descriptor);
			checkResult(result);
			device.requestAndWaitForUpdate();
			return result.getRef();
		}
	}
	
	/**
	 * Variant in which the caller lists each image and, for read-write views, its candidate.
	 * Requests whose image has a different sequence number are removed from req.requests through
	 * the iterator, so the caller's list changes. An unknown image ref throws invalidReference.
	 */
	public String createConsistencyGroupSnapshotView(String groupRef, CreateCGSnapshotViewManualRequest req) throws Exception{
		PITConsistencyGroupViewCreationDescriptor descriptor = new PITConsistencyGroupViewCreationDescriptor();
		descriptor.setCgRef(groupRef);
		descriptor.setLabel(req.name);				
		long pitSequenceNumber = req.pitSequenceNumber;
		
		// Image lookups go through the copy service that the device returns rather than through
		// this instance.
		CopyManagementService service = device.getCopyService();
		Map<String,Snapshot> snapshotMap = Maps.newHashMapWithExpectedSize(req.requests.size());
		for(Iterator<CGSnapshotViewRequest> iter = req.requests.iterator() ; iter.hasNext();){
			CGSnapshotViewRequest viewRequest = iter.next();
			String pitRef = viewRequest.pitId;
			Optional<Snapshot> snap = service.getPit(pitRef);
			
			if(!snap.isPresent()){
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, Snapshot.class.getSimpleName(), pitRef);
			}
			
			Snapshot snapshot = snap.get();
			
			if(snapshot.getPitSequenceNumber() == pitSequenceNumber){
				snapshotMap.put(viewRequest.pitId, snapshot);
			}else{
				iter.remove();
			}
		}
		
		// Every read-write request must bring a candidate, or InvalidParameterException naming
		// candidate and accessMode is thrown. Candidates are keyed by the image object from
		// snapshotMap, which the later loop uses again, so its lookups find them.
		Map<Snapshot,ConcatVolumeCandidate> candidateMap = Maps.newHashMapWithExpectedSize(req.requests.size());
		for(CGSnapshotViewRequest viewRequest : req.requests){
			if(PITViewAccessMode.readWrite.equals(viewRequest.accessMode)){
				if(viewRequest.candidate != null){
					Snapshot snapshot = snapshotMap.get(viewRequest.pitId);
					candidateMap.put(snapshot, viewRequest.candidate);
				}else{
					throw new InvalidParameterException("A candidate was not provided for a requested readWrite enabled view.",Lists.newArrayList("candidate","accessMode"));
				}
			}
		}
		
		VolumeManagementService volumeService = device.getVolumeService();
		// Only new-volume candidates are collected by base volume and handed to
		// convertNewConcatVolumesToExisting in one batch; candidates of other types are left as
		// they are.
		if(!candidateMap.isEmpty()){
			Map<UserVolume,ConcatVolumeCandidate> baseToCandidate = Maps.newHashMapWithExpectedSize(candidateMap.size());
			for (Map.Entry<Snapshot, ConcatVolumeCandidate> entry : candidateMap.entrySet()) {
				Snapshot target = entry.getKey();
				ConcatVolumeCandidate candidate = entry.getValue();
				if (ConcatVolumeCandidateType.newVol.equals(candidate.getCandType())) {
					UserVolume v = volumeService.getUserVolume(target.getBaseVol());
					if (v != null) {
						baseToCandidate.put(v, candidate);
					} else {
						throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, UserVolume.class.getSimpleName(), target.getBaseVol());
					}
				}
			}
			volumeService.convertNewConcatVolumesToExisting(baseToCandidate);	
		}
		
		// If every request was filtered out for its sequence number, objectNotFound is thrown and
		// nothing is sent.
		if(req.requests.isEmpty()){
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		descriptor.setPitSequenceNumber(pitSequenceNumber);
		List<PITViewCreationDescriptor> viewCreationDescriptors = new ArrayList<>(req.requests.size());
		device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().lock();
	
		try {
			for (CGSnapshotViewRequest request : req.requests) {
				Snapshot snapshot = snapshotMap.get(request.pitId);
				PITViewCreationDescriptor pitViewCreationDescriptor = new PITViewCreationDescriptor();
				pitViewCreationDescriptor.setBasePIT(snapshot.getId());
				pitViewCreationDescriptor.setFullWarnThreshold(80);
				pitViewCreationDescriptor.setViewLabel(req.name);

				PITViewRepositoryCreationDescriptor repositoryDescriptor = new PITViewRepositoryCreationDescriptor();
				repositoryDescriptor.setAccessMode(request.accessMode);
				// Each view takes its scan and parity flags from its own request, while the other
				// overload applies one set to all views.
				VolumeMediaScanParams params = new VolumeMediaScanParams();
				params.setEnable(request.scanMedia);
				params.setParityValidationEnable(request.validateParity);
				
				if(PITViewAccessMode.readWrite.equals(request.accessMode)){
					ConcatVolumeCandidate candidate = candidateMap.get(snapshot);
					ConcatVolumeCreationDescriptor desc = new ConcatVolumeCreationDescriptor();
					desc.setCandidate(candidate);
					desc.setMediaScanParams(params);
					repositoryDescriptor.setRepositoryCandidate(desc);
				}else{
					repositoryDescriptor.setRepositoryCandidate(new ConcatVolumeCreationDescriptor());	
				}
				pitViewCreationDescriptor.setRepositoryDescriptor(repositoryDescriptor);
				viewCreationDescriptors.add(pitViewCreationDescriptor);
			}
			
			descriptor.setViewCreationDescriptor(viewCreationDescriptors.toArray(new PITViewCreationDescriptor[viewCreationDescriptors
				.size()]));
			return doCreatePITConsistencyGroupView(descriptor);
		}finally{
			device.getLockByName("VOLUME_CREATION_LOCK - %s").writeLock().unlock();	
		}
	}

	/**
	 * The view's repositories are always deleted with it, since retainRepositoryMembers is fixed
	 * to false.
	 */
	public void deleteConsistencyGroupSnapshotView(String viewRef) throws Exception{
		PITConsistencyGroupViewDeletionDescriptor descriptor = new PITConsistencyGroupViewDeletionDescriptor();
		descriptor.setCgViewRef(viewRef);
		descriptor.setRetainRepositoryMembers(false);
		try(FTClient client = device.getConPool().getFTClient()){
			updateDevice(checkResult((ReturnCode)client.call("deletePITConsistencyGroupView", descriptor)));
		}	
	}

	/**
	 * Wraps the single ref in a list for deletePits.
	 */
	public void deletePit(String pitRef) throws Exception {
		List<String> pitList = new ArrayList<>(1);
		pitList.add(pitRef);
		deletePits(pitList);
	}

	/**
	 * An empty list sends nothing. Otherwise all refs go in one deletePIT call, followed by a
	 * device update.
	 */
	private void deletePits(List<String> pitRefs) throws Exception {
		PITRefList refs = new PITRefList();
		if (pitRefs != null) {
			refs.setPitRef(pitRefs.toArray(new String[pitRefs.size()]));
		}
		if (refs.getPitRef().length > 0) {
			try (FTClient client = device.getConPool().getFTClient()) {

				ReturnCode ret = (ReturnCode) client.call("deletePIT", refs);
				if (ret != ReturnCode.ok) {
					SanModelException.makeAndThrowSymbolException(ret);
				}
				device.requestAndWaitForUpdate();
			}
		}
	}

	/**
	 * retainRepositoryMembers is passed through, so the caller decides whether the view's
	 * repository volumes survive.
	 */
	public void deletePitView(PitViewEx pitView, boolean retainRepositoryMembers) throws Exception {
		PITViewDeletionDescriptor desc = new PITViewDeletionDescriptor();
		desc.setViewRef(pitView.getId());
		desc.setRetainRepositoryMembers(retainRepositoryMembers);
		try (FTClient client = getClient(pitView)) {

			ReturnCode ret = (ReturnCode) client.call("deletePITView", desc);
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Groups images by their snapshot group ref, keeping each group's images in the graph's array
	 * order. Groups with no images get no key.
	 */
	public Map<String, List<PIT>> getPitGroupToPitMap() {
		Map<String, List<PIT>> ret = new HashMap<>();

		ObjectBundle graph = device.getGraph();
		PIT[] pits = graph.getHighLevelVolBundle().getPit();
		for (PIT pit : pits) {
			String gRef = pit.getPitGroupRef();
			if (ret.containsKey(gRef)) {
				ret.get(gRef).add(pit);
			} else {
				ret.put(gRef, new ArrayList<PIT>());
				ret.get(gRef).add(pit);
			}
		}

		return ret;
	}

	/**
	 * Finds the group by ref, with the last match winning, and fails with objectNotFound if there
	 * is none. Null request fields keep the current label, limit, threshold, policy and rollback
	 * priority. Example: with only warningThreshold 75 set, it sends 75 and leaves every other
	 * value unchanged.
	 */
	public void changePitGroupParams(String groupRef, SnapshotGroupUpdateRequest req) throws Exception{
		PITGroup group = null;
		for (PITGroup g : device.getGraph().getHighLevelVolBundle().getPitGroup()){
			if (g.getPitGroupRef().equals(groupRef)){
				group = g;
			}
		}
		
		if (group == null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, new Exception("PIT Group"));
		}
		
		PITGroupParamsUpdateDescriptor desc = new PITGroupParamsUpdateDescriptor();
		desc.setAutoDeleteLimit(req.autoDeleteLimit != null ? req.autoDeleteLimit.intValue() : group.getAutoDeleteLimit());
		desc.setFullWarnThreshold(req.warningThreshold != null ? req.warningThreshold.intValue() : group.getFullWarnThreshold());
		desc.setPitGroupLabel(req.name != null ? req.name : group.getLabel());
		desc.setRepFullPolicy(req.fullPolicy != null ? req.fullPolicy : group.getRepFullPolicy());
		desc.setPitGroupRef(groupRef);
		desc.setRollbackPriority(req.rollbackPriority != null ? req.rollbackPriority : group.getRollbackPriority());
		changePitGroupParams(desc);
	}
	
	/**
	 * Sends the descriptor unchanged; the overload above fills every field from the request or the
	 * group before calling this.
	 */
	public void changePitGroupParams(PITGroupParamsUpdateDescriptor desc) throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode ret = (ReturnCode) client.call("setPITGroupParams", desc);
			if (ret != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(ret);
			}
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Does nothing unless the view is currently read-only. A missing threshold or repository
	 * percentage falls back to the array's snapshot group defaults, and a missing candidate is
	 * searched for without a pool restriction. The candidate search and the conversion call both
	 * run under the volume-creation write lock, which is released in finally.
	 */
	public void convertReadonlyViewToReadWrite(PitViewEx view, SnapshotVolumeModeConversionRequest request) throws Exception {
		if(PITViewAccessMode.readOnly.equals(view.getAccessMode())){
			SystemAttributeDefaults defaults = getSystemDefaults();
			PITViewRWConversionDescriptor desc = new PITViewRWConversionDescriptor();
			desc.setFullWarnThreshold(
				request.fullThreshold != null ? request.fullThreshold :
					defaults.getPitGroupsDefaultAttributes().getDefaultRepositoryUtilizationWarningThreshold()
			);

			desc.setViewRef(view.getId());
			Optional<ConcatVolumeCandidate> candidate = Optional.fromNullable(request.repositoryCandidate);
			ReadWriteLock volumeLock = device.getLockByName("VOLUME_CREATION_LOCK - %s");
			volumeLock.writeLock().lock();
			try {
				if (!candidate.isPresent()) {
					double repositoryPercentage =
						(request.repositoryPercentage != null) ?
							request.repositoryPercentage :
							defaults.getPitGroupsDefaultAttributes().getDefaultRepositoryCapacityAsPercentOfBaseCapacity();
					ConcatVolumeCandidateRequest concatCandidateRequest = new ConcatVolumeCandidateRequest(view.getBaseVol(), repositoryPercentage);
					candidate = findConcatVolumeCandidate(concatCandidateRequest, Optional.<String>absent());
				}
				if (!candidate.isPresent()) {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
				}
				ConcatVolumeCreationDescriptor cvDescriptor = new ConcatVolumeCreationDescriptor();
				cvDescriptor.setCandidate(candidate.get());
				// A default VolumeMediaScanParams is sent, not one built from the request.
				cvDescriptor.setMediaScanParams(new VolumeMediaScanParams());
				desc.setRepositoryCandidate(cvDescriptor);
				try (FTClient client = getClient(view)) {
					ReturnCode result = (ReturnCode) client.call("convertReadOnlyPITViewToReadWrite", desc);
					checkResult(result);
					device.requestAndWaitForUpdate();
				}
			} finally {
				volumeLock.writeLock().unlock();
			}
		}
	}

	public void changePitViewParams(PitViewEx view, SnapshotViewUpdateRequest req) throws Exception{
		PITViewParamsUpdateDescriptor desc = new PITViewParamsUpdateDescriptor();
		// A null fullThreshold keeps the view's current threshold.
		desc.setFullWarnThreshold(req.fullThreshold != null ? req.fullThreshold : view.getFullWarnThreshold());
		// Member views get an empty label whatever req.name holds. Other views take the new name
		// or keep their current label.
		if (view.getMembership().getViewType().equals(PITViewType.member)) {
			desc.setViewLabel("");
		} else if (req.name != null) {
			desc.setViewLabel(req.name);
		} else {
			desc.setViewLabel(view.getLabel());
		}
		desc.setViewRef(view.getId());

		try (FTClient client = getClient(view)) {
			ReturnCode ret = (ReturnCode) client.call("setPITViewParams", desc);
			checkResult(ret);
			device.requestAndWaitForUpdate();
		}
	}
	
	/**
	 * Turns the request's schedule into array descriptors. The target object is optional. The
	 * calendar is filled according to scheduleMethod: weekly requires daysOfWeek, monthlyDate
	 * requires both daysOfMonth and monthsOfYear, and any other method is rejected.
	 */
	private ScheduleCreationDescriptor buildScheduleCreationDescriptor(ScheduleCreateRequest request) throws Exception{
		ScheduleCreationDescriptor descriptor = new ScheduleCreationDescriptor();
		descriptor.setAction(request.action);
		OptionalTargetObject target = new OptionalTargetObject();
		if(request.targetObject == null){
			target.setOption(OptionalParameter.absent);
		}else{
			target.setOption(OptionalParameter.present);
			target.setObject(request.targetObject);		
		}

		descriptor.setTargetObject(target);		
		ScheduleCalendar calendar = new ScheduleCalendar();
		calendar.setScheduleMethod(request.scheduleMethod);
		
		switch(request.scheduleMethod){
			case daily :
				ScheduleDaily daily = new ScheduleDaily();
				daily.setDailySchedule(request.dailySchedule);
				calendar.setDaily(daily);
				break;
			case weekly : 
				if(request.daysOfWeek == null){
					throw new InvalidParameterException("daysOfWeek");
				}
				ScheduleWeekly weekly = new ScheduleWeekly();
				weekly.setDaysOfWeek(request.daysOfWeek);
				weekly.setDailySchedule(request.dailySchedule);
				calendar.setWeekly(weekly);
				break;
			case monthlyDate : 
				if(request.daysOfMonth == null){
					throw new InvalidParameterException("daysOfMonth");
				}
				if(request.monthsOfYear == null){
					throw new InvalidParameterException("monthsOfYear");
				}
				ScheduleMonthlyByDate byDate = new ScheduleMonthlyByDate();
				byDate.setDaysOfMonth(request.daysOfMonth);
				byDate.setMonthsOfYear(request.monthsOfYear);
				byDate.setDailySchedule(request.dailySchedule);
				calendar.setMonthlyByDate(byDate);
				break;
			default :
				throw new InvalidParameterException("scheduleMethod");
			
		}
		Schedule schedule = new Schedule();
		schedule.setCalendar(calendar);
		schedule.setStartDate(request.startDate);
		Recurrence recurrence = new Recurrence();
		// An endDate of 0 makes the schedule repeat without end; any other value is set as the
		// recurrence end date. The descriptor is always sent enabled.
		if(request.endDate == 0){
			recurrence.setRecurrenceType(RecurrenceType.unlimited);
		}else{
			recurrence.setRecurrenceType(RecurrenceType.endDate);
			recurrence.setRecurrenceEndDate(request.endDate);
		}
		schedule.setRecurrence(recurrence);
		schedule.setTimezone(request.timezone);	
		descriptor.setSchedule(schedule);
		descriptor.setEnabled(true);
		return descriptor;
	}
	
	/***
	 * Fetches snapshot group repository utilization for the given groups.
	 * 
	 * @param groups
	 * @return the utilizations reported by the array
	 * @throws Exception
	 */
	public List<PITGroupRepositoryUtilization> getPitGroupRepositoryUtilization(Collection<? extends PITGroup> groups) throws Exception{
		PITGroupRefList list = new PITGroupRefList();
		// Ids are collected as a set through getKeySet, so duplicates are asked for once. The
		// array's reply decides the order and length of the result, which Arrays.asList returns as
		// a fixed-size list.
		Set<String> ids = getKeySet(groups);
		list.setPitGroupRef(ids.toArray(new String[ids.size()]));
		try (FTClient client = device.getConPool().getFTClient()) {
			PITGroupRepositoryUtilizationListReturned result = (PITGroupRepositoryUtilizationListReturned)client.call("getPITGroupRepositoryUtilization", list);
			checkResult(result.getReturnCode());
			return Arrays.asList(result.getUtilization().getRepositoryUtilization());
		}
		
	}
	

	
	/***
	 * Fetches snapshot view repository utilization for the given views.
	 * @param views
	 * @return the utilizations reported by the array
	 * @throws Exception
	 */
	public List<PITViewRepositoryUtilization> getPitViewRepositoryUtilization(Collection<? extends PITView> views) throws Exception{
		PITViewRefList list = new PITViewRefList();
		// The same pattern as for groups: ids are deduplicated, one call is made, the reply's code
		// is checked, and its entries are returned as a fixed-size list.
		Set<String> ids = getKeySet(views);
		list.setPitViewRef(ids.toArray(new String[ids.size()]));
		try (FTClient client = device.getConPool().getFTClient()) {
			PITViewRepositoryUtilizationListReturned result = (PITViewRepositoryUtilizationListReturned)client.call("getPITViewRepositoryUtilization", list);
			checkResult(result.getReturnCode());
			return Arrays.asList(result.getUtilization().getRepositoryUtilization());
		}
		
	}

	/***
	 * Fetch snapshot repository utilization. The returned results always match the input length.
	 * This method queries each controller in turn until every snapshot has been reported; snapshots
	 * that no controller reports get a placeholder whose repositoryUsage is negative one (-1).
	 * 
	 * @param volumes
	 * @return
	 * @throws Exception
	 */
	public List<RepositoryUtilization> getSnapshotRepositoryUtilization(Collection<? extends SnapshotVolume> volumes) throws Exception{
		// The input is copied, so the pending list can shrink without touching the caller's
		// collection. Each controller, in graph order, is asked only about snapshots not yet
		// reported, and the loop ends early once all are covered.
		List<? extends SnapshotVolume> snapshots = new ArrayList<>(volumes);
		 
		Set<String> keySet = new HashSet<>(volumes.size());
		List<RepositoryUtilization> ret = Lists.newArrayListWithExpectedSize(volumes.size());
		Controller[] controllers = device.getGraph().getController();
		
		for(int j = 0; j < controllers.length && !snapshots.isEmpty() ; j++){
			String controllerRef = controllers[j].getControllerRef();
			
			List<RepositoryUtilization> results = getSnapshotRepositoryUtilization(Optional.fromNullable(controllerRef),snapshots);
			for(RepositoryUtilization utilization : results){
				// Entries with an empty snapshot ref are dropped, so they neither join the result
				// nor mark any snapshot as reported.
				if(!CommonFunctions.isEmptyRef(utilization.getSnapRef())){
					ret.add(utilization);
					keySet.add(utilization.getSnapRef());
				}
			}		
			
			// Example: for snapshots A, B and C, if controller one reports A and controller two
			// reports B, C stays pending. The result is then A, B and a placeholder for C.
			for(Iterator<? extends SnapshotVolume> iterator = snapshots.iterator(); iterator.hasNext();){
				SnapshotVolume volume = iterator.next();
				if(keySet.contains(volume.getId())){
					iterator.remove();
				}
			}
		}

		if(!snapshots.isEmpty()){
			for(SnapshotVolume v : snapshots){
				RepositoryUtilization placeholder = new RepositoryUtilization();
				placeholder.setRepositoryUsage(-1);
				placeholder.setSnapRef(v.getId());
				ret.add(placeholder);
			}
		}

		return ret;
	}	

	/***
	 * Fetches Snapshot Utilization from a particular controller. Note that the returned list is not guaranteed to be of equal length to the list requested.
	 * @param controllerRef
	 * @param volumes
	 * @return
	 * @throws Exception
	 */
	private List<RepositoryUtilization> getSnapshotRepositoryUtilization(Optional<String> controllerRef,Collection<? extends SnapshotVolume> volumes) throws Exception {
		// Asks one controller when a ref is given, otherwise the default client. The reply's code
		// is checked and its entries are returned as reported.
		SnapshotRefList list = new SnapshotRefList();
		Set<String> ids = getKeySet(volumes);
		list.setSnapshotRef(ids.toArray(new String[ids.size()]));

		try (FTClient client = controllerRef.isPresent() ? getClient(controllerRef.get()) : getClient()) {
			RepositoryUtilizationList result = (RepositoryUtilizationList) client.call("getRepositoryUtilization", list);
			checkResult(result.getRetCode());
			return Arrays.asList(result.getUtilization());
		}
	}

}
