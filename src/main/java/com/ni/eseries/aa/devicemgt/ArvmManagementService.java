/*
 * Manages asynchronous mirror groups on one storage device: it reads groups, members and
 * incomplete members from the device's cached object graph and changes them through named remote
 * calls on pooled connections. Read methods add the remote array's id and label to each record,
 * looked up through the shared device manager. Write methods build a descriptor, send it, check
 * the return code and pass the result to updateDevice; group creation and primary-member addition
 * repeat the call, fetching a fresh remote password on each attempt. Adding a member spans two
 * arrays: the primary member is added here, the matching incomplete member is completed on the
 * remote array, and the primary member is removed again if that step fails. Member additions hold
 * a named volume-creation write lock while they choose and claim repository capacity.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.ArvmPortType;
import com.ni.eseries.aa.devicemgt.model.AsyncMirrorRemoteConnection;
import com.ni.eseries.aa.devicemgt.model.PremiumFeatureType;
import com.ni.eseries.aa.devicemgt.model.RemoteCandidate;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.AsyncCommunicationData;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupConnectivityTestRequest;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupCreateRequest;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupMemberCompletionRequest;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupMemberCreateRequest;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupUpdateRequest;
import com.ni.eseries.aa.restapi.beans.ConcatVolumeCandidateRequest;

import devmgr.api.model.Amg;
import devmgr.api.model.AmgIncompleteMember;
import devmgr.api.model.AmgMember;
import devmgr.api.model.ConcatRepositoryVolume;
import devmgr.api.model.FibreInterfacePort;
import devmgr.api.model.HostInterfacePort;
import devmgr.api.model.IScsiInterfacePort;
import devmgr.api.model.Identifiable;
import devmgr.api.model.MappableObject;
import devmgr.api.model.RemoteMirror;
import devmgr.api.model.UserVolume;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.AsyncMirrorGroup;
import devmgr.api.symbol.AsyncMirrorGroupActionResult;
import devmgr.api.symbol.AsyncMirrorGroupAddPrimaryMemberDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupAddSecondaryMemberDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupConnectionCandidateType;
import devmgr.api.symbol.AsyncMirrorGroupConnectivityTestDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupConnectivityTestResultsReturned;
import devmgr.api.symbol.AsyncMirrorGroupConnectivityTestType;
import devmgr.api.symbol.AsyncMirrorGroupCreationDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupDeletionDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupIncompleteMember;
import devmgr.api.symbol.AsyncMirrorGroupMember;
import devmgr.api.symbol.AsyncMirrorGroupMemberRefList;
import devmgr.api.symbol.AsyncMirrorGroupMemberState;
import devmgr.api.symbol.AsyncMirrorGroupMirrorConnectionDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupParamsUpdateDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupRecoverDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupRefList;
import devmgr.api.symbol.AsyncMirrorGroupRemoveMemberDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupResumeDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupRole;
import devmgr.api.symbol.AsyncMirrorGroupRoleChangeDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupSuspendDescriptor;
import devmgr.api.symbol.AsyncMirrorGroupSyncProgress;
import devmgr.api.symbol.AsyncMirrorGroupSyncProgressListReturned;
import devmgr.api.symbol.AsyncMirrorGroupSynchronizeDescriptor;
import devmgr.api.symbol.AsyncMirrorRepositoryUtilization;
import devmgr.api.symbol.AsyncMirrorRepositoryUtilizationList;
import devmgr.api.symbol.AsyncMirrorRepositoryUtilizationListReturned;
import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.ConcatVolumeCreationDescriptor;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FibreInterface;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.InitiatorTargetInitialProperties;
import devmgr.api.symbol.IpAddressType;
import devmgr.api.symbol.IpVxAddress;
import devmgr.api.symbol.IscsiInitiatorTargetBaseParameters;
import devmgr.api.symbol.IscsiInterface;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.RemoteArray;
import devmgr.api.symbol.RemoteTargetCreationDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ScsiInitiatorTargetBaseProperties;
import devmgr.api.symbol.ScsiNodeName;
import devmgr.api.symbol.ScsiRemoteConnection;
import devmgr.api.symbol.ScsiRemoteConnectionsReturned;
import devmgr.api.symbol.SystemAttributeDefaults;
import devmgr.api.symbol.TargetPortal;
import devmgr.api.symbol.VolumeGroup;
import devmgr.api.symbol.VolumeMediaScanParams;
import devmgr.api.symbol.VolumeMediaScanParamsUpdateDescriptor;
import devmgr.api.symbolutils.InterfaceUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state beyond the device given to the superclass. Methods read device.getGraph() when
 * they run, so their results match the last graph refresh. Methods that need newer state call
 * requestAndWaitForUpdate before they read.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class ArvmManagementService extends AbstractSymbolService {
    private static final Logger LOG = LoggerFactory.getLogger(ArvmManagementService.class);
    /**
     * Limit passed to the inherited call helper for operations that may be retried. Before retry n
     * each attempt sleeps n × 500 ms, so the third retry waits 1500 ms.
     */
    public static final int MAX_REMOTE_RETRIES = 20;

    public ArvmManagementService(StorageDevice device) {
        super(device);
    }

    /**
     * Searches the incomplete-member list of the graph passed in, not this device's graph, so it
     * works on a remote array's graph too. Returns the first entry whose member ref equals memRef,
     * or absent. memRef must be non-null because equals is called on it.
     */
    public static Optional<AsyncMirrorGroupIncompleteMember> findAmgIncompleteMember(ObjectBundle graph, String memRef) {
        AsyncMirrorGroupIncompleteMember result = null;
        for (AsyncMirrorGroupIncompleteMember mem : graph.getHighLevelVolBundle().getAsyncMirrorGroupIncompleteMember()) {
            if (memRef.equals(mem.getMemberRef())) {
                result = mem;
                break;
            }
        }

        return Optional.fromNullable(result);
    }

    /**
     * Get the Mirror Repository Utilization for the given AMG IDs.
     *
     * @param idList The list of amg ids to get data for.
     * @return List of AsyncMirrorRepositoryUtilization objects.
     */
    public List<AsyncMirrorRepositoryUtilization> getMirrorRepositoryUtilization(Collection<String> idList) throws Exception {
        // All ids go into one request, so a single round trip returns utilization for the whole
        // collection. An empty collection sends an empty ref array.
        AsyncMirrorGroupMemberRefList list = new AsyncMirrorGroupMemberRefList();
        list.setMirrorRef(idList.toArray(new String[idList.size()]));

        // try-with-resources closes the client even when checkResult throws.
        try (FTClient client = device.getConPool().getFTClient()) {
            AsyncMirrorRepositoryUtilizationListReturned result = client.call("getAsyncMirrorRepositoryUtilization", list);
            // A non-success return code becomes an exception here, before the utilization payload
            // is read.
            checkResult(result.getReturnCode());
            AsyncMirrorRepositoryUtilizationList utilizationList = result.getUtilization();
            // Arrays.asList gives a fixed-size view of the returned array, so callers cannot add
            // or remove entries.
            return Arrays.asList(utilizationList.getRepositoryUtilization());
        }
    }

    /**
     * Collects every incomplete member whose group ref equals amgRef, in graph order, and returns
     * an empty list when none match. addAsyncMirrorGroupMember calls this on the remote graph with
     * the local group id, so it expects the remote incomplete member to carry that same group ref.
     */
    public static List<AsyncMirrorGroupIncompleteMember> getAmgIncompleteMembers(ObjectBundle graph, String amgRef){
        List<AsyncMirrorGroupIncompleteMember> result = new ArrayList<>();
        for (AsyncMirrorGroupIncompleteMember mem : graph.getHighLevelVolBundle().getAsyncMirrorGroupIncompleteMember()){
            if (amgRef.equals(mem.getGroupRef())){
                result.add(mem);
            }
        }
        return result;
    }

    /**
     * Rejects an embedded manager by throwing operationNotSupportedInSAM. The getters below call
     * DeviceManagerFactory directly and do no such check, so they also run in embedded mode.
     */
    private static DeviceManager getDeviceManager() throws SanModelException {
        DeviceManager manager = DeviceManagerFactory.getInstance().getDeviceManager();
        if (manager.isEmbedded()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedInSAM, null);
        }
        return manager;
    }

    /**
     * Overload that checks an action result's return code and hands the same result on, so it can
     * be nested inside updateDevice.
     */
    private static AsyncMirrorGroupActionResult checkResult(AsyncMirrorGroupActionResult result)
        throws SanModelException {
        checkResult(result.getReturnCode());
        return result;
    }

    /**
     * Delegates to the inherited id lookup over getAmgs(), so the returned group also carries the
     * remote target id and name.
     */
    public Optional<Amg> getAmg(final String amgRef) {
        return AbstractSymbolService.findById(getAmgs(), amgRef);
    }

    public List<Amg> getAmgs() {
        // The cast expects the bundle to hold Amg instances. A null array and an empty array both
        // give an empty list.
        Amg[] amgs = (Amg[]) device.getGraph().getHighLevelVolBundle().getAsyncMirrorGroup();
        if (null != amgs && amgs.length > 0) {
            // When there is no device manager, the decoration step is skipped rather than failing,
            // and the groups are still returned.
            DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
            if (null != deviceManager) {
                for (Amg amg : amgs) {
                    // Sets the remote id and name on the group objects themselves, so any later
                    // reader of those objects sees them.
                    augmentAsyncMirrorGroupMember(deviceManager, amg);
                }
            }
            return Arrays.asList(amgs);
        }
        return Collections.emptyList();
    }

    /**
     * Exact, case-sensitive label match over getAmgs(). The first group with that label wins, so
     * if labels are duplicated the result depends on graph order. createAsyncMirrorGroup relies on
     * this lookup to get the ref of the group it just created.
     */
    public Optional<AsyncMirrorGroup> findByName(String name) {

        AsyncMirrorGroup ret = null;

        for (AsyncMirrorGroup amg : getAmgs()) {
            if (amg.getLabel().equals(name)) {
                ret = amg;
                break;
            }
        }

        return Optional.fromNullable(ret);
    }

    /**
     * Returns null, not an Optional, when no group ref equals id. Callers such as
     * addAsyncMirrorGroupPrimaryMember test for null.
     */
    public AsyncMirrorGroup findById(String id) {

        for (AsyncMirrorGroup amg : getAmgs()) {
            if (amg.getGroupRef().equals(id)) {
                return amg;
            }
        }

        return null;
    }

    /**
     * Fills in the remote target id and name only when the manager knows a device under the
     * member's remote WWN and that device reports the same WWN, ignoring case. A member whose WWN
     * matches no managed device keeps its fields unchanged. The name is the remote graph's storage
     * array label, and it is skipped when that graph is null.
     */
    private void augmentAsyncMirrorGroupMember(DeviceManager mgr, RemoteMirror member) {
        if (null != mgr && null != member) {
            String wwn = member.getRemoteTargetWwn();
            if (null != wwn) {
                StorageDevice remoteDevice = mgr.getDeviceByWwn(wwn);
                if (null != remoteDevice && wwn.equalsIgnoreCase(remoteDevice.getWWN())) {
                    member.setRemoteTargetId(remoteDevice.getId());

                    ObjectBundle bundle = remoteDevice.getGraph();

                    if (null != bundle) {
                        member.setRemoteTargetName(bundle.getSa().getSaData().getStorageArrayLabel());
                    }
                }
            }
        }
    }

    /**
     * Decorates in the same way as getAmgs, but passes the manager on even when it is null;
     * augmentAsyncMirrorGroupMember then does nothing.
     */
    public List<AmgIncompleteMember> getAmgIncompleteMembers() {
        AmgIncompleteMember[] members = (AmgIncompleteMember[]) device.getGraph().getHighLevelVolBundle()
            .getAsyncMirrorGroupIncompleteMember();

        if (null != members && members.length > 0) {
            DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();

            for (AmgIncompleteMember member : members) {
                augmentAsyncMirrorGroupMember(mgr, member);
            }

            return Arrays.asList(members);
        }

        return Collections.emptyList();

    }

    /**
     * Returns every mirror member in this device's graph, each decorated with its remote array's
     * id and name. A null or empty array gives an empty list.
     */
    public List<AmgMember> getAmgMembers() {
        AmgMember[] members = (AmgMember[]) device.getGraph().getHighLevelVolBundle()
            .getAsyncMirrorGroupMember();

        if (null != members && members.length > 0) {
            DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();

            for (AmgMember member : members) {
                augmentAsyncMirrorGroupMember(mgr, member);
            }

            return Arrays.asList(members);
        }

        return Collections.emptyList();
    }

    /**
     * Keeps the members whose mirror group equals ref and decorates only those. The graph array is
     * looped over directly, so this overload needs a non-null member array, unlike
     * getAmgMembers().
     */
    public List<AmgMember> getAmgMembers(String ref) {
        List<AmgMember> result = new ArrayList<>();

        DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();

        for (AmgMember member : (AmgMember[]) device.getGraph().getHighLevelVolBundle()
            .getAsyncMirrorGroupMember()) {
            if (member.getMirrorGroup().equals(ref)) {
                augmentAsyncMirrorGroupMember(mgr, member);
                result.add(member);
            }
        }

        return result;
    }

    /**
     * Looks a member up by id and decorates only the match. Returns null when the array is empty
     * or no id matches.
     */
    public AmgMember getAmgMember(String memberRef) {
        AmgMember[] members = (AmgMember[]) device.getGraph().getHighLevelVolBundle()
            .getAsyncMirrorGroupMember();

        if (null != members && members.length > 0) {
            DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();

            for (AmgMember member : members) {
                if (member.getId().equals(memberRef)) {
                    augmentAsyncMirrorGroupMember(mgr, member);
                    return member;
                }
            }
        }

        return null;
    }

    /**
     * Uses every device known to the non-embedded device manager as the pool of candidates.
     */
    public List<RemoteCandidate> getArvmArrayCandidates() throws SanModelException {
        return getArvmArrayCandidates(getDeviceManager().getDevices());
    }

    /**
     * Returns remote arrays that could pair with this one. Each must have a current graph, a WWN
     * different from the local one, a hardware service, the arvm premium feature and a compatible
     * protocol. If this array's own graph is missing or stale, deviceOffline is thrown; if the
     * local protocol is none, the list is empty.
     */
    public List<RemoteCandidate> getArvmArrayCandidates(Collection<StorageDevice> devices)
        throws SanModelException {
        if ( (null != device.getGraph())
            && device.getStatus().isObjectGraphCurrent() ) {

            // Local WWN, used below to keep this array out of its own candidate list.
            String arrayWwn = device.getGraph().getSa().getSaData().getSaId().getWorldWideName();

            // Find candidate remote arrays - they must support ARVM with a matching protocol.
            List<RemoteCandidate> result = new ArrayList<>();

            // Get the protocol of the local array.
            HardwareManagementService hws = device.getHardwareManagementService();
            if (null == hws) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                    new Exception("hardware-management service"));
            }

            List<HostInterfacePort> primaryTypes = hws.getStoragePorts();
            // Reduces the local host-side ports to fibre, iscsi, both or none.
            ArvmPortType primaryType = determineArvmProtocol(primaryTypes);

            if (!primaryType.equals(ArvmPortType.none)) {

                for (StorageDevice dev : devices) {
                    ObjectBundle bundle = dev.getGraph();

                    // A device with a stale graph or with the local WWN is skipped quietly; the
                    // search carries on with the rest.
                    if (dev.getStatus().isObjectGraphCurrent()
                        && (null != bundle)
                        && !arrayWwn.equals(dev.getWWN())) {

                        HardwareManagementService secondaryHwService = dev.getHardwareManagementService();
                        if (null == secondaryHwService) {
                            continue;
                        }

                        // Premium features are read from the remote bundle, so an array without
                        // the arvm feature is dropped before its ports are examined.
                        List<PremiumFeatureType> pfList
                            = secondaryHwService.getSupportedFeatures(bundle);

                        if (!pfList.contains(PremiumFeatureType.arvm)) {
                            continue;
                        }

                        // Example of the match rules below: local fibreAndIscsi with remote iscsi
                        // matches in the second branch, while local fibre with remote iscsi
                        // matches no branch and the array is left out. A remote type of none fails
                        // every branch.
                        boolean interfaceTypeMatch = false;

                        List<HostInterfacePort> ports = secondaryHwService.getStoragePorts();

                        ArvmPortType secondaryType = determineArvmProtocol(ports);

                        // If both are the same, the protocol matches.
                        if (primaryType.equals(secondaryType)) {
                            interfaceTypeMatch = true;
                        // If the local array supports both fc and iscsi, either single protocol matches.
                        } else if ((primaryType.equals(ArvmPortType.fibreAndIscsi))
                            && ((secondaryType.equals(ArvmPortType.fibre))
                            || (secondaryType.equals(ArvmPortType.iscsi)))) {
                            interfaceTypeMatch = true;
                        // If the remote array supports both fc and iscsi, then either
                        // single local protocol matches.
                        } else if ((secondaryType.equals(ArvmPortType.fibreAndIscsi))
                            && ((primaryType.equals(ArvmPortType.fibre))
                            || (primaryType.equals(ArvmPortType.iscsi)))) {
                            interfaceTypeMatch = true;
                        }

                        // If they match, this is a valid match for RVM.
                        if (interfaceTypeMatch) {
                            // The candidate carries the metadata id, the WWN and label taken from
                            // the remote graph, the remote array's own protocol type (not the
                            // matched one) and its FC mirroring state.
                            RemoteCandidate cand = new RemoteCandidate(dev.getMetaData().getId(),
                                bundle.getSa().getSaData().getSaId().getWorldWideName(),
                                bundle.getSa().getSaData().getStorageArrayLabel());
                            cand.setType(secondaryType);
                            cand.setFcMirroringState(bundle.getSa().getFcRVMState());
                            result.add(cand);
                        }
                    }
                }
            }
            return result;
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.deviceOffline, null);
        }
    }

    /**
     * Lists every managed device that can take part in mirroring at all, without checking whether
     * its protocol fits this array.
     */
    public List<RemoteCandidate> getArvmArrays() throws SanModelException {
        return getArvmArrays(getDeviceManager().getDevices());
    }

    /**
     * Unlike getArvmArrayCandidates, this does not need this device's graph and does not leave out
     * the local array. A device is kept when it has a current graph, a non-empty WWN, a hardware
     * service, the arvm feature, at least one fibre or iscsi port, and a copy service.
     */
    public List<RemoteCandidate> getArvmArrays(Collection<StorageDevice> devices)
        throws SanModelException {
        List<RemoteCandidate> resp = new ArrayList<>();

        for (StorageDevice dev : devices) {
            ObjectBundle bundle = dev.getGraph();

            if ( (dev.getStatus().isObjectGraphCurrent())
                && (null != bundle) ) {
                String arrayWWN = dev.getWWN();

                // A null or empty WWN leaves nothing to identify the array by, so the device is
                // skipped.
                if ( (null == arrayWWN) || arrayWWN.isEmpty() ) {
                    continue;
                }

                List<HostInterfacePort> secondaryArrayPorts = null;

                // Attempt to get the hardware management service for this device.
                // If it can't be gotten, ARVM isn't supported.
                HardwareManagementService otherHmsService = dev.getHardwareManagementService();

                if (null == otherHmsService) {
                    continue;
                }

                // Assume ARVM isn't supported.
                ArvmPortType secondaryType = ArvmPortType.none;

                // If it supports ARVM, get the fc/iscsi protocol.
                List<PremiumFeatureType> pfList = otherHmsService.getSupportedFeatures(bundle);

                if (pfList.contains(PremiumFeatureType.arvm)) {
                    secondaryArrayPorts = otherHmsService.getStoragePorts();
                    secondaryType = determineArvmProtocol(secondaryArrayPorts);
                }

                CopyManagementService otherCopyService = dev.getCopyService();

                // If it doesn't have a copy service or fc/iscsi access, it needs to be discarded.
                if (null == otherCopyService
                    || secondaryType.equals(ArvmPortType.none)) {
                    continue;
                }

                // The name here comes from the device metadata and the id from the device itself,
                // while the candidate list above takes the graph's label.
                RemoteCandidate rem = new RemoteCandidate();
                rem.setName(dev.getMetaData().getArrayName());
                rem.setWwn(arrayWWN);
                rem.setId(dev.getId());
                rem.setType(secondaryType);
                rem.setFcMirroringState(bundle.getSa().getFcRVMState());
                resp.add(rem);
            }
        }

        return resp;
    }

    /**
     * Creates a group on this array and returns its group ref. It first checks the local protocol
     * against the requested interface type, then builds a protocol-specific descriptor (which also
     * refreshes both arrays) and sends it with retries. Finally it finds the new group by the
     * requested name to learn its ref.
     */
    public String createAsyncMirrorGroup(final AsyncMirrorGroupCreateRequest req) throws Exception {
        // Fetched before any other work so an embedded manager fails at once; the retry callback
        // also uses it to get the remote password.
        final DeviceManager dm = getDeviceManager();

        HardwareManagementService hws = device.getHardwareManagementService();
        if (null == hws) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                new Exception("hardware-management service"));
        }

        List<HostInterfacePort> primaryTypes = hws.getStoragePorts();
        ArvmPortType primaryType = determineArvmProtocol(primaryTypes);

        // An array with no fibre or iscsi host ports cannot mirror, so creation stops here.
        if (ArvmPortType.none.equals(primaryType)) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.protocolNotSupportedByStorageDevice, null,
                device.getMetaData());
        }

        // Throws only for an explicit fibre or iscsi request that the array cannot serve. For
        // example, primary fibre with request iscsi throws, and primary fibreAndIscsi accepts
        // either. A request that is neither fibre nor iscsi passes and falls to the default choice
        // below.
        if (!(primaryType.equals(ArvmPortType.fibreAndIscsi)
            || primaryType.equals(req.interfaceType)
            || !(ArvmPortType.fibre.equals(req.interfaceType) || ArvmPortType.iscsi.equals(req.interfaceType)))) {

            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.protocolNotSupportedByStorageDevice, null,
                device.getMetaData());
        }

        final AsyncMirrorGroupCreationDescriptor descriptor;

        // An explicit type picks its builder. Otherwise an iscsi-only array uses iscsi, and every
        // other array, including fibreAndIscsi, uses fibre.
        if (ArvmPortType.iscsi.equals(req.interfaceType)) {
            descriptor = createAsyncMirrorGroupDescriptorIscsi(req);
        } else if (ArvmPortType.fibre.equals(req.interfaceType)) {
            descriptor = createAsyncMirrorGroupDescriptorFibre(req);
        } else {
            if (primaryType == ArvmPortType.iscsi) {
                descriptor = createAsyncMirrorGroupDescriptorIscsi(req);
            } else {
                descriptor = createAsyncMirrorGroupDescriptorFibre(req);
            }
        }

        try (FTClient client = device.getConPool().getFTClient()) {
            // The descriptor and client are shared by all attempts, so every attempt uses the same
            // connection and only the remote password is replaced.
            updateDevice(
                checkResult(
                    call(
                        MAX_REMOTE_RETRIES,
                        new AbstractSymbolService.Retryable<ReturnCode>() {
                            @Override
                            public ReturnCode call(int retry) throws Exception {
                                // The first attempt (retry 0) runs at once; later attempts back
                                // off linearly, for example 500 ms before retry 1 and 2000 ms
                                // before retry 4.
                                if (0 < retry) {
                                    Thread.sleep(retry * 500);
                                }
                                // The password is fetched again on each attempt, keyed by the
                                // secondary array id and the group label.
                                descriptor.setRemotePassword(
                                    dm.getRemoteArrayAuthenticator(
                                        req.secondaryArrayId,
                                        descriptor.getGroupLabel()
                                    )
                                );
                                return client.call("createAsyncMirrorGroup", descriptor);
                            }

                            @Override
                            public boolean tryAgain(ReturnCode result) {
                                // The inherited helper decides which return codes call for another
                                // attempt.
                                return returnCodeSuggestsRetry(result);
                            }
                        }
                    )
                )
            );
        } catch (SanModelException e) {
            // Adds this array's metadata so the caller can tell which array failed.
            e.addArrayInfo(device.getMetaData());
            throw e;
        }


        // The create call returns only a code, so the new group is looked up by label in the graph
        // read after updateDevice. If no group has the requested name, createdObjectNotFound is
        // thrown.
        Optional<AsyncMirrorGroup> optionalCreatedGroup = findByName(req.name);

        if (!optionalCreatedGroup.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null,
                req.name);
        }

        return optionalCreatedGroup.get().getGroupRef();
    }

    /**
     * Reduces a port list to one protocol. At least one iSCSI port plus at least one fibre port
     * gives fibreAndIscsi, one kind alone gives that kind, and an empty list or a list of other
     * port types gives none. For example, two fibre ports and one iSCSI port give fibreAndIscsi.
     */
    private ArvmPortType determineArvmProtocol(List<HostInterfacePort> arrayPorts) {

        ArvmPortType ret = ArvmPortType.none;

        boolean iscsi = false;
        boolean fc = false;

        for (HostInterfacePort primaryPort : arrayPorts) {
            if (primaryPort instanceof IScsiInterfacePort) {
                iscsi = true;
            } else if (primaryPort instanceof FibreInterfacePort) {
                fc = true;
            }
        }

        if (iscsi && fc) {
            ret = ArvmPortType.fibreAndIscsi;
        } else if (iscsi) {
            ret = ArvmPortType.iscsi;
        } else if (fc) {
            ret = ArvmPortType.fibre;
        }

        return ret;
    }

    /**
     * Checks that the incomplete member exists in the local graph, throwing objectNotFound if not,
     * and then sends the ref itself as the call argument.
     */
    public void deleteIncompleteAsyncMirrorGroupMember(String incompleteMemberRef) throws SanModelException, Exception {

        Optional<AsyncMirrorGroupIncompleteMember> memberResult = findAmgIncompleteMember(device.getGraph(),
            incompleteMemberRef);

        if (!memberResult.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        try (FTClient client = device.getConPool().getFTClient()) {
            updateDevice(checkResult((ReturnCode) client.call("deleteAsyncMirrorGroupIncompleteMember", incompleteMemberRef)));
        }
    }

    /**
     * Deletion is always forced. The group is identified only by ref, and no local lookup happens
     * before the call.
     */
    public void deleteAsyncMirrorGroup(String ref) throws SanModelException, Exception {

        AsyncMirrorGroupDeletionDescriptor descriptor = new AsyncMirrorGroupDeletionDescriptor();
        descriptor.setForce(true);
        descriptor.setGroupRef(ref);

        try (FTClient client = device.getConPool().getFTClient()) {
            updateDevice(checkResult((ReturnCode) client.call("deleteAsyncMirrorGroup", descriptor)));
        }
    }

    /**
     * Fills in missing test settings from the array's system defaults, then runs the test once per
     * controller.
     */
    public List<AsyncCommunicationData> testConnectivity(String ref,
        AsyncMirrorGroupConnectivityTestRequest req) throws Exception {

        SystemAttributeDefaults defaults = getSystemDefaults();

        AsyncMirrorGroupConnectivityTestDescriptor descriptor =
            new AsyncMirrorGroupConnectivityTestDescriptor();
        descriptor.setGroupRef(ref);

        AsyncMirrorGroupConnectivityTestType type = req.getRequestedTestType();
        descriptor.setRequestedTestType(type);

        Integer testIterations = req.getTestIterations();

        // The iteration default depends on the test type: bandwidth and latency tests take their
        // own defaults, and any other type runs once.
        if (testIterations == null) {
            if (AsyncMirrorGroupConnectivityTestType.linkBandwidthTest.equals(type)) {
                testIterations = defaults.getArvmDefaultAttributes().getDefaultLinkBandwidthTestIterations();
            } else if (AsyncMirrorGroupConnectivityTestType.linkLatencyTest.equals(type)) {
                testIterations = defaults.getArvmDefaultAttributes().getDefaultLinkLatencyTestIterations();
            } else {
                testIterations = 1;
            }
        }

        descriptor.setTestIterations(testIterations);

        // A missing timeout falls back to the maximum connectivity test timeout from the defaults.
        if (req.getTimeout() == null) {
            descriptor.setTimeout(defaults.getArvmDefaultAttributes().getMaximumConnectivityTestTimeout());
        } else {
            descriptor.setTimeout(req.getTimeout());
        }

        return doTestAsyncMirrorGroupConnectivity(descriptor, device.getGraph());
    }

    /**
     * Runs the test through a client bound to the given controller and wraps the outcome. Known
     * connectivity failure codes give an entry with successful set to false instead of an
     * exception, so other controllers can still be tested. Any other unexpected code throws a
     * symbol exception.
     */
    private AsyncCommunicationData performAsyncMirrorConnectivityTest(String controllerRef, AsyncMirrorGroupConnectivityTestDescriptor descriptor) throws Exception {
        AsyncMirrorGroupConnectivityTestResultsReturned result;
        ReturnCode code;
        boolean success;

        try (FTClient client = device.getConPool().getFTClient(controllerRef)) {
            result = client.call("testAsyncMirrorGroupConnectivity", descriptor);

            if (null == result) {
                // A null reply is reported as an internalError symbol exception.
                SanModelException.makeAndThrowSymbolException(ReturnCode.internalError);
            }
            code = result.getReturnCode();

            switch (result.getReturnCode()) {
                case ok:
                case background://not sure how to handle this since we need test results?  for now, drop through
                    // Background replies are treated like ok, so their test results are read
                    // below.
                    success = true;
                    break;

                case arvmConnectivityTestAlreadyInProgress:
                case arvmConnectivityTestAmgMemberMismatch:
                case arvmConnectivityTestNameServiceError:
                case arvmConnectivityTestTurError:
                case arvmConnectivityTestLoginFailure:
                case arvmConnectivityTestNetworkError:
                case arvmConnectivityTestRemoteTimeout:
                case arvmConnectivityTestMissingRemoteAmg:
                case arvmConnectivityTestTimeoutExceeded:
                    // These connectivity failures are recorded in the returned data instead of
                    // being thrown.
                    success = false;
                    break;

                default:
                    throw SanModelException.mkSymbolException(code);

            }
        } catch (SanModelException e) {
            // Report an unreachable controller by its slot when the retries ran out.
            Optional<Controller> controllerOptional = findById(device.getGraph()
                .getController(), controllerRef);
            // The slot is used only in the error message; -1 stands for a controller that is not
            // in the graph.
            int controllerSlot = controllerOptional.isPresent()
                ? controllerOptional.get().getPhysicalLocation().getSlot() : -1;
            // Only a devicemgr error with the retriesExceeded code becomes controllerInaccessible;
            // every other exception is rethrown unchanged.
            if (ApiErrorCodeType.devicemgrerror.equals(e.getType())
                && ExceptionTypes.retriesExceeded.name().equals(e.getCode())) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.controllerInaccessible, e,
                    device.getMetaData(), String.valueOf(controllerSlot), controllerRef);
            }
            throw e;
        }
        AsyncCommunicationData asyncData = new AsyncCommunicationData();
        // Test results are copied only on success, so a failed entry carries null latency and
        // bandwidth results.
        if (success) {
            asyncData.setLatTestResult(result.getTestResults().getLinkTestResults());
            asyncData.setBwTestResult(result.getTestResults().getBandwidthTestResults());
        }
        asyncData.setReturnStatus(code);
        asyncData.setSuccessful(success);
        asyncData.setControllerRef(controllerRef);
        asyncData.setTestType(descriptor.getRequestedTestType());
        asyncData.setTimeout(descriptor.getTimeout());
        asyncData.setAmgRef(descriptor.getGroupRef());
        return asyncData;
    }

    /**
     * Tests the controllers one after another in graph order and returns one entry per controller.
     * An exception from any controller stops the loop, and no partial list is returned.
     */
    protected List<AsyncCommunicationData> doTestAsyncMirrorGroupConnectivity(AsyncMirrorGroupConnectivityTestDescriptor descriptor, ObjectBundle graph)
        throws Exception {
        List<AsyncCommunicationData> retData = new ArrayList<>();

        for (Controller c: graph.getController()) {
            AsyncCommunicationData data = performAsyncMirrorConnectivityTest(c.getControllerRef(), descriptor);
            retData.add(data);
        }
        return retData;
    }

    /**
     * Holds port details resolved from a host-side interface. All fields stay null when no
     * interface matches, and an iSCSI match fills only the port number.
     */
    private static class ChannelPortInfo {
        private Integer portNumber;
        private String portName;
        private String portId;

        public String getPortId() {
            return portId;
        }

        public void setPortId(String portId) {
            this.portId = portId;
        }

        public String getPortName() {
            return portName;
        }

        public void setPortName(String portName) {
            this.portName = portName;
        }

        public Integer getPortNumber() {
            return portNumber;
        }

        public void setPortNumber(Integer portNumber) {
            this.portNumber = portNumber;
        }
    }

    /**
     * Searches otherDevice's host-side interfaces for one of the given type whose interface ref
     * equals channelPortRef, reading otherDevice's graph directly. Interfaces of the other type
     * are ignored. If several interfaces match, the values of the last one remain.
     */
    public ChannelPortInfo getAsyncMirrorRemoteConnectionInfo(StorageDevice otherDevice, IOInterfaceType type, String channelPortRef) {
        ChannelPortInfo info = new ChannelPortInfo();

        for (IOInterfaceTypeData iface : InterfaceUtilities.getIoInterfaceTypeData(otherDevice.getGraph(), ChannelType.hostside)) {
            switch (iface.getInterfaceType()) {
                case fc: {
                    FibreInterface fibreInterface = iface.getFibre();
                    // A fibre match supplies the channel, port id and port name.
                    if (IOInterfaceType.fc.equals(type)) {
                        if (fibreInterface.getInterfaceRef().equals(channelPortRef)) {
                            info.setPortNumber(fibreInterface.getChannel());
                            info.setPortId(fibreInterface.getPortId());
                            info.setPortName(fibreInterface.getPortName());
                        }
                    }
                    break;
                }

                case iscsi: {
                    IscsiInterface iscsiInterface = iface.getIscsi();
                    if (IOInterfaceType.iscsi.equals(type)) {
                        if (iscsiInterface.getInterfaceRef().equals(channelPortRef)) {
                            // An iSCSI match supplies only the channel, so port id and port name
                            // stay null.
                            info.setPortNumber(iscsiInterface.getChannel());
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }


        return info;
    }

    /**
     * Fetches the group's remote connections and adds local port details from this array to each.
     * When the remote array is managed and its graph is current, it also adds port details from
     * that array's graph.
     */
    public List<AsyncMirrorRemoteConnection> getAsyncMirrorRemoteConnections(Amg amg) throws Exception {

        try (FTClient client = device.getConPool().getFTClient()) {

            ScsiRemoteConnectionsReturned result = client.call("getAsyncMirrorGroupRemoteConnections", amg.getId());

            // A null reply skips the return-code check and is treated as having no connections.
            if (null != result) {
                checkResult(result.getReturnCode());
            }

            if ((null == result)
                || (null == result.getRemoteConnections())
                || (result.getRemoteConnections().length < 1)) {

                return Collections.emptyList();
            }

            List<ScsiRemoteConnection> connections = Arrays.asList(result.getRemoteConnections());

            List<AsyncMirrorRemoteConnection> ret = new ArrayList<>(connections.size());

            for (ScsiRemoteConnection con : connections) {
                AsyncMirrorRemoteConnection wrapped = new AsyncMirrorRemoteConnection(con);

                // Local details come from this device, matched by the connection's interface type
                // and local port ref.
                ChannelPortInfo localInfo = getAsyncMirrorRemoteConnectionInfo(device, wrapped.getIoInterfaceType(), wrapped.getLocalPortRef());

                wrapped.setLocalPortName(localInfo.getPortName());
                wrapped.setLocalPortId(localInfo.getPortId());
                wrapped.setLocalPortNumber(localInfo.getPortNumber());

                // The remote array is found by the group's remote target WWN. If that array is
                // unknown or its graph is stale, the remote port fields stay null.
                StorageDevice remoteDevice = DeviceManagerFactory.getInstance().getDeviceManager().getDeviceByWwn(amg.getRemoteTargetWwn());

                if ( (null != remoteDevice)
                    && (remoteDevice.getStatus().isObjectGraphCurrent()) ) {

                    ChannelPortInfo remoteInfo = getAsyncMirrorRemoteConnectionInfo(remoteDevice, wrapped.getIoInterfaceType(), wrapped.getLocalPortRef());

                    wrapped.setRemotePortName(remoteInfo.getPortName());
                    wrapped.setRemotePortId(remoteInfo.getPortId());
                    wrapped.setRemotePortNumber(remoteInfo.getPortNumber());
                }
                ret.add(wrapped);
            }
            return ret;
        }
    }

    /**
     * Requests progress for one group and returns element 0 of the reply's progress array, the
     * entry for that single ref.
     */
    public AsyncMirrorGroupSyncProgress getAsyncMirrorSyncProgress(String ref)
        throws Exception {

        AsyncMirrorGroupRefList amf = new AsyncMirrorGroupRefList();
        amf.setGroupRef(new String[] {ref});

        try (FTClient client = device.getConPool().getFTClient()) {
            return checkResult(
                (AsyncMirrorGroupSyncProgressListReturned) client.call("getAsyncMirrorGroupSyncProgress", amf)
            ).getProgress().getSyncProgress()[0];
        }
    }

    /**
     * Batch form that sends all refs in one call; a null progress array becomes an empty list.
     */
    public List<AsyncMirrorGroupSyncProgress> getAsyncMirrorSyncProgress(List<String> refs)
        throws Exception {

        AsyncMirrorGroupRefList amf = new AsyncMirrorGroupRefList();
        amf.setGroupRef(refs.toArray(new String[refs.size()]));

        try (FTClient client = device.getConPool().getFTClient()) {
            AsyncMirrorGroupSyncProgress[] results = checkResult(
                (AsyncMirrorGroupSyncProgressListReturned) client.call("getAsyncMirrorGroupSyncProgress", amf)
            ).getProgress().getSyncProgress();
            return results != null ? Arrays.asList(results) : Collections.<AsyncMirrorGroupSyncProgress>emptyList();
        }
    }

    /**
     * Overload that keeps the sync progress reply typed after its return code is checked.
     */
    private AsyncMirrorGroupSyncProgressListReturned checkResult(AsyncMirrorGroupSyncProgressListReturned result) throws SanModelException {
        checkResult(result.getReturnCode());
        return result;
    }

    /**
     * Builds the fields shared by fibre and iSCSI creation. With manualSync, the sync interval and
     * both time alerts are set to 0 and the request's values are ignored; otherwise the request's
     * minutes are copied. The repository utilization threshold is copied in both cases.
     */
    private AsyncMirrorGroupCreationDescriptor createAsyncMirrorGroupDescriptorCommon(AsyncMirrorGroupCreateRequest req) {
        AsyncMirrorGroupCreationDescriptor descriptor = new AsyncMirrorGroupCreationDescriptor();
        descriptor.setGroupLabel(req.name);

        if (req.manualSync) {
            descriptor.setSyncIntervalMinutes(0);
            descriptor.setSyncCompletionTimeAlertThresholdMinutes(0);
            descriptor.setRecoveryPointAgeAlertThresholdMinutes(0);
        } else {
            descriptor.setSyncIntervalMinutes(req.syncIntervalMinutes);
            descriptor.setSyncCompletionTimeAlertThresholdMinutes
                (req.syncWarnThresholdMinutes);
            descriptor.setRecoveryPointAgeAlertThresholdMinutes(
                    req.recoveryWarnThresholdMinutes);
        }

        descriptor.setRepositoryUtilizationWarnThreshold(req.repoUtilizationWarnThreshold);

        return descriptor;
    }

    /**
     * Builds an iSCSI creation descriptor that defines a new remote target from the secondary
     * array's IQN and its target portals.
     */
    private AsyncMirrorGroupCreationDescriptor createAsyncMirrorGroupDescriptorIscsi(AsyncMirrorGroupCreateRequest req) throws Exception {
        DeviceManager dm = getDeviceManager();
        StorageDevice secondaryDevice = dm.getDevice(req.secondaryArrayId);

        // An unknown secondary id is reported as invalidReference, with the id included.
        if (secondaryDevice == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                StorageDevice.class.getSimpleName(),req.secondaryArrayId);
        }

        // Both arrays are refreshed before their ports are read, so the IQN and portals match the
        // current graphs.
        device.requestAndWaitForUpdate();
        secondaryDevice.requestAndWaitForUpdate();

        AsyncMirrorGroupCreationDescriptor descriptor = createAsyncMirrorGroupDescriptorCommon(req);

        // Taken from the first iSCSI port of the secondary array; null means it has no such port.
        String secondaryIqn = getIscsiIqn(secondaryDevice);

        if (secondaryIqn == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.protocolNotSupportedByStorageDevice, null,
                secondaryDevice.getMetaData());
        }

        AsyncMirrorGroupMirrorConnectionDescriptor connectionDescriptor = new AsyncMirrorGroupMirrorConnectionDescriptor();
        // newRemoteTarget goes together with setNewRemoteTarget below, which supplies the target
        // definition built here.
        connectionDescriptor.setCandidateType(AsyncMirrorGroupConnectionCandidateType.newRemoteTarget);

        RemoteTargetCreationDescriptor remoteTargetCreationDescriptor = new RemoteTargetCreationDescriptor();
        InitiatorTargetInitialProperties initiatorTargetInitialProperties = new InitiatorTargetInitialProperties();
        ScsiNodeName scsiNodeName = new ScsiNodeName();
        scsiNodeName.setIoInterfaceType(IOInterfaceType.iscsi);
        scsiNodeName.setIscsiNodeName(secondaryIqn);
        // The node name array holds a single entry, the secondary IQN.
        initiatorTargetInitialProperties.setNodeName(new ScsiNodeName[]{scsiNodeName});
        ScsiInitiatorTargetBaseProperties scsiInitiatorTargetBaseProperties = new ScsiInitiatorTargetBaseProperties();
        scsiInitiatorTargetBaseProperties.setIoInterfaceType(IOInterfaceType.iscsi);
        IscsiInitiatorTargetBaseParameters iscsiInitiatorTargetBaseParameters = new IscsiInitiatorTargetBaseParameters();
        // Portals are new copies built by getSecondaryArrayTargetPortals. The value is null when
        // the secondary has no hardware service or no portal list.
        iscsiInitiatorTargetBaseParameters.setPortals(getSecondaryArrayTargetPortals(secondaryDevice, secondaryIqn));
        scsiInitiatorTargetBaseProperties.setISCSIInitiatorTargetBaseParameters(iscsiInitiatorTargetBaseParameters);
        initiatorTargetInitialProperties.setSCSIInitiatorTargetBaseProperties(scsiInitiatorTargetBaseProperties);
        remoteTargetCreationDescriptor.setRemoteTargetSettings(initiatorTargetInitialProperties);
        connectionDescriptor.setNewRemoteTarget(remoteTargetCreationDescriptor);
        descriptor.setConnectionDescriptor(connectionDescriptor);

        return descriptor;
    }

    /**
     * Returns the node name of the first fibre host-side interface in the graph, or null if there
     * is none. Callers use it to check whether an array has fibre ports at all.
     */
    private String getFcNodeNameOrNull(ObjectBundle graph) {
        for (IOInterfaceTypeData iface : InterfaceUtilities.getIoInterfaceTypeData(graph, ChannelType.hostside)) {
            if (IOInterfaceType.fc.equals(iface.getInterfaceType())) {
                return iface.getFibre().getNodeName();
            }
        }
        return null;
    }

    /**
     * Builds a fibre creation descriptor whose new remote target names the secondary array by its
     * fibre node WWN. Both arrays are refreshed first, and each must have a fibre interface, or
     * protocolNotSupportedByStorageDevice is thrown with that array's metadata.
     */
    private AsyncMirrorGroupCreationDescriptor createAsyncMirrorGroupDescriptorFibre(AsyncMirrorGroupCreateRequest req) throws Exception {
        DeviceManager dm = getDeviceManager();
        StorageDevice secondaryDevice = dm.getDevice(req.secondaryArrayId);

        if (secondaryDevice == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                StorageDevice.class.getSimpleName(),req.secondaryArrayId);
        }

        device.requestAndWaitForUpdate();
        secondaryDevice.requestAndWaitForUpdate();

        // The local node name only shows that this array has fibre; it is not put into the
        // descriptor.
        String localNodeName = getFcNodeNameOrNull(device.getGraph());

        if (localNodeName == null){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.protocolNotSupportedByStorageDevice, null,
                device.getMetaData());
        }

        String remoteNodeName = getFcNodeNameOrNull(secondaryDevice.getGraph());

        if (remoteNodeName == null){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.protocolNotSupportedByStorageDevice, null,
                secondaryDevice.getMetaData());
        }


        //Sets label, intervals and warnings
        AsyncMirrorGroupCreationDescriptor descriptor = createAsyncMirrorGroupDescriptorCommon(req);

        //Building new Mirror connection
        AsyncMirrorGroupMirrorConnectionDescriptor connectionDescriptor = new AsyncMirrorGroupMirrorConnectionDescriptor();
        descriptor.setConnectionDescriptor(connectionDescriptor);
        connectionDescriptor.setCandidateType(AsyncMirrorGroupConnectionCandidateType.newRemoteTarget);

        //Building creation descriptor
        RemoteTargetCreationDescriptor creationDescriptor = new RemoteTargetCreationDescriptor();

        //Initializing RemoteTargetSettings
        InitiatorTargetInitialProperties properties =  new InitiatorTargetInitialProperties();


        // The base properties carry type fc and an empty, non-null portal array; the target itself
        // is identified by the node WWN set below.
        ScsiInitiatorTargetBaseProperties baseProperties = new ScsiInitiatorTargetBaseProperties();
        properties.setSCSIInitiatorTargetBaseProperties(baseProperties);
        IscsiInitiatorTargetBaseParameters emptyIscsiParams = new IscsiInitiatorTargetBaseParameters();
        emptyIscsiParams.setPortals(new TargetPortal[] {});
        baseProperties.setISCSIInitiatorTargetBaseParameters(emptyIscsiParams);
        baseProperties.setIoInterfaceType(IOInterfaceType.fc);


        //Filling creation descriptor
        creationDescriptor.setRemoteTargetSettings(properties);

        //Initializing nodename and setting RemoteNodeWWN
        ScsiNodeName scsiNodeName = new ScsiNodeName();
        scsiNodeName.setIoInterfaceType(IOInterfaceType.fc);
        // The remote node WWN is the secondary array's first fibre node name.
        scsiNodeName.setRemoteNodeWWN(remoteNodeName);

        //Filling RemoteTargetSettings with FC nodename
        properties.setNodeName(new ScsiNodeName[]{scsiNodeName});

        //Initializing Iscsi base propereties
        ScsiInitiatorTargetBaseProperties scsiInitiatorTargetBaseProperties = new ScsiInitiatorTargetBaseProperties();
        scsiInitiatorTargetBaseProperties.setIoInterfaceType(IOInterfaceType.fc);

        //Building Iscsi base params
        IscsiInitiatorTargetBaseParameters iscsiInitiatorTargetBaseParameters = new IscsiInitiatorTargetBaseParameters();
        scsiInitiatorTargetBaseProperties.setISCSIInitiatorTargetBaseParameters(iscsiInitiatorTargetBaseParameters);


        //adding descriptor's new remote targets
        connectionDescriptor.setNewRemoteTarget(creationDescriptor);

        return descriptor;
    }


    //TODO make sure controllers/channels are in the active state before creating the amg member.....
    @SuppressWarnings("PMD.ExcessiveMethodLength")
    public AmgMember addAsyncMirrorGroupMember(String id, AsyncMirrorGroupMemberCreateRequest req)
        throws Exception {

        // Adds the primary member on this array first, then looks on the remote array for the
        // incomplete member tied to it and completes it there. The AMG returned here is used only
        // to locate the remote array.
        AsyncMirrorGroup amg = addAsyncMirrorGroupPrimaryMember(id, req);

        VolumeManagementService volumeService = device.getVolumeService();
        CopyManagementService copyManagementService = device.getCopyService();
        // The new member records this object's id, not the request ref, as its local volume; that
        // id is what the member search below matches.
        MappableObject targetvol = copyManagementService.getMappableObjectFromRef(req.primaryVolumeRef, true);
        if (null == targetvol) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound,
                null, device.getMetaData());
        }
        //Find the amg member you just recently created. Look for the one with the matching primary Volume ref
        AmgMember primaryMember = null;
        String targetVolWwn = targetvol.getId();
        // Members are read again through getAmgMembers, and the new one is the member whose local
        // volume equals the target volume's id.
        List<AmgMember> memberList = getAmgMembers(id);
        for (AmgMember mem: memberList){
            if (mem.getLocalVolume().equals(targetVolWwn)) {
                primaryMember = mem;
                break;
            }
        }
        if (primaryMember == null){
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, new Exception("Primary AMG Member is null!"));
        }

        // The remote array is the one whose remote targets include the group's mirror channel
        // target.
        RemoteArray remoteArray = getRemoteArray(amg);

        if (remoteArray == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.remoteStorageDeviceNotFound, null);
        }

        String remoteArrayWwn = remoteArray.getSaId().getWorldWideName();

        // The remote array must also be a managed device. Its graph is refreshed before its
        // incomplete members are read.
        StorageDevice remoteStorageDevice = getDeviceManager().getDeviceByWwn(remoteArrayWwn);

        if (remoteStorageDevice == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.remoteStorageDeviceNotFound, null);
        }
        remoteStorageDevice.requestAndWaitForUpdate();
        //From the secondary device, look through it's incomplete members and find the one that matches
        //the primary volRef
        String secondaryMemberRef = null;
        ObjectBundle remoteGraph = remoteStorageDevice.getGraph();
        // Takes incomplete members from the remote graph under the local group id. Each names its
        // primary volume by label, and that label is resolved through the local volume service;
        // the first member whose resolved id equals the primary member's local volume matches. A
        // label that resolves to nothing stops with invalidReference, even if a later entry would
        // match.
        List<AsyncMirrorGroupIncompleteMember> members = getAmgIncompleteMembers(remoteGraph, id);
        for(AsyncMirrorGroupIncompleteMember secondaryMember: members){
            MappableObject vol = volumeService.getVolumeByLabel(secondaryMember.getPrimaryVolUserLabel());

            if (vol == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                    MappableObject.class.getSimpleName(), secondaryMember.getPrimaryVolUserLabel());
            }

            String secPrimaryVolRef = vol.getId();
            if (secPrimaryVolRef.equals(primaryMember.getLocalVolume())){
                secondaryMemberRef = secondaryMember.getMemberRef();
                break;
            }
        }

        // If adding the secondary throws a SanModelException, the primary member is removed to
        // undo the half-made pair. A failure during that removal is only logged, and the original
        // exception is rethrown.
        if (null != secondaryMemberRef) {
            try {
                addAsyncMirrorGroupSecondaryMember(req, remoteStorageDevice, secondaryMemberRef);
            } catch (SanModelException e){
                try {
                    LOG.info("Error creating secondary member. Removing primary member on device "+device.getId());
                    removeAsyncMirrorGroupMember(primaryMember.getMemberRef());
                } catch (Exception ex){
                    LOG.error("Error removing primary member after secondary member create failure on device "+device.getId(), ex);
                }
                throw e;
            }


        } else {
            // When no incomplete member matches, the primary member is also removed, and then
            // createdObjectNotFound is thrown.
            try {
                LOG.info("Secondary member not found. Removing primary member on device "+device.getId());
                removeAsyncMirrorGroupMember(primaryMember.getMemberRef());
            } catch (Exception ex){
                LOG.error("Error removing primary member after secondary member not found on device "+device.getId(), ex);
            }

            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null);
        }
        //graph should be updated
        //reset the remote storage device
        remoteStorageDevice.requestAndWaitForUpdate();

        AmgMember secondaryMember = null;


        // After the remote graph is refreshed, the secondary member is the remote member whose
        // local volume equals the requested secondary volume ref. If there is none,
        // createdObjectNotFound names the primary's remote volume.
        List<AmgMember> secondaryMemberList = remoteStorageDevice.getArvmService().getAmgMembers();
        for (AmgMember member : secondaryMemberList) {
            if (member.getLocalVolume().equals(req.secondaryVolumeRef)) {
                secondaryMember = member;
                break;
            }
        }

        if (secondaryMember == null){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null, "AmgMember:" + primaryMember.getRemoteVolumeName());
        }


        // Media scan settings are applied to both repositories after creation. Each side changes
        // only if its current settings differ, and a repository not found in the graph is skipped.
        ConcatRepositoryVolume primaryRepository = volumeService.getConcatVolume(primaryMember.getRepositoryVolume());
        if (primaryRepository!=null) {
            setMediaScanParameters(primaryRepository, req.scanMedia, req.validateRepositoryParity);
        }
        ConcatRepositoryVolume secondaryRepository = remoteStorageDevice.getVolumeService().getConcatVolume(secondaryMember.getRepositoryVolume());
        if(secondaryRepository!=null) {
            // The remote array's own service is used, so the call is made on that array.
            remoteStorageDevice.getArvmService().setMediaScanParameters(secondaryRepository, req.scanMedia, req.validateRepositoryParity);
        }

        // Returns the primary member as read before the secondary was added, so its state fields
        // reflect that earlier graph.
        return primaryMember;
    }

    /**
     * Sets media scan and parity validation on a repository only when either flag differs from its
     * current params. For example, current enable true and parity false with a request of true,
     * false sends nothing. The call targets the repository's concat volume ref but takes its
     * client from the repository's first member volume.
     */
    public void setMediaScanParameters(ConcatRepositoryVolume repository, boolean scanMedia, boolean validateParity) throws Exception{
        //only update when the current repository params differ
        if ((repository.getMediaScanParams().isEnable()!=scanMedia) || (repository.getMediaScanParams().isParityValidationEnable()!=validateParity)) {
            //Make Umbrella repo params
            VolumeMediaScanParamsUpdateDescriptor desc = new VolumeMediaScanParamsUpdateDescriptor();
            desc.setVolumeRef(repository.getConcatVolRef());

            VolumeMediaScanParams params = new VolumeMediaScanParams();
            params.setEnable(scanMedia);
            params.setParityValidationEnable(validateParity);
            desc.setNewParams(params);

            //Get a base volume of this repository
            VolumeEx firstBase = null;
            // The loop reads only the first member ref and then stops.
            for (String volumeRef: repository.getMemberRefs()){
                firstBase = device.getVolumeService().getVolume(volumeRef);
                break;
            }

            try (FTClient client = getClient(firstBase)) {
                updateDevice(checkResult((ReturnCode) client.call("setVolumeMediaScanParams", desc)));
            }
        }
    }

    /**
     * Adds a local volume to the group as a primary member with a new concat repository. The group
     * and the volume are checked first. The repository candidate comes from the request or is
     * searched for using percentCapacity, and the add call is retried with a fresh remote password
     * on each attempt.
     */
    public AsyncMirrorGroup addAsyncMirrorGroupPrimaryMember(String id,
        AsyncMirrorGroupMemberCreateRequest req) throws Exception {
        AsyncMirrorGroup targetAmg = findById(id);
        final AsyncMirrorGroupAddPrimaryMemberDescriptor descriptor;

        if (null == targetAmg) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null,
                device.getMetaData());
        }

        VolumeManagementService volumeService = device.getVolumeService();
        CopyManagementService copyService = device.getCopyService();
        Optional<ConcatVolumeCandidate> candidate = Optional.fromNullable(req.primaryRepositoryCandidate);

        // The volume is resolved from the request ref; a missing volume is reported as
        // invalidReference with that ref.
        UserVolume targetVolume = volumeService.getUserVolume(req.primaryVolumeRef);

        if (null == targetVolume) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, device.getMetaData(),
                UserVolume.class.getSimpleName(), req.primaryVolumeRef);
        }

        descriptor = new AsyncMirrorGroupAddPrimaryMemberDescriptor();
        // The lock is taken before the try, so the finally block unlocks only a lock that is held.
        // It covers both the candidate search and the add call, so other holders of a lock with
        // this name on the device must wait for both.
        ReadWriteLock volumeCreationLock = device.getLockByName("VOLUME_CREATION_LOCK - %s");
        volumeCreationLock.writeLock().lock();
        try {
        ConcatVolumeCreationDescriptor repositoryCreationDesc = new ConcatVolumeCreationDescriptor();

        descriptor.setRepositoryCandidate(repositoryCreationDesc);
        descriptor.setGroupRef(targetAmg.getGroupRef());
        descriptor.setLocalVolume(targetVolume.getId());

        VolumeMediaScanParams params = new VolumeMediaScanParams();
        params.setEnable(req.scanMedia);
        params.setParityValidationEnable(req.validateRepositoryParity);

        repositoryCreationDesc.setMediaScanParams(params);

        Optional<String> possiblePoolId = Optional.fromNullable(req.primaryPoolId);

        // A given pool id is only checked for existence here; the id itself is passed to the
        // candidate search below.
        if (possiblePoolId.isPresent()) {
            String poolId = possiblePoolId.get();
            VolumeGroup group = volumeService.getPool(poolId);

            if (group == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                    VolumeGroupEx.class.getSimpleName(),
                    poolId);
            }
        }

        // With no candidate supplied, one is searched for with a request built from the volume id
        // and percentCapacity, limited to the pool when one was given.
        if (!candidate.isPresent()) {
            ConcatVolumeCandidateRequest request = new ConcatVolumeCandidateRequest(targetVolume.getId(),
                req.percentCapacity);
            candidate = copyService.findConcatVolumeCandidate(request, possiblePoolId);
        }

        // Whether the candidate was supplied or searched for, a missing one ends with
        // noVolumeCandidatesFound, and the lock is released in finally.
        if (!candidate.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
        }

        repositoryCreationDesc.setCandidate(candidate.get());

        // The client is chosen for the target volume, and the remote array is resolved while that
        // client is open.
        try (FTClient client = getClient(targetVolume)) {

            RemoteArray remoteArray = getRemoteArray(targetAmg);

            if (remoteArray == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.remoteStorageDeviceNotFound, null);
            }

            // Kept final for the retry callback, which asks for the password by remote WWN and
            // group label, unlike group creation, which uses the secondary array id.
            final String remoteWWN = remoteArray.getSaId().getWorldWideName();

            updateDevice(
                checkResult(
                    call(
                        MAX_REMOTE_RETRIES,
                        new AbstractSymbolService.Retryable<ReturnCode>() {
                            @Override
                            public ReturnCode call(int retry) throws Exception {
                                if (0 < retry) {
                                    Thread.sleep(retry * 500);
                                }
                                descriptor.setRemotePassword(
                                    getDeviceManager().getRemoteArrayAuthenticator(
                                        remoteWWN,
                                        targetAmg.getLabel()
                                    )
                                );
                                return client.call("addAsyncMirrorGroupPrimaryMember", descriptor);
                            }

                            @Override
                            public boolean tryAgain(ReturnCode result) {
                                return returnCodeSuggestsRetry(result);
                            }
                        }
                    )
                )
            );
        }
        } catch (SanModelException e) {
            // Only a SanModelException gets this array's metadata; other exceptions pass through
            // unchanged, and the lock is released in either case.
            e.addArrayInfo(device.getMetaData());
            throw e;
        }
        finally {
            volumeCreationLock.writeLock().unlock();
        }


        return targetAmg;
    }

    /**
     * Completes an incomplete member using secondaryDevice's volume service, copy service, lock
     * and client, so the work runs on the remote array. The request's secondary volume and pool
     * are resolved there, and percent capacity falls back to the primary percentCapacity when no
     * secondary value is set.
     */
    public void addAsyncMirrorGroupSecondaryMember(AsyncMirrorGroupMemberCreateRequest req,
        StorageDevice secondaryDevice,
        String memberRef) throws Exception {

        final AsyncMirrorGroupAddSecondaryMemberDescriptor descriptor;
        ObjectBundle graph = secondaryDevice.getGraph();
        VolumeManagementService volumeService = secondaryDevice.getVolumeService();

        UserVolume v = volumeService.getUserVolume(req.secondaryVolumeRef);
        Optional<AsyncMirrorGroupIncompleteMember> incompleteMemberResult = findAmgIncompleteMember(graph,
            memberRef);

        // The incomplete member is checked before the volume, so a bad member ref is the error
        // reported when both are wrong.
        if (!incompleteMemberResult.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                secondaryDevice.getMetaData(),
                AsyncMirrorGroupIncompleteMember.class.getSimpleName(),
                memberRef);
        }

        AsyncMirrorGroupIncompleteMember amgIncompleteMember = incompleteMemberResult.get();

        if (v == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                secondaryDevice.getMetaData(),
                MappableObject.class.getSimpleName(),
                req.secondaryVolumeRef);
        }

        String amgIncompleteMemberRef = amgIncompleteMember.getMemberRef();
        descriptor = new AsyncMirrorGroupAddSecondaryMemberDescriptor();

        // Takes the secondary array's lock of the same name, not this array's lock.
        ReadWriteLock secondaryVolumeCreationLock = secondaryDevice.getLockByName("VOLUME_CREATION_LOCK - %s");
        secondaryVolumeCreationLock.writeLock().lock();
        try {

        Optional<ConcatVolumeCandidate> candidate = Optional.fromNullable(req.secondaryRepositoryCandidate);

        ConcatVolumeCreationDescriptor repositoryCreationDesc = new ConcatVolumeCreationDescriptor();
        descriptor.setRepositoryCandidate(repositoryCreationDesc);
        descriptor.setIncompleteMemberRef(amgIncompleteMemberRef);
        descriptor.setLocalVolume(v.getId());

        VolumeMediaScanParams params = new VolumeMediaScanParams();
        params.setEnable(req.scanMedia);
        params.setParityValidationEnable(req.validateRepositoryParity);

        repositoryCreationDesc.setMediaScanParams(params);

        Optional<String> possiblePoolId = Optional.fromNullable(req.secondaryPoolId);

        if (possiblePoolId.isPresent()) {
            String poolId = possiblePoolId.get();
            VolumeGroup group = volumeService.getPool(poolId);

            if (group == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                    VolumeGroupEx.class.getSimpleName(),
                    poolId);
            }
        }
        if (!candidate.isPresent()) {
            CopyManagementService copyService = secondaryDevice.getCopyService();

            // For example, with secondaryPercentCapacity null and percentCapacity 20, the
            // candidate request asks for 20.
            double percentCapacity = (req.secondaryPercentCapacity != null)
                ? req.secondaryPercentCapacity
                : req.percentCapacity;

            ConcatVolumeCandidateRequest request =
                new ConcatVolumeCandidateRequest(v.getId(), percentCapacity);
            candidate = copyService.findConcatVolumeCandidate(request, possiblePoolId);
        }

        if (!candidate.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
        }

        repositoryCreationDesc.setCandidate(candidate.get());

        // The client comes from the secondary device's own service and is chosen for volume v.
        try (FTClient client = secondaryDevice.getArvmService().getClient(v)) {
            updateDevice(checkResult((ReturnCode) client.call("addAsyncMirrorGroupSecondaryMember", descriptor)));
        }
        } catch (SanModelException e) {
            e.addArrayInfo(secondaryDevice.getMetaData());
            throw e;
        }
        finally {
            secondaryVolumeCreationLock.writeLock().unlock();
        }
    }

    /**
     * Completes an incomplete member that already exists on this array, making this array the
     * secondary side. The repository pool is the requested one, or the volume's own group if none
     * is given. Percent capacity defaults to the system's ARVM default rather than to a primary
     * value. After the call, the member is found in the group by local volume name and its
     * repository's media scan settings are applied.
     */
    public AmgMember completeAsyncMirrorGroupMember(AsyncMirrorGroupMemberCompletionRequest req, String memberRef)
        throws Exception, SanModelException {
        ObjectBundle graph = device.getGraph();
        VolumeManagementService volumeService = device.getVolumeService();

        UserVolume v = volumeService.getUserVolume(req.secondaryVolumeRef);

        VolumeGroup vg;
        // With a pool id, that pool is used; without one, the secondary volume's own volume group
        // is used.
        if (req.secondaryPoolId != null) {
            vg = volumeService.getPool(req.secondaryPoolId);
        } else {
            vg = volumeService.getVolumeGroup(v);
        }

        Optional<AsyncMirrorGroupIncompleteMember> memberResult = findAmgIncompleteMember(graph,
            memberRef);

        if (!memberResult.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound,
                new Exception("Cannot find AMG from id!"), device.getMetaData());
        }

        AsyncMirrorGroupIncompleteMember incompleteMember = memberResult.get();

        if (v == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                device.getMetaData(),
                UserVolume.class.getSimpleName(),
                req.secondaryVolumeRef);
        }

        // The invalidReference error carries the requested pool id, which is null when the
        // volume's own group was looked up.
        if (vg == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                device.getMetaData(),
                VolumeGroupEx.class.getSimpleName(),
                req.secondaryPoolId);
        }

        // Defaults are read before locking; they supply the percent capacity only when the request
        // leaves it out.
        SystemAttributeDefaults defaults = getSystemDefaults();

        String amgIncompleteMemberRef = memberResult.get().getMemberRef();
        final AsyncMirrorGroupAddSecondaryMemberDescriptor descriptor;
        descriptor = new AsyncMirrorGroupAddSecondaryMemberDescriptor();


        ReadWriteLock volumeCreationLock = device.getLockByName("VOLUME_CREATION_LOCK - %s");
        volumeCreationLock.writeLock().lock();
        try {
        Optional<ConcatVolumeCandidate> candidate = Optional.fromNullable(req.secondaryRepositoryCandidate);

        ConcatVolumeCreationDescriptor repositoryCreationDesc = new ConcatVolumeCreationDescriptor();
        descriptor.setRepositoryCandidate(repositoryCreationDesc);
        descriptor.setIncompleteMemberRef(amgIncompleteMemberRef);
        descriptor.setLocalVolume(v.getId());

        VolumeMediaScanParams params = new VolumeMediaScanParams();
        params.setEnable(req.scanMedia);
        params.setParityValidationEnable(req.validateRepositoryParity);

        repositoryCreationDesc.setMediaScanParams(params);

        Optional<String> possiblePoolId = Optional.fromNullable(req.secondaryPoolId);

        if (possiblePoolId.isPresent()) {
            String poolId = possiblePoolId.get();
            VolumeGroup group = volumeService.getPool(poolId);

            if (group == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
                    VolumeGroupEx.class.getSimpleName(),
                    poolId);
            }
        }

        if (!candidate.isPresent()) {
            CopyManagementService copyService = device.getCopyService();

            // With no secondaryPercentCapacity, the ARVM default repository capacity percentage
            // from the system defaults is used.
            double percentCapacity = (req.secondaryPercentCapacity != null)
                ? req.secondaryPercentCapacity
                : defaults.getArvmDefaultAttributes().getDefaultRepositoryCapacityAsPercentOfMirroredCapacity();

            ConcatVolumeCandidateRequest request =
                new ConcatVolumeCandidateRequest(v.getId(), percentCapacity);
            candidate = copyService.findConcatVolumeCandidate(request, possiblePoolId);
        }

        if (!candidate.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noVolumeCandidatesFound, null);
        }

        repositoryCreationDesc.setCandidate(candidate.get());



        // Unlike addAsyncMirrorGroupSecondaryMember, this call uses this device's pool client, not
        // a client chosen for the volume.
        try (FTClient client = device.getConPool().getFTClient()) {
            updateDevice(checkResult((ReturnCode) client.call("addAsyncMirrorGroupSecondaryMember", descriptor)));
        }
        } catch (SanModelException e) {
            e.addArrayInfo(device.getMetaData());
            throw e;
        } finally {
            volumeCreationLock.writeLock().unlock();
        }

        AmgMember member = null;

        try {
            // The member is matched by volume name, not id, within the incomplete member's group.
            List<AmgMember> memberList = getAmgMembers(incompleteMember.getGroupRef());
            for (AmgMember mem: memberList){
                if (mem.getLocalVolumeName().equals(v.getName())){
                    member = mem;
                    break;
                }
            }

            if (member == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null, v.getName());
            }

            ConcatRepositoryVolume repository = device.getVolumeService().getConcatVolume(member.getRepositoryVolume());
            if (repository != null) {
                setMediaScanParameters(repository, req.scanMedia, req.validateRepositoryParity);
            }
        } catch (SanModelException e){
            e.addArrayInfo(device.getMetaData());
            throw e;
        }



        return member;
    }

    /**
     * Removes a member from this array's group, forced and with retainRepositoryMembers false. An
     * unknown ref throws invalidReference. The client is chosen for the member's local base
     * volume.
     */
    public void removeAsyncMirrorGroupMember(String memRef) throws Exception {
        AsyncMirrorGroupMember amgMember = findAmgMember(memRef);

        if (null != amgMember) {
            VolumeManagementService volumeService = device.getVolumeService();
            UserVolume localBase = volumeService.getUserVolume(amgMember.getLocalVolume());

            AsyncMirrorGroupRemoveMemberDescriptor descriptor = new
                AsyncMirrorGroupRemoveMemberDescriptor();
            descriptor.setForce(true);
            descriptor.setGroupRef(amgMember.getMirrorGroup());
            descriptor.setMemberRef(memRef);
            descriptor.setRetainRepositoryMembers(false);

            try (FTClient client = getClient(localBase)) {
                updateDevice(checkResult((ReturnCode) client.call("removeAsyncMirrorGroupMember", descriptor)));
            }
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference,
                null, AsyncMirrorGroupMember.class.getSimpleName(),
                    memRef);
        }
    }

    /**
     * Searches the graph's members one by one for the member ref and returns null when it is
     * absent; ref must be non-null.
     */
    public AsyncMirrorGroupMember findAmgMember(String ref) {

        for (AsyncMirrorGroupMember mem :
            device.getGraph().getHighLevelVolBundle().getAsyncMirrorGroupMember()) {

            if (ref.equals(mem.getMemberRef())) {
                return mem;
            }
        }

        return null;
    }

    /**
     * Sends a full parameter set in which each request field left null takes the group's current
     * value, so only the given fields change. For example, a request with only syncIntervalMinutes
     * 30 resends the current label and thresholds with interval 30.
     */
    public void updateAsyncMirrorGroup(AsyncMirrorGroup amg, AsyncMirrorGroupUpdateRequest req)
        throws Exception {
        AsyncMirrorGroupParamsUpdateDescriptor descriptor = new
            AsyncMirrorGroupParamsUpdateDescriptor();
        descriptor.setGroupRef(amg.getGroupRef());

        if (null != req.name) {
            descriptor.setGroupLabel(req.name);
        } else {
            descriptor.setGroupLabel(amg.getLabel());
        }

        if (null != req.syncWarnThresholdMinutes) {
            descriptor.setSyncCompletionTimeAlertThresholdMinutes(req.syncWarnThresholdMinutes);
        } else {
            descriptor.setSyncCompletionTimeAlertThresholdMinutes(amg.getSyncCompletionTimeAlertThresholdMinutes());
        }

        if (null != req.recoveryWarnThresholdMinutes) {
            descriptor.setRecoveryPointAgeAlertThresholdMinutes(req
                .recoveryWarnThresholdMinutes);
        } else {
            descriptor.setRecoveryPointAgeAlertThresholdMinutes(amg.getRecoveryPointAgeAlertThresholdMinutes());
        }

        if (null != req.repoUtilizationWarnThreshold) {
            descriptor.setRepositoryUtilizationWarnThreshold(
                req.repoUtilizationWarnThreshold);
        } else {
            descriptor.setRepositoryUtilizationWarnThreshold(amg.getRepositoryUtilizationWarnThreshold());
        }

        if (null != req.syncIntervalMinutes) {
            descriptor.setSyncIntervalMinutes(req.syncIntervalMinutes);
        } else {
            descriptor.setSyncIntervalMinutes(amg.getSyncIntervalMinutes());
        }

        try (FTClient client = device.getConPool().getFTClient()) {
            updateDevice(checkResult((ReturnCode) client.call("setAsyncMirrorGroupParams", descriptor)));
        }
    }

    /**
     * Suspends by group ref with no local existence check, then checks the action result's return
     * code.
     */
    public void suspendAsyncMirrorGroup(String id) throws Exception {
        AsyncMirrorGroupSuspendDescriptor descriptor = new AsyncMirrorGroupSuspendDescriptor();
        descriptor.setGroupRef(id);

        try (FTClient client = device.getConPool().getFTClient()) {
            updateDevice(checkResult((AsyncMirrorGroupActionResult) client.call("suspendAsyncMirrorGroup", descriptor)));
        }
    }

    /**
     * Recovers one member through a client for its local base volume, then refreshes this device,
     * so later reads see the member's new state.
     */
    private void recoverAsyncMirrorGroupMember(AmgMember amgMember, boolean deleteRecoveryPoint) throws Exception {

        VolumeManagementService volumeManagementService = device.getVolumeService();

        AsyncMirrorGroupRecoverDescriptor descriptor = new AsyncMirrorGroupRecoverDescriptor();
        descriptor.setDeleteRecoveryPointIfNecessary(deleteRecoveryPoint);
        descriptor.setMemberRef(amgMember.getId());

        UserVolume baseVolume = volumeManagementService.getUserVolume(amgMember.getLocalVolume());

        try ( FTClient client = getClient(baseVolume) ) {
           ReturnCode result = client.call("recoverAsyncMirrorGroupMemberDeleteRecoveryPoint", descriptor);
           checkResult(result);
            // Refresh on this device since it's state changed.
            device.requestAndWaitForUpdate();
       }
    }

    /**
     * First recovers members in failed or stopped state, each with the same delete-recovery-point
     * flag, then resumes the group. Members are read once before recovery, and a failed recovery
     * stops the resume.
     */
    public void resumeAsyncMirrorGroup(String amgId, boolean deleteRecoveryPointIfNecessary) throws Exception {

        //  Members that are in failed and stopped states should be recovered first, before running the resume.
        List<AmgMember> members = getAmgMembers(amgId);
        for (AmgMember member : members) {
            if (   AsyncMirrorGroupMemberState.failed.equals(member.getMemberState())
                || AsyncMirrorGroupMemberState.stopped.equals(member.getMemberState()) ) {
                LOG.info("Recovering AmgMember: " + member.getId() + " before running the resume operation on the AMG on device " + device.getId());
                recoverAsyncMirrorGroupMember(member,deleteRecoveryPointIfNecessary);
            }
        }

        AsyncMirrorGroupResumeDescriptor descriptor = new AsyncMirrorGroupResumeDescriptor();
        descriptor.setGroupRef(amgId);
        descriptor.setDeleteRecoveryPointIfNecessary(deleteRecoveryPointIfNecessary);

        try (FTClient client = device.getConPool().getFTClient()) {
            updateDevice(checkResult((AsyncMirrorGroupActionResult) client.call("resumeAsyncMirrorGroup", descriptor)));
        }
    }

    /**
     * Synchronizes the group by ref, passing the delete-recovery-point flag through unchanged.
     */
    public void syncAsyncMirrorGroup(String id,
        boolean deleteRecoveryPointIfNecessary)
        throws Exception {
        AsyncMirrorGroupSynchronizeDescriptor descriptor =
            new AsyncMirrorGroupSynchronizeDescriptor();
        descriptor.setGroupRef(id);
        descriptor.setDeleteRecoveryPointIfNecessary(deleteRecoveryPointIfNecessary);

        try (FTClient client = device.getConPool().getFTClient()) {
            updateDevice(
                checkResult((AsyncMirrorGroupActionResult) client.call("synchronizeAsyncMirrorGroup", descriptor)));
        }
    }

    /**
     * Changes the group's role; force and noSync are passed through unchanged.
     */
    public void updateRole(String id, AsyncMirrorGroupRole role, boolean force, boolean noSync)
        throws Exception {
        AsyncMirrorGroupRoleChangeDescriptor descriptor =
            new AsyncMirrorGroupRoleChangeDescriptor();
        descriptor.setGroupRef(id);
        descriptor.setForce(force);
        descriptor.setNoSync(noSync);
        descriptor.setToRole(role);

        try (FTClient client = device.getConPool().getFTClient()) {
            updateDevice(checkResult((ReturnCode) client.call("changeAsyncMirrorGroupRole", descriptor)));
        }
    }

    /**
     * Helper method to get the iscsi iqn for a device.
     *
     * @param device The device to get the iqn for.
     * @return A string containing the iqn, or null if one couldn't be found.
     */
    private String getIscsiIqn(StorageDevice device) throws SanModelException {
        // A missing hardware service throws serviceNotFound. Otherwise the address id of the first
        // iSCSI port is returned as the IQN, or null if there is no iSCSI port.
        HardwareManagementService service = device.getHardwareManagementService();
        if (null == service) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }

        List<HostInterfacePort> ports = service.getStoragePorts();

        if (null == service.getStoragePorts()) {
            return null;
        }

        for (HostInterfacePort port : ports) {
            if (port instanceof IScsiInterfacePort) {
                // todo: does this need to expose all as a list?
                return port.getNiceAddressId();
            }
        }

        return null;
    }

    /**
     * Gets the RemoteArray for the given AsyncMirrorGroup.
     * @param amg The AsyncMirrorGroup the get the RemoteArray for.
     * @return The RemoteArray matching the mirror channel remote target, or null if it could not be found
     * @throws SanModelException
     */
    @Nullable
    protected RemoteArray getRemoteArray(AsyncMirrorGroup amg) throws SanModelException {
        ObjectBundle graph = device.getGraphOrThrow();

        // Get the remote arrays from the object graph and find the one serving the given amg's remote target.
        RemoteArray[] remoteArrayData = graph.getRemoteArray();
        // An empty remote array list is only logged; the search below then returns null.
        if (remoteArrayData.length < 1) {
            LOG.warn("No remote arrays found attached to device {}.", device.getId());
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Found {} remote arrays attached to device {}.", remoteArrayData.length, device.getId());
        }

        // Per-array details are built and logged only when debug is enabled, which avoids joining
        // the target strings otherwise.
        if (LOG.isDebugEnabled()) {
            for (RemoteArray array : remoteArrayData) {
                LOG.debug("Device {} is connected to device with WWN: {} and targets: {}.",
                    device.getId(),
                    array.getSaId().getWorldWideName(),
                    Joiner.on(',').join(array.getRemoteTargets())
                );
            }
        }

        // See if one of our connected arrays can provide the remote target for the async mirror group.
        // Note: RemoteArray.getRemoteTargets() may hold more than one remote target.
        for (RemoteArray array : remoteArrayData) {
            // Returns the first array with any target equal to the group's mirror channel remote
            // target; if none matches, a warning is logged and null is returned.
            for (final String target : array.getRemoteTargets()) {
                if (target.equals(amg.getMirrorChannelRemoteTarget())) {
                    return array;
                }
            }
        }

        LOG.warn("No remote array could be found that matches {}!", amg.getMirrorChannelRemoteTarget());
        return null;
    }

    /**
     * Copies each portal's group tag, listen port and address into new objects, in list order.
     * Returns null when the device has no hardware service or no portal list for the name; an
     * empty list gives an empty array. The device parameter hides this service's device field.
     */
    public TargetPortal[] getSecondaryArrayTargetPortals(StorageDevice device, String iSCSIName) throws SanModelException {

        // Get the target portals for the secondary array and create new ones for the secondary AMG member target.
        HardwareManagementService secondaryHwService = device.getHardwareManagementService();
        if (secondaryHwService == null) {
            return null;
        }
        List<TargetPortal> targetPortals = secondaryHwService.getTargetPortals(iSCSIName);

        if (targetPortals == null) {
            return null;
        }

        TargetPortal[] result = new TargetPortal[targetPortals.size()];
        int index = 0;
        for (TargetPortal tp : targetPortals) {
            TargetPortal temp = new TargetPortal();
            temp.setGroupTag(tp.getGroupTag());
            temp.setTcpListenPort(tp.getTcpListenPort());
            IpVxAddress ipAddr = createIPAddress(tp);
            temp.setIpAddress(ipAddr);
            result[index] = temp;
            index++;
        }

        return result;
    }

    /**
     * IPv4 is chosen when the portal has an IPv4 address. In every other case, including when both
     * are null, the address is marked IPv6 and the IPv6 value is copied.
     */
    private IpVxAddress createIPAddress(TargetPortal tp) {

        IpVxAddress ipAddress = new IpVxAddress();

        if (tp.getIpAddress().getIpv4Address() != null) {
            ipAddress.setAddressType(IpAddressType.ipv4);
            ipAddress.setIpv4Address(tp.getIpAddress().getIpv4Address());
        } else {
            ipAddress.setAddressType(IpAddressType.ipv6);
            ipAddress.setIpv6Address(tp.getIpAddress().getIpv6Address());
        }

        return ipAddress;
    }
}
