/*
 * Manages hosts, host groups, host ports, initiators and LUN mappings on one storage device. It
 * reads the device's cached object graph for lookups and sends named calls through FTClient
 * connections borrowed from the device's pool. Each change borrows a client in try-with-resources,
 * checks the returned ReturnCode, then calls requestAndWaitForUpdate so that later graph reads see
 * the change. Composite operations such as deleteHost, addHost and updateHost chain these
 * primitives in a fixed order. findFirstUnusedLun combines mapped LUNs, host-type LUN limits and
 * LUN 0 restrictions read from the same graph.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.HostType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.HostCreateRequest;
import com.ni.eseries.aa.restapi.beans.HostPortCreateRequest;
import com.ni.eseries.aa.restapi.beans.HostPortUpdateRequest;
import com.ni.eseries.aa.restapi.beans.HostUpdateRequest;
import com.ni.eseries.aa.restapi.beans.UnassociatedHostPort;

import devmgr.api.model.HostEx;
import devmgr.api.model.HostGroup;
import devmgr.api.model.HostTypeValues;
import devmgr.api.model.Identifiable;
import devmgr.api.symbol.AccessVolume;
import devmgr.api.symbol.AuthMethodTypeData;
import devmgr.api.symbol.AuthenticationBundle;
import devmgr.api.symbol.AuthenticationMethod;
import devmgr.api.symbol.EncryptedPassword;
import devmgr.api.symbol.ExtendedUnconfiguredInitiatorsReturned;
import devmgr.api.symbol.Host;
import devmgr.api.symbol.HostChangeableProperties;
import devmgr.api.symbol.HostCreationDescriptor;
import devmgr.api.symbol.HostPort;
import devmgr.api.symbol.HostPortCreateDescriptor;
import devmgr.api.symbol.HostPortMutableProperties;
import devmgr.api.symbol.HostPortPropertiesUpdateDescriptor;
import devmgr.api.symbol.HostPortTypeUpdateDescriptor;
import devmgr.api.symbol.HostPropertiesUpdateDescriptor;
import devmgr.api.symbol.HostSpecificValues;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.Initiator;
import devmgr.api.symbol.InitiatorChangeableProperties;
import devmgr.api.symbol.InitiatorCreationDescriptor;
import devmgr.api.symbol.InitiatorNodeName;
import devmgr.api.symbol.InitiatorPropertiesUpdateDescriptor;
import devmgr.api.symbol.InstanceReturned;
import devmgr.api.symbol.IscsiInitiatorPortId;
import devmgr.api.symbol.LUNMapping;
import devmgr.api.symbol.LUNMappingCreationDescriptor;
import devmgr.api.symbol.LUNMappingUpdateDescriptor;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;
import devmgr.api.symbol.SCSIInitiatorPortId;
import devmgr.api.symbol.SYMbolRefPair;
import devmgr.api.symbol.SYMbolRefWithUAL;
import devmgr.api.symbol.ScsiNodeName;
import devmgr.api.symbol.UnconfiguredInitiatorsReturned;
import devmgr.api.symbol.UnlabeledHostPorts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no state of its own beyond the device handed to the superclass. Every lookup re-reads the
 * device's current graph, so results reflect the last refresh rather than a live query of the
 * array.
 */
public class HostManagementService extends AbstractSymbolService {

    private static final Logger LOG = LoggerFactory.getLogger(HostManagementService.class);
    /**
     * Reference used for the default group. getHostGroup builds a group object for it, doAddHost
     * and moveHost fall back to it when no group is given, and the LUN helpers treat it as a
     * special case instead of searching the graph's clusters for it. setDefaultHostPortType also
     * sends it in place of a host port reference.
     */
    public static final String defaultGroupId = "0000000000000000000000000000000000000000";

    public HostManagementService(StorageDevice device) {
        super(device);
    }


    /**
     * Casts the graph's host array to HostEx[], so the graph must hold HostEx instances.
     * Arrays.asList returns a fixed-size list backed by that array, so add or remove on the result
     * throws UnsupportedOperationException.
     */
    @Nonnull
    public List<HostEx> getHosts() throws SanModelException {
        ObjectBundle objectGraph = device.getGraphOrThrow();
        HostEx[] hosts = (HostEx[]) objectGraph.getStoragePoolBundle().getHost();
        return Arrays.asList(hosts);
    }

    /**
     * Linear scan with no early exit, so the last host whose id matches wins. Returns null when
     * nothing matches, including when id is null; deleteHost turns that null into objectNotFound.
     */
    @Nullable
    public HostEx getHost(String id) throws SanModelException {
        HostEx locatedHost = null;
        for (HostEx host : getHosts()) {
            if (host.getId().equals(id)) {
                locatedHost = host;
            }
        }

        return locatedHost;
    }

    /**
     * Same fixed-size, array-backed list as getHosts, built from the graph's cluster array cast to
     * HostGroup[].
     */
    @Nonnull
    public List<HostGroup> getHostGroups() throws SanModelException {
        ObjectBundle graph = device.getGraphOrThrow();

        HostGroup[] hostGroups = (HostGroup[]) graph.getStoragePoolBundle().getCluster();
        return Arrays.asList(hostGroups);
    }

    /**
     * Removes every initiator and host port that points at the host before deleting the host
     * itself. Each of those deletes refreshes the graph on its own, so a host with two initiators
     * and one port costs four refreshes, the last one after deleteHost.
     */
    public void deleteHost(String id) throws Exception {

        HostEx host = getHost(id);
        if (host == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
        }

        // Delete all inits and ports associated with the host.
        for (Initiator init : device.getGraph().getStoragePoolBundle().getInitiator()) {
            // Matches on the initiator's hostRef against the requested id; each match is deleted
            // through deleteInitiator, which borrows its own client.
            if (init.getHostRef().equals(id)) {
                deleteInitiator(init.getInitiatorRef());
            }
        }

        for (HostPort port : device.getGraph().getStoragePoolBundle().getHostPort()) {
            // Written with id on the left, so ports whose hostRef is null are skipped rather than
            // compared.
            if (id.equals(port.getHostRef())) {
                deleteHostPort(port.getHostPortRef());
            }
        }

        // The refresh runs inside the try, so the client is returned to the pool only after the
        // graph reflects the deletion.
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode ret = (ReturnCode) client.call("deleteHost", id);
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * Unlike getHostGroups, this answers the default group with a freshly built HostGroup labelled
     * Default Group that is not taken from the graph. Any other id is matched with case-sensitive
     * equals, and null is returned when no group matches.
     */
    public HostGroup getHostGroup(String id) {
        HostGroup ret = null;
        if (!defaultGroupId.equals(id)) {
            ObjectBundle graph = device.getGraph();
            HostGroup[] groups = (HostGroup[]) graph.getStoragePoolBundle().getCluster();

            for (HostGroup group : groups) {
                if (group.getId().equals(id)) {
                    ret = group;
                    break;
                }
            }
        } else {
            ret = new HostGroup();
            ret.setClusterRef(defaultGroupId);
            ret.setLabel("Default Group");
        }
        return ret;
    }

    /**
     * The existence check ignores case, unlike getHostGroup, so an id that differs only in case
     * passes and is sent to deleteCluster exactly as given. An unknown id raises objectNotFound
     * before any client is borrowed.
     */
    public void deleteHostGroup(String id) throws Exception {
        List<HostGroup> hostGroups = getHostGroups();
        if (!hostGroups.stream().anyMatch(hostGroup -> hostGroup.getId().equalsIgnoreCase(id))) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
        }

        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode returnCode = (ReturnCode) client.call("deleteCluster", id);
            if (returnCode != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(returnCode);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * Sends the reference without consulting the graph, so checking it is left to the device's
     * return code. updateHost and deleteHost only call this for references they found among the
     * graph's initiators.
     */
    public void deleteInitiator(String id) throws Exception {
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode ret = (ReturnCode) client.call("deleteInitiator", id);
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * Same pattern as deleteInitiator, but for host ports.
     */
    public void deleteHostPort(String id) throws Exception {
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode ret = (ReturnCode) client.call("deleteHostPort", id);
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * Returns the reference of the new host. One client serves the host creation and all of its
     * ports. The ports are created only after the host call has returned, so an exception while
     * adding a port leaves the host in place together with any ports created before it.
     */
    public String addHost(HostCreateRequest req) throws Exception {

        // Without a host type in the request, the array's default host port type index is used.
        // Otherwise the request's HostType index is used as is.
        int hostTypeIndex = req.getHostType() == null ? device.getGraphOrThrow().getSa().getDefaultHostPortTypeIndex() : req.getHostType().getIndex();
        String ret;
        try (FTClient client = device.getConPool().getFTClient()) {
            ret = doAddHost(client, req.getName(), req.getGroupId(), hostTypeIndex);
            if (req.getPorts() != null) {
                for (HostPortCreateRequest portreq : req.getPorts()) {
                    addHostPort(client, ret, portreq);
                }
            }
        }

        return ret;
    }

    /**
     * Scans the current graph for a host port with this reference. updateHost pairs it with
     * isInitiator because its remove and update lists mix both kinds of reference.
     */
    private boolean isHostPort(String id) {
        boolean ret = false;
        HostPort[] ports = device.getGraph().getStoragePoolBundle().getHostPort();
        for (HostPort port : ports) {
            if (port.getHostPortRef().equals(id)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Counterpart of isHostPort for initiator references. It reads the same current graph, so a
     * reference created since the last refresh is not found.
     */
    private boolean isInitiator(String id) {
        boolean ret = false;
        Initiator[] initiators = device.getGraph().getStoragePoolBundle().getInitiator();
        for (Initiator init : initiators) {
            if (init.getInitiatorRef().equals(id)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Applies the request in a fixed order: removals, then updates to existing ports, then
     * host-level properties, then new ports. The id is checked against the graph's Host entries by
     * hostRef. The same id is returned unchanged.
     */
    public String updateHost(String id, HostUpdateRequest req) throws Exception {

        Host host = null;
        for (Host h : device.getGraph().getStoragePoolBundle().getHost()) {
            if (h.getHostRef().equals(id)) {
                host = h;
            }
        }

        if (host == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, "Host", id);
        }

        // Each removal refreshes the graph right away, so the isHostPort and isInitiator checks
        // for later references see the earlier deletions.
        if (req.getPortsToRemove() != null) {
            // First remove all the ports that need to be removed.
            for (String portId : req.getPortsToRemove()) {
                if (isHostPort(portId)) {
                    deleteHostPort(portId);
                } else if (isInitiator(portId)) {
                    deleteInitiator(portId);
                } else {
                    // An unknown reference ends the request here. Removals already made in this
                    // loop stay done, and nothing after this point runs.
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, "Initiator or HostPort", portId);
                }
            }
        }

        // This client is used only for setHostProperties and for creating new ports.
        // updateHostPort and updateInitiator borrow clients of their own while this one is still
        // held.
        try (FTClient client = device.getConPool().getFTClient()) {

            // Then update any ports that need to be updated.
            List<HostPortUpdateRequest> updatePorts = req.getPortsToUpdate();
            if (updatePorts != null) {
                for (HostPortUpdateRequest update : req.getPortsToUpdate()) {
                    String portId = update.portRef;
                    if (isHostPort(portId)) {
                        updateHostPort(update);
                    } else if (isInitiator(portId)) {
                        updateInitiator(update);
                    } else {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, "Initiator or HostPort", portId);
                    }
                }
            }


            // setHostProperties is sent only when at least one host-level field is given. Each
            // field goes as a zero- or one-element array, and an empty array leaves that property
            // unchanged. For a request carrying only a name, the settings are clusterRef {}, label
            // {name} and hostTypeIndex {}.
            if (req.getName() != null || req.getGroupId() != null || req.getHostType() != null) {
                HostPropertiesUpdateDescriptor desc = new HostPropertiesUpdateDescriptor();

                desc.setHostRef(id);

                HostChangeableProperties props = new HostChangeableProperties();
                props.setClusterRef(req.getGroupId() != null ? new String[]{req.getGroupId()} : new String[]{});
                props.setLabel(req.getName() != null ? new String[]{req.getName()} : new String[]{});
                props.setHostTypeIndex(req.getHostType() != null ? new int[]{req.getHostType().getIndex()} : new int[]{});
                desc.setSettings(props);

                ReturnCode result = (ReturnCode) client.call("setHostProperties", desc);
                if (result != ReturnCode.ok) {
                    SanModelException.makeAndThrowSymbolException(result);
                }
                device.requestAndWaitForUpdate();
            }

            // New ports go through addHostPort with the already open client. Each one refreshes
            // the graph after it is created.
            List<HostPortCreateRequest> newPorts = req.getPorts();
            if (newPorts != null) {
                for (HostPortCreateRequest hpreq : newPorts) {
                    addHostPort(client, id, hpreq);
                }
            }
        }

        return id;
    }

    /**
     * Opens a client just for doAddHostGroup and returns the new group's reference.
     */
    public String addHostGroup(String name) throws Exception {

        String ret;
        try (FTClient client = device.getConPool().getFTClient()) {
            ret = doAddHostGroup(client, name);
        }

        return ret;
    }

    /**
     * The ReturnCodeWithRef carries both the status and the new group reference. The refresh comes
     * before the return, so callers can find the new group in the graph straight away.
     */
    private String doAddHostGroup(FTClient client, String name) throws Exception {
        ReturnCodeWithRef ret = (ReturnCodeWithRef) client.call("createCluster", name);

        ReturnCode returnCode = ret.getReturnCode();
        if (returnCode != ReturnCode.ok) {
            SanModelException.makeAndThrowSymbolException(returnCode);
        }
                /* Refresh that object graph. */
        device.requestAndWaitForUpdate();

        return ret.getRef();
    }

    /**
     * A null group means the default group. Group and label are set both on the descriptor and
     * inside its settings as one-element arrays, while the host type index goes only into the
     * settings. For name db1, no group and type index 2, the settings hold {defaultGroupId}, {db1}
     * and {2}.
     */
    private String doAddHost(FTClient client, String name, String hostGroupInfo, int hostTypeIndex) throws Exception {
        String hostGroupId = hostGroupInfo == null ? defaultGroupId : hostGroupInfo;

        HostCreationDescriptor hcd = new HostCreationDescriptor();
        HostChangeableProperties props = new HostChangeableProperties();
        props.setClusterRef(new String[]{hostGroupId});
        props.setLabel(new String[]{name});
        props.setHostTypeIndex(new int[]{hostTypeIndex});
        hcd.setClusterRef(hostGroupId);
        hcd.setLabel(name);
        hcd.setSettings(props);

        ReturnCodeWithRef x = (ReturnCodeWithRef) client.call("createHost", hcd);
        if (x.getReturnCode() != ReturnCode.ok) {
            SanModelException.makeAndThrowSymbolException(x.getReturnCode());

        }
        device.requestAndWaitForUpdate();
        return x.getRef();
    }

    /**
     * Dispatches on the port type. iSCSI and NVMe-oF addresses become initiators through
     * createInitiator, while FC, SAS and IB addresses become host ports through createAHostPort.
     * Any other type is only logged, yet the graph is still refreshed. A null type makes the
     * switch throw NullPointerException. req.port carries whichever address the type uses.
     */
    private void addHostPort(FTClient client, String hostId, HostPortCreateRequest req) throws Exception {
        switch (req.type) {

            case iscsi:
                createIscsiPort(client, hostId, req.label, req.port, req.iscsiChapSecret);
                break;
            case fc:
                createFibrePort(client, hostId, req.label, req.port);
                break;
            case sas:
                createSasPort(client, hostId, req.label, req.port);
                break;
            case ib:
                createIBPort(client, hostId, req.label, req.port);
                break;
            case nvmeof:
                createNvmeofPort(client, hostId, req.label, req.port);
                break;
            default:
                LOG.warn("Unknown host port type: {}", req.type);
                break;
        }

        // The single refresh for all five creation helpers, none of which refresh on their own.
        device.requestAndWaitForUpdate();
    }

    /**
     * Builds an initiator whose only node name is the given NVMe-oF name, attached to the target
     * host with the given label. Unlike createIscsiPort, it sets no authentication methods at all.
     */
    private void createNvmeofPort(FTClient client, String targetHostRef, String label, String nqnStr) throws Exception {
        InitiatorCreationDescriptor initiatorCreationDescriptor = new InitiatorCreationDescriptor();
        InitiatorChangeableProperties initiatorChangeableProperties = new InitiatorChangeableProperties();
        initiatorChangeableProperties.setHostRef(new String[]{targetHostRef});
        initiatorChangeableProperties.setLabel(new String[]{label});
        ScsiNodeName scsiNodeName = new ScsiNodeName();
        scsiNodeName.setIoInterfaceType(IOInterfaceType.nvmeof);
        scsiNodeName.setNvmeNodeName(nqnStr);
        initiatorChangeableProperties.setNodeName(new ScsiNodeName[]{scsiNodeName});
        initiatorCreationDescriptor.setSettings(initiatorChangeableProperties);

        InstanceReturned ret = (InstanceReturned) client.call("createInitiator", initiatorCreationDescriptor);
        if (ret.getReturnCode() != ReturnCode.ok) {
            SanModelException.makeAndThrowSymbolException(ret.getReturnCode());
        }
    }

    /**
     * A null secret configures authentication method none with an empty secret list. Any other
     * value, including an empty string, configures CHAP with that secret. This differs from
     * updateInitiator, where an empty string removes CHAP.
     */
    private void createIscsiPort(FTClient client, String targetHostRef, String label, String iqnStr, String chapSecret) throws Exception {
        InitiatorCreationDescriptor initiatorCreationDescriptor = new InitiatorCreationDescriptor();
        InitiatorChangeableProperties initiatorChangeableProperties = new InitiatorChangeableProperties();
        initiatorChangeableProperties.setHostRef(new String[]{targetHostRef});
        initiatorChangeableProperties.setLabel(new String[]{label});
        ScsiNodeName scsiNodeName = new ScsiNodeName();
        scsiNodeName.setIoInterfaceType(IOInterfaceType.iscsi);
        scsiNodeName.setIscsiNodeName(iqnStr);
        initiatorChangeableProperties.setNodeName(new ScsiNodeName[]{scsiNodeName});

        if (chapSecret == null) {
            AuthenticationBundle authenticationBundle = new AuthenticationBundle();
            AuthMethodTypeData authMethod = new AuthMethodTypeData();
            authMethod.setAuthMethod(AuthenticationMethod.none);
            authMethod.setChapSecret(new EncryptedPassword[]{});
            authenticationBundle.setAuthMethodData(new AuthMethodTypeData[]{authMethod});
            initiatorChangeableProperties.setConfiguredAuthMethods(new AuthenticationBundle[]{authenticationBundle});
        } else {
            AuthenticationBundle authenticationBundle = new AuthenticationBundle();
            AuthMethodTypeData authMethod = new AuthMethodTypeData();
            authMethod.setAuthMethod(AuthenticationMethod.chap);
            // The device encrypts the secret before it is put into the descriptor, so the
            // descriptor carries only the EncryptedPassword.
            authMethod.setChapSecret(new EncryptedPassword[]{device.encryptChapSecret(chapSecret)});
            authenticationBundle.setAuthMethodData(new AuthMethodTypeData[]{authMethod});
            initiatorChangeableProperties.setConfiguredAuthMethods(new AuthenticationBundle[]{authenticationBundle});
        }

        initiatorCreationDescriptor.setSettings(initiatorChangeableProperties);

        InstanceReturned ret = (InstanceReturned) client.call("createInitiator", initiatorCreationDescriptor);
        if (ret.getReturnCode() != ReturnCode.ok) {
            SanModelException.makeAndThrowSymbolException(ret.getReturnCode());
        }
    }


    /**
     * The FC, SAS and IB helpers differ only in the interface type and in which
     * SCSIInitiatorPortId field gets the address: ibPortName here, portName for FC and sasPortName
     * for SAS. Each wraps hostRef, label and portId in one-element arrays.
     */
    private void createIBPort(FTClient client, String hostId, String newNameLabel, String portAddr) throws Exception {

        SCSIInitiatorPortId initiatorPortID = new SCSIInitiatorPortId();
        initiatorPortID.setIoInterfaceType(IOInterfaceType.ib);
        initiatorPortID.setIbPortName(portAddr);

        HostPortMutableProperties mutableProperties = new HostPortMutableProperties();
        mutableProperties.setHostRef(new String[]{hostId});
        mutableProperties.setLabel(new String[]{newNameLabel});
        mutableProperties.setPortId(new SCSIInitiatorPortId[]{initiatorPortID});

        HostPortCreateDescriptor createDescriptor = new HostPortCreateDescriptor();
        createDescriptor.setSettings(mutableProperties);

        InstanceReturned ret = (InstanceReturned) client.call("createAHostPort", createDescriptor);
        ReturnCode returnCode = ret.getReturnCode();
        if (returnCode != ReturnCode.ok) {
            SanModelException.makeAndThrowSymbolException(returnCode);
        }

    }

    /**
     * Puts the address into portName with interface type fc. Otherwise it is the same as
     * createIBPort.
     */
    private void createFibrePort(FTClient client, String targetHostRef, String newNameLabel, String wwpnStr) throws Exception {

        SCSIInitiatorPortId initiatorPortID = new SCSIInitiatorPortId();
        initiatorPortID.setIoInterfaceType(IOInterfaceType.fc);
        initiatorPortID.setPortName(wwpnStr);

        HostPortMutableProperties mutableProperties = new HostPortMutableProperties();
        mutableProperties.setHostRef(new String[]{targetHostRef});
        mutableProperties.setLabel(new String[]{newNameLabel});
        mutableProperties.setPortId(new SCSIInitiatorPortId[]{initiatorPortID});

        HostPortCreateDescriptor createDescriptor = new HostPortCreateDescriptor();
        createDescriptor.setSettings(mutableProperties);

        InstanceReturned ret = (InstanceReturned) client.call("createAHostPort", createDescriptor);
        ReturnCode returnCode = ret.getReturnCode();
        if (returnCode != ReturnCode.ok) {
            SanModelException.makeAndThrowSymbolException(returnCode);
        }
    }

    /**
     * Puts the address into sasPortName with interface type sas. Otherwise it is the same as
     * createIBPort.
     */
    private void createSasPort(FTClient client, String hostId, String newNameLabel, String addrStr) throws Exception {
        SCSIInitiatorPortId initiatorPortID = new SCSIInitiatorPortId();
        initiatorPortID.setIoInterfaceType(IOInterfaceType.sas);
        initiatorPortID.setSasPortName(addrStr);

        HostPortMutableProperties mutableProperties = new HostPortMutableProperties();
        mutableProperties.setHostRef(new String[]{hostId});
        mutableProperties.setLabel(new String[]{newNameLabel});
        mutableProperties.setPortId(new SCSIInitiatorPortId[]{initiatorPortID});

        HostPortCreateDescriptor createDescriptor = new HostPortCreateDescriptor();
        createDescriptor.setSettings(mutableProperties);

        InstanceReturned ret = (InstanceReturned) client.call("createAHostPort", createDescriptor);
        ReturnCode returnCode = ret.getReturnCode();
        if (returnCode != ReturnCode.ok) {
            SanModelException.makeAndThrowSymbolException(returnCode);
        }
    }

    /**
     * Merges two sources into one list. The first is unlabeled host ports (FC, SAS and IB),
     * identified by their host port reference. The second is unconfigured initiators (iSCSI and
     * NVMe-oF), whose name serves as both identifier and address. The initiators come from the
     * extended call first, with a fallback to the older call in the catch below.
     */
    public List<UnassociatedHostPort> getUnassociatedHostPorts() throws Exception {
        List<UnassociatedHostPort> unassociatedHostPorts = new ArrayList<>();


        UnlabeledHostPorts ob;
        try (FTClient client = device.getConPool().getFTClient()) {
            ob = (UnlabeledHostPorts) client.call("getUnlabeledHostPorts", null);
        }

        HostPort[] unports = ob.value;
        for (HostPort p : unports) {
            String name = p.getHostPortName();
            String id = p.getHostPortRef();

            SCSIInitiatorPortId data = p.getPortId();

            UnassociatedHostPort newPort = null;

            // FC takes its address from the port's hostPortName, while SAS and IB read theirs from
            // fields of the port id.
            switch (data.getIoInterfaceType()) {
                case fc:
                    String wwpn = name;
                    newPort = new UnassociatedHostPort(data.getIoInterfaceType(), id, wwpn);
                    break;
                case sas:
                    String sasAddr = data.getSasPortName();
                    newPort = new UnassociatedHostPort(data.getIoInterfaceType(), id, sasAddr);
                    break;
                case ib:
                    String addr = data.getIbPortName();
                    newPort = new UnassociatedHostPort(data.getIoInterfaceType(), id, addr);
                    break;
                // iSCSI and unknown entries in the unlabeled list are logged and dropped. iSCSI
                // names reach the result only through the initiator calls below.
                case iscsi:
                default:
                    LOG.warn("Unknown host port IO interface type: {}", data.getIoInterfaceType().name());
                    break;
            }

            if (newPort != null) {
                unassociatedHostPorts.add(newPort);
            }

        }

        // A second client is borrowed; the first was closed once getUnlabeledHostPorts returned.
        try (FTClient client1 = device.getConPool().getFTClient()) {
            ExtendedUnconfiguredInitiatorsReturned unconfiguredInitiatorsReturned = (ExtendedUnconfiguredInitiatorsReturned) client1
                    .call("getExtendedUnconfiguredInitiators",
                            null);
            // A non-ok return code is not raised here; this call simply adds no initiators.
            if (unconfiguredInitiatorsReturned.getReturnCode() == ReturnCode.ok) {
                InitiatorNodeName[] initiatorNodeNames = unconfiguredInitiatorsReturned.getUnconfiguredInitiators();
                for (InitiatorNodeName initiatorNodeName : initiatorNodeNames) {
                    IOInterfaceType mtpIoInterfaceType = initiatorNodeName.getInterfaceType();
                    // Two types are read: mtpIoInterfaceType from the entry itself and
                    // stpIoInterfaceType from its node name. The switch uses the node name's type,
                    // and the entry's type is passed as the fourth constructor argument.
                    IOInterfaceType stpIoInterfaceType = initiatorNodeName.getNodeName().getIoInterfaceType();
                    UnassociatedHostPort newPort;
                    switch (stpIoInterfaceType) {
                        case iscsi: {
                            String name = initiatorNodeName.getNodeName().getIscsiNodeName();
                            newPort = new UnassociatedHostPort(stpIoInterfaceType, name, name, mtpIoInterfaceType);
                            break;
                        }
                        case nvmeof: {
                            String nvmeName = initiatorNodeName.getNodeName().getNvmeNodeName();
                            newPort = new UnassociatedHostPort(stpIoInterfaceType, nvmeName, nvmeName, mtpIoInterfaceType);
                            break;
                        }
                        default:
                            LOG.warn("Unhandled initiator stpIoInterfaceType: {}", stpIoInterfaceType);
                            newPort = null;
                            break;
                    }
                    if (newPort != null) {
                        unassociatedHostPorts.add(newPort);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from the loop above also end up here. Only a SanModelException whose code
            // is callNotSupportedOnStorageDevice or retriesExceeded leads to the fallback, which
            // appends the results of getUnconfiguredInitiators to the ports already collected.
            // Every other exception is rethrown.
            LOG.debug("Exception occurred retrieving the extended unconfigured initiators", e);
            if (e instanceof SanModelException) {
                String code = ((SanModelException) e).getCode();
                if (code.equals(ExceptionTypes.callNotSupportedOnStorageDevice.name()) || code.equals(ExceptionTypes.retriesExceeded.name())) {
                    LOG.info("Storage device does not support extended unconfigured initiators, "
                            + "retrying call to get unconfigured initiators");
                    unassociatedHostPorts.addAll(getUnconfiguredInitiators());
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }

        return unassociatedHostPorts;
    }

    /**
     * Fallback that reads bare ScsiNodeName entries, so each UnassociatedHostPort is built without
     * a separate initiator interface type. Only iSCSI and NVMe-oF names produce entries, and a
     * non-ok return code gives an empty list.
     */
    private List<UnassociatedHostPort> getUnconfiguredInitiators() throws Exception {
        List<UnassociatedHostPort> unconfiguredInitiators = new ArrayList<>();
        try (FTClient client = device.getConPool().getFTClient()) {
            UnconfiguredInitiatorsReturned unconfiguredInitiatorsReturned = (UnconfiguredInitiatorsReturned) client
                    .call("getUnconfiguredInitiators", null);
            if (unconfiguredInitiatorsReturned.getReturnCode() == ReturnCode.ok) {
                ScsiNodeName[] scsiNodeNames = unconfiguredInitiatorsReturned.getUnconfiguredInitiators();
                for (ScsiNodeName scsiNodeName : scsiNodeNames) {
                    IOInterfaceType ioInterfaceType = scsiNodeName.getIoInterfaceType();
                    UnassociatedHostPort unconfiguredInitiator;
                    switch (ioInterfaceType) {
                        case iscsi:
                            String name = scsiNodeName.getIscsiNodeName();
                            unconfiguredInitiator = new UnassociatedHostPort(ioInterfaceType, name, name);
                            break;
                        case nvmeof:
                            String nvmeName = scsiNodeName.getNvmeNodeName();

                            unconfiguredInitiator = new UnassociatedHostPort(ioInterfaceType, nvmeName, nvmeName);
                            break;
                        case fc:
                        case sas:
                        case ib:
                        default:
                            LOG.warn("Unhandled ioInterfaceType: {}", ioInterfaceType);
                            unconfiguredInitiator = null;
                            break;
                    }
                    if (unconfiguredInitiator != null) {
                        unconfiguredInitiators.add(unconfiguredInitiator);
                    }
                }
            }
        }
        return unconfiguredInitiators;
    }

    /**
     * A null group moves the host into the default group, which is how unassignHostFromGroup
     * works. The result goes through checkResult from the superclass instead of the inline
     * ReturnCode comparison used elsewhere in this class.
     */
    public void moveHost(String groupId, String hostId) throws Exception {
        SYMbolRefPair payload = new SYMbolRefPair();
        payload.setContainerRef(groupId == null ? defaultGroupId : groupId);
        payload.setItemRef(hostId);

        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode returnCode = (ReturnCode) client.call("moveHost", payload);
            checkResult(returnCode);
            device.requestAndWaitForUpdate();
        }
    }

    public void unassignHostFromGroup(String hostId) throws Exception {
        moveHost(null, hostId);
    }

    /**
     * Skips null or empty names but still advances the index, so each HostType keeps its position
     * in the array's table. With names {A, "", C} and default index 2, the result is A at 0 and C
     * at 2, with only C marked as default.
     */
    public List<HostType> getHostTypes() {
        ObjectBundle graph = device.getGraph();

        int index = graph.getSa().getDefaultHostTypeIndex();
        String[] data = graph.getSa().getHostType();
        List<HostType> hostTypes = new ArrayList<>();
        int i = 0;
        for (String s : data) {
            if (s != null && s.length() > 0) {
                HostType x = new HostType(s, i);
                x.setDefault(x.getIndex() == index);
                hostTypes.add(x);
            }
            i++;
        }
        return hostTypes;
    }

    /**
     * Runs the static form on the device's current graph.
     */
    public List<HostType> getHostPortTypes() {
        return getHostPortTypes(device.getGraph());
    }

    /**
     * Static so that a caller already holding a graph can list host port types without a service.
     * It follows the same skip-empty indexing as getHostTypes, but over the host port type table
     * and the default host port type index.
     */
    public static List<HostType> getHostPortTypes(ObjectBundle graph) {
        int index = graph.getSa().getDefaultHostPortTypeIndex();
        String[] data = graph.getSa().getHostPortType();
        List<HostType> hostTypes = new ArrayList<>();
        int i = 0;
        for (String s : data) {
            if (s != null && s.length() > 0) {
                HostType x = new HostType(s, i);
                x.setDefault(x.getIndex() == index);
                hostTypes.add(x);
            }
            i++;
        }
        return hostTypes;
    }

    /**
     * Treats the host type names and the host-specific values as parallel arrays: the values at
     * each index with a non-empty name are returned in table order. The values array must be at
     * least as long as the last such index, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public List<HostTypeValues> getHostTypeValues() {
        ObjectBundle graph = device.getGraph();
        HostTypeValues[] values = (HostTypeValues[]) graph.getSa().getHostSpecificVals();
        String[] hostTypes = graph.getSa().getHostType();

        List<HostTypeValues> ret = new ArrayList<>();
        for (int i = 0; i < hostTypes.length; i++) {
            if (hostTypes[i] != null && !hostTypes[i].isEmpty()) {
                ret.add(values[i]);
            }
        }

        return ret;
    }

    /**
     * Finds the port in the graph to learn its current interface type, then sends only the fields
     * the request sets; null fields become empty arrays. A reference not present in the graph ends
     * in objectNotFound.
     */
    public void updateHostPort(HostPortUpdateRequest req) throws Exception {
        HostPortPropertiesUpdateDescriptor desc = new HostPortPropertiesUpdateDescriptor();
        HostPortMutableProperties props = new HostPortMutableProperties();
        HostPort port = null;
        for (HostPort p : device.getGraph().getStoragePoolBundle().getHostPort()) {
            if (p.getHostPortRef().equals(req.portRef)) {
                port = p;
            }
        }
        if (port != null) {

            //Set the host port
            if (req.port != null) {
                SCSIInitiatorPortId portId = new SCSIInitiatorPortId();
                // The branch follows the existing port's type, not anything in the request. With
                // an FC port and req.port set, the new address goes into portName.
                switch (port.getPortId().getIoInterfaceType()) {
                    case iscsi:
                        portId.setIoInterfaceType(IOInterfaceType.iscsi);
                        portId.setIscsiPortName(new IscsiInitiatorPortId());
                        break;
                    case fc:
                        portId.setIoInterfaceType(IOInterfaceType.fc);
                        portId.setPortName(req.port);
                        break;
                    case sas:
                        portId.setIoInterfaceType(IOInterfaceType.sas);
                        portId.setSasPortName(req.port);
                        break;
                    case ib:
                        portId.setIoInterfaceType(IOInterfaceType.ib);
                        portId.setIbPortName(req.port);
                        break;
                    default:
                        break;
                }
                props.setPortId(new SCSIInitiatorPortId[]{portId});
            } else {
                props.setPortId(new SCSIInitiatorPortId[]{});
            }

            // SET HOST REF
            if (req.hostRef != null) {
                props.setHostRef(new String[]{req.hostRef});
            } else {
                props.setHostRef(new String[]{});
            }

            // SET LABEL
            if (req.label != null) {
                props.setLabel(new String[]{req.label});
            } else {
                props.setLabel(new String[]{});
            }

            desc.setSettings(props);
            desc.setHostPortRef(req.portRef);

            try (FTClient client = device.getConPool().getFTClient()) {
                ReturnCode returnCode = (ReturnCode) client.call("setHostPortProperties", desc);
                if (returnCode != ReturnCode.ok) {
                    SanModelException.makeAndThrowSymbolException(returnCode);
                }
                device.requestAndWaitForUpdate();
            }
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null, req.portRef);
        }
    }

    /**
     * Sends node name and label only when the request gives a value that differs from the current
     * one; an unchanged or missing value becomes an empty array. hostRef is always sent, and it
     * falls back to the initiator's current host when the request has none.
     */
    public void updateInitiator(HostPortUpdateRequest req) throws Exception {
        Initiator init = null;
        for (Initiator i : device.getGraph().getStoragePoolBundle().getInitiator()) {
            if (i.getInitiatorRef().equals(req.portRef)) {
                init = i;
            }
        }

        if (init == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null, req.portRef);
        }

        InitiatorPropertiesUpdateDescriptor payload = new InitiatorPropertiesUpdateDescriptor();
        InitiatorChangeableProperties properties = new InitiatorChangeableProperties();
        properties.setConfiguredAuthMethods(new AuthenticationBundle[]{init.getConfiguredAuthMethods()});
        properties.setHostRef(new String[]{req.hostRef != null ? req.hostRef : init.getHostRef()});

        // A replacement name is always built as an iSCSI node name and compared against the
        // current iSCSI name.
        if (req.port != null && !req.port.equals(init.getNodeName().getIscsiNodeName())) {
            ScsiNodeName iqn = new ScsiNodeName();
            iqn.setIoInterfaceType(IOInterfaceType.iscsi);
            iqn.setIscsiNodeName(req.port);
            properties.setNodeName(new ScsiNodeName[]{iqn});
        } else {
            properties.setNodeName(new ScsiNodeName[]{});
        }

        if (req.label != null && !req.label.equals(init.getLabel())) {
            properties.setLabel(new String[]{req.label});
        } else {
            properties.setLabel(new String[]{});
        }

        // The secret has three meanings. Null leaves authentication as it is, an empty string
        // switches to method none, and any other value sets CHAP with the encrypted secret.
        if (req.iscsiChapSecret == null) {
            // Don't update the chap secret.
            properties.setConfiguredAuthMethods(new AuthenticationBundle[]{});
        } else if (req.iscsiChapSecret.length() == 0) {
            // Remove Chap authentication.
            AuthenticationBundle authenticationBundle = new AuthenticationBundle();
            AuthMethodTypeData authMethod = new AuthMethodTypeData();
            authMethod.setAuthMethod(AuthenticationMethod.none);
            authMethod.setChapSecret(new EncryptedPassword[]{});
            authenticationBundle.setAuthMethodData(new AuthMethodTypeData[]{authMethod});
            properties.setConfiguredAuthMethods(new AuthenticationBundle[]{authenticationBundle});
        } else {
            // Add or update chap authentication.
            AuthenticationBundle authenticationBundle = new AuthenticationBundle();
            AuthMethodTypeData authMethod = new AuthMethodTypeData();
            authMethod.setAuthMethod(AuthenticationMethod.chap);
            authMethod.setChapSecret(new EncryptedPassword[]{device.encryptChapSecret(req.iscsiChapSecret)});
            authenticationBundle.setAuthMethodData(new AuthMethodTypeData[]{authMethod});
            properties.setConfiguredAuthMethods(new AuthenticationBundle[]{authenticationBundle});
        }

        payload.setInitiatorRef(req.portRef);
        payload.setSettings(properties);
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode returnCode = (ReturnCode) client.call("setInitiatorProperties", payload);
            if (returnCode != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(returnCode);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * hostOrGroupId may be a host, a host group or defaultGroupId. The LUN is chosen by the
     * caller, for example from findFirstUnusedLun. The refresh runs after the client has been
     * returned to the pool.
     */
    public void addLunMapping(String hostOrGroupId, String volId, int lun) throws Exception {
        LUNMappingCreationDescriptor cd = new LUNMappingCreationDescriptor();
        cd.setLun(lun);
        cd.setVolumeRef(volId);
        cd.setMapRef(hostOrGroupId);
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCodeWithRef ret = (ReturnCodeWithRef) client.call("createLUNMapping", cd);
            ReturnCode retCode = ret.getReturnCode();
            if (retCode != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(retCode);
            }
        }
        device.requestAndWaitForUpdate();

    }

    /**
     * Deletes by mapping reference without checking the graph first, and refreshes after the
     * client is released.
     */
    public void deleteLunMapping(String lunMappingId) throws Exception {
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode ret = (ReturnCode) client.call("deleteLUNMapping", lunMappingId);
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
        }
        device.requestAndWaitForUpdate();
    }

    /**
     * Sends defaultGroupId where a host port reference would go. The index is the HostType's
     * position in the host port type table, as listed by getHostPortTypes.
     */
    public void setDefaultHostPortType(@Nonnull HostType hostType) throws Exception {
        HostPortTypeUpdateDescriptor hostPortTypeUpdateDescriptor = new HostPortTypeUpdateDescriptor();
        hostPortTypeUpdateDescriptor.setHostPortTypeIndex(hostType.getIndex());
        hostPortTypeUpdateDescriptor.setHostPortRef(defaultGroupId);
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode returnCode = (ReturnCode) client.call("setHostPortType", hostPortTypeUpdateDescriptor);
            if (returnCode != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(returnCode);
            }
        }
        device.requestAndWaitForUpdate();
    }

    /**
     * No existence check; an unknown id is reported only through the renameCluster return code.
     */
    public void renameHostGroup(String id, String name) throws Exception {
        SYMbolRefWithUAL req = new SYMbolRefWithUAL();
        req.setRef(id);
        req.setLabel(name);
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode ret = (ReturnCode) client.call("renameCluster", req);
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
        }
        device.requestAndWaitForUpdate();
    }

    /**
     * Form with no LUNs reserved in advance.
     */
    public int findFirstUnusedLun(String hostOrHostGroup) throws Exception {
        return findFirstUnusedLun(hostOrHostGroup, new HashSet<>());
    }

    /**
     * Refreshes first so that recent mappings count, but a failed refresh is only logged and the
     * search goes on with the cached graph. LUNs from 1 up to maxLuns minus 1 are tried in order,
     * with preused counted as taken, so a caller mapping several volumes in a row can pass its
     * earlier picks. LUN 0 is offered only when all of those are taken.
     */
    public int findFirstUnusedLun(String hostOrHostGroup, Set<Integer> preused) throws Exception {
        try {
            device.requestAndWaitForUpdate();
        } catch (Exception e) {
            LOG.info("Unable to update the ObjectGraph to find an unused LUN!", e);
        }
        ObjectBundle graph = device.getGraph();
        int mappableLUNCount = graph.getSa().getFeatureParameters().getMappableLUNCount();
        int maxRestrictedLuns = getMaxRestrictedLuns(hostOrHostGroup);
        // Example: mappableLUNCount 256 and a host-type limit of 32 give maxLuns 32. With LUNs 1
        // to 5 mapped and preused {6}, the loop returns 7.
        int maxLuns = Math.min(mappableLUNCount, maxRestrictedLuns);
        Set<Integer> usedMappings = findUsedMappings(hostOrHostGroup, graph);

        usedMappings.addAll(preused);
        for (int i = 1; i < maxLuns; i++) {
            if (!usedMappings.contains(i)) {
                return i;
            }
        }
        // Reached when no LUN from 1 to maxLuns minus 1 is free, including when maxLuns is 1 or
        // less. If LUN 0 is mapped or preused, nothing is left; otherwise 0 is returned unless a
        // relevant host type restricts it.
        if (usedMappings.contains(0)) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.maxLunsExceeded, null);
        }
        if (isLun0Restricted(hostOrHostGroup)) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.lun0Restricted, null);
        }
        return 0;
    }

    /**
     * Collects the LUNs that a new mapping for the target must avoid. For a group, these are its
     * own mappings plus those of each member host; for a host, its own plus its group's.
     * SA-controlled targets skip the other side and use the access-volume rule of the
     * three-argument form. The default group counts only its own mappings, and an id that matches
     * neither a group nor a host gives an empty set.
     */
    private Set<Integer> findUsedMappings(String hostOrGroupId, ObjectBundle graph) {
        Set<Integer> usedMappings = new HashSet<>();
        Optional<HostGroup> targetHostGroup = Optional.absent();
        Set<Integer> groupResult;
        String groupId = null;
        if (defaultGroupId.equals(hostOrGroupId)) {
            groupId = defaultGroupId;
        } else {
            targetHostGroup = findById((HostGroup[]) graph.getStoragePoolBundle().getCluster(), hostOrGroupId);
            if (targetHostGroup.isPresent()) {
                groupId = targetHostGroup.get().getId();
            }
        }

        if (groupId != null) {
            if (!groupId.equals(defaultGroupId)) {
                // A non-default groupId is set only when targetHostGroup was found, so get() has a
                // value here.
                if (!targetHostGroup.get().isIsSAControlled()) {
                    for (Host h : graph.getStoragePoolBundle().getHost()) {
                        if (h.getClusterRef().equals(groupId)) {
                            Set<Integer> hostResult = findUsedMappings(h.getHostRef(), graph, false);
                            usedMappings.addAll(hostResult);
                        }
                    }
                }
                groupResult = findUsedMappings(groupId, graph, targetHostGroup.get().isIsSAControlled());
            } else {
                groupResult = findUsedMappings(groupId, graph, false);
            }
            usedMappings.addAll(groupResult);
        } else {
            Optional<Host> targetHost = findById(graph.getStoragePoolBundle().getHost(), hostOrGroupId);
            Set<Integer> hostResult = Collections.emptySet();
            if (targetHost.isPresent()) {
                hostResult = findUsedMappings(hostOrGroupId, graph, targetHost.get().isIsSAControlled());
            }
            usedMappings.addAll(hostResult);
            if (targetHost.isPresent()) {
                if (!targetHost.get().isIsSAControlled()) {
                    // The host's group is found by matching its clusterRef against the graph's
                    // groups, and that group's mappings are added as well.
                    for (HostGroup hostGroup : (HostGroup[]) graph.getStoragePoolBundle().getCluster()) {
                        if (hostGroup.getId().equals(targetHost.get().getClusterRef())) {
                            groupResult = findUsedMappings(hostGroup.getId(), graph, false);
                            usedMappings.addAll(groupResult);
                        }
                    }
                }
            }
        }
        return usedMappings;
    }

    /**
     * For an SA-controlled target, returns only the LUN of the first mapping of the access volume
     * to the default group, without looking at the target's own mappings. If no such mapping
     * exists, it falls through to the plain scan. Example: a normal host mapped at LUNs 1 and 4
     * yields {1, 4}.
     */
    private Set<Integer> findUsedMappings(String hostOrGroupId, ObjectBundle graph, boolean isSAControlled) {
        AccessVolume accessVolume = graph.getSa().getAccessVolume();
        String accessId = accessVolume.getAccessVolumeRef();
        Set<Integer> used = new HashSet<>();
        if (isSAControlled) {
            for (LUNMapping m : graph.getStoragePoolBundle().getLunMapping()) {
                if (m.getMapRef().equals(defaultGroupId) && m.getVolumeRef().equals(accessId)) {
                    used.add(m.getLun());
                    return used;
                }
            }
        }
        for (LUNMapping m : graph.getStoragePoolBundle().getLunMapping()) {
            if (m.getMapRef().equals(hostOrGroupId)) {
                used.add(m.getLun());
            }
        }

        return used;
    }

    /**
     * Integer.MAX_VALUE means no host-type limit. The default group starts from the default host
     * type's limit and is lowered only by SA-controlled member hosts. Any other group takes the
     * minimum over all member hosts, and a single host uses its own type's limit. Type indexes of
     * -1 or below are skipped. Members with limits 256 and 32 give 32.
     */
    private int getMaxRestrictedLuns(String hostOrGroupId) {
        ObjectBundle graph = device.getGraph();
        HostSpecificValues[] specificValues = graph.getSa().getHostSpecificVals();
        String groupId = null;
        Integer maxRestrictedLuns = Integer.MAX_VALUE;
        boolean isDefaultGroup = false;
        if (defaultGroupId.equals(hostOrGroupId)) {
            if (graph.getSa().getDefaultHostTypeIndex() > -1) {
                maxRestrictedLuns = specificValues[graph.getSa().getDefaultHostTypeIndex()].getMaxRestrictedLUNs();
            }
            groupId = defaultGroupId;
            isDefaultGroup = true;
        } else {
            Optional<HostGroup> hostGroup = findById((HostGroup[]) graph.getStoragePoolBundle().getCluster(), hostOrGroupId);
            if (hostGroup.isPresent()) {
                groupId = hostGroup.get().getId();
            }
        }

        if (groupId != null) {
            for (Host h : graph.getStoragePoolBundle().getHost()) {
                if (h.getClusterRef().equals(groupId) && h.getHostTypeIndex() > -1) {
                    if (!isDefaultGroup || h.isIsSAControlled()) {
                        HostSpecificValues value = specificValues[h.getHostTypeIndex()];
                        if (value.getMaxRestrictedLUNs() < maxRestrictedLuns) {
                            maxRestrictedLuns = value.getMaxRestrictedLUNs();
                        }
                    }
                }
            }

        } else {
            Optional<Host> host = findById(graph.getStoragePoolBundle().getHost(), hostOrGroupId);
            if (host.isPresent() && host.get().getHostTypeIndex() > -1) {
                maxRestrictedLuns = specificValues[host.get().getHostTypeIndex()].getMaxRestrictedLUNs();
            }
        }
        return maxRestrictedLuns;
    }

    /**
     * Uses the same scope rules as getMaxRestrictedLuns but returns true as soon as any relevant
     * host type restricts LUN 0. It returns false for an id that matches neither a group nor a
     * host.
     */
    private boolean isLun0Restricted(String hostOrGroupId) {
        ObjectBundle graph = device.getGraph();
        HostSpecificValues[] specificValues = graph.getSa().getHostSpecificVals();
        String groupId = null;
        boolean isDefaultGroup = false;
        if (defaultGroupId.equals(hostOrGroupId)) {
            if (graph.getSa().getDefaultHostTypeIndex() > -1 && specificValues[graph.getSa().getDefaultHostTypeIndex()].isRestrictedLun0()) {
                return true;
            }
            groupId = defaultGroupId;
            isDefaultGroup = true;
        } else {
            Optional<HostGroup> hostGroup = findById((HostGroup[]) graph.getStoragePoolBundle().getCluster(), hostOrGroupId);
            if (hostGroup.isPresent()) {
                groupId = hostGroup.get().getId();
            }
        }

        if (groupId != null) {
            for (Host h : graph.getStoragePoolBundle().getHost()) {
                if (groupId.equals(h.getClusterRef()) && h.getHostTypeIndex() > -1) {
                    if (!isDefaultGroup || h.isIsSAControlled()) {
                        if (specificValues[h.getHostTypeIndex()].isRestrictedLun0()) {
                            return true;
                        }
                    }
                }
            }
        } else {
            Optional<Host> host = findById(graph.getStoragePoolBundle().getHost(), hostOrGroupId);
            if (host.isPresent() && host.get().getHostTypeIndex() > -1) {
                return specificValues[host.get().getHostTypeIndex()].isRestrictedLun0();
            }
        }
        return false;
    }

    /**
     * Moves an existing mapping to targetId at lunNumber in a single moveLUNMapping call. It uses
     * getClient and checkResult from the superclass and refreshes before the client is released.
     */
    public void moveLunMapping(LUNMapping mapping, String targetId, int lunNumber) throws Exception {
        LUNMappingUpdateDescriptor desc = new LUNMappingUpdateDescriptor();
        desc.setLun(lunNumber);
        desc.setLunMappingRef(mapping.getLunMappingRef());
        desc.setMapRef(targetId);

        try (FTClient client = getClient()) {
            ReturnCode result = (ReturnCode) client.call("moveLUNMapping", desc);
            checkResult(result);
            device.requestAndWaitForUpdate();
        }
    }
}
