/*
 * Reads and changes a storage device's hardware, using the device's cached object graph and named
 * remote calls made through an FTClient. Read-only queries walk the graph and build result objects
 * from it. These queries cover host ports, I/O interfaces, target portals, supported features,
 * unreadable sectors and ESM port connections. The NVMe-oF settings and hot-spare changes send a
 * descriptor through client.call, turn any return code other than ok into a SanModelException, and
 * then call device.requestAndWaitForUpdate so that later graph reads reflect the change. The
 * hot-spare operations serialize on the device's named DRIVE_ASSIGNMENT_LOCK write lock. ESM
 * firmware is streamed to the device chunk by chunk.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.EsmFibrePortConnection;
import com.ni.eseries.aa.devicemgt.model.EsmSasPortConnection;
import com.ni.eseries.aa.devicemgt.model.PremiumFeatureType;
import com.ni.eseries.aa.devicemgt.model.UnreadableSectorEntryResult;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.EsmPortConnectionResponse;
import com.ni.eseries.aa.restapi.beans.UnreadableSectorResponse;
import com.ni.eseries.aa.restapi.beans.interfaces.IbNetworkSettings;
import com.ni.eseries.aa.restapi.beans.interfaces.NvmeofInterfaceSettingsUpdateRequest;
import com.ni.eseries.aa.restapi.beans.interfaces.RoceV2Ipv4Settings;
import com.ni.eseries.aa.restapi.beans.interfaces.RoceV2Ipv6Settings;
import com.ni.eseries.aa.restapi.beans.interfaces.RoceV2NetworkSettings;

import devmgr.api.model.FibreInterfacePort;
import devmgr.api.model.HostInterfacePort;
import devmgr.api.model.IBInterfacePort;
import devmgr.api.model.IScsiInterfacePort;
import devmgr.api.model.SasInterfacePort;
import devmgr.api.symbol.ChannelPort;
import devmgr.api.symbol.ChannelPortParent;
import devmgr.api.symbol.ChannelPortParentType;
import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.CommandProtocol;
import devmgr.api.symbol.CommandProtocolProperties;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.ESMFirmwareUpdateDescriptor;
import devmgr.api.symbol.Esm;
import devmgr.api.symbol.EsmInterfaceAttributes;
import devmgr.api.symbol.ExtendedNVMeInterfaceChangableProperties;
import devmgr.api.symbol.FeatureId;
import devmgr.api.symbol.FeatureState;
import devmgr.api.symbol.FibreInterface;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.HotSpareCoverage;
import devmgr.api.symbol.HotSpareCoverageList;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.IbInterface;
import devmgr.api.symbol.IbLinkState;
import devmgr.api.symbol.IbLinkWidth;
import devmgr.api.symbol.InterfaceSpeed;
import devmgr.api.symbol.IoInterface;
import devmgr.api.symbol.IpV4ConfigMethod;
import devmgr.api.symbol.IpV6AddressData;
import devmgr.api.symbol.IpV6AddressDataBundle;
import devmgr.api.symbol.IpV6ConfigMethod;
import devmgr.api.symbol.IscsiInterface;
import devmgr.api.symbol.LinkStatus;
import devmgr.api.symbol.Location;
import devmgr.api.symbol.NVMeInterfaceChangeableProperties;
import devmgr.api.symbol.NVMeInterfacePropertiesUpdateDescriptor;
import devmgr.api.symbol.NVMeoFIbChangeableProperties;
import devmgr.api.symbol.NVMeoFProtocolProperties;
import devmgr.api.symbol.NVMeoFRDMAProvider;
import devmgr.api.symbol.NVMeoFRoceV2ChangeableProperties;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PremiumFeature;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SasAttachedDeviceType;
import devmgr.api.symbol.SasExpander;
import devmgr.api.symbol.SasExpanderParent;
import devmgr.api.symbol.SasExpanderParentType;
import devmgr.api.symbol.SasInterface;
import devmgr.api.symbol.SasMiswireType;
import devmgr.api.symbol.SasPort;
import devmgr.api.symbol.SasPortType;
import devmgr.api.symbol.ScsiNodeName;
import devmgr.api.symbol.Target;
import devmgr.api.symbol.TargetPortal;
import devmgr.api.symbol.Tray;
import devmgr.api.symbol.UnreadableSectorTableEntry;
import devmgr.api.symbol.UnreadableSectorTableInfo;
import devmgr.api.symbolutils.ByteUtils;
import devmgr.api.symbolutils.InterfaceUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage device hardware resources like
 * drives, interfaces and ESMs.
 */
public class HardwareManagementService extends AbstractSymbolService {

  private static final Logger LOG = LoggerFactory.getLogger(HardwareManagementService.class);
  /**
   * Name under which the device hands out the lock shared by assignHotSpareDrive,
   * unassignHotSpareDrive and getAssignedHotSpareDrives; each holds its write lock around the
   * remote call and the following graph refresh.
   */
  public static final String DRIVE_ASSIGNMENT_LOCK = "DRIVE_ASSIGNMENT_LOCK";

  public HardwareManagementService(StorageDevice device) {
    super(device);
  }

  /**
   * Finds all the host ports on symbol
   */
  public static List<HostInterfacePort> getHostPorts(ObjectBundle graph) {
    // Unlike getStoragePorts, this returns the graph's own interface objects cast to the port
    // model types instead of building new ones.
    List<HostInterfacePort> ret = new ArrayList<>();
    // Only host-side interfaces are visited; each type's data object is cast to the matching port
    // subclass, so an object of another class there raises ClassCastException.
    for (IOInterfaceTypeData iotd : InterfaceUtilities.getIoInterfaceTypeData(graph, ChannelType.hostside)) {
      IOInterfaceType type = iotd.getInterfaceType();
      // Interface types other than fc, iscsi, sas and ib match no case and are left out of the
      // list.
      switch (type) {
        case fc:
          FibreInterfacePort fibre = (FibreInterfacePort)iotd.getFibre();
          ret.add(fibre);
          break;
        case iscsi:
          IScsiInterfacePort iscsi = (IScsiInterfacePort)iotd.getIscsi();
          ret .add(iscsi);
          break;
        case sas:
          SasInterfacePort port = (SasInterfacePort)iotd.getSas();
          ret.add(port);
          break;
        case ib:
          IBInterfacePort ib = (IBInterfacePort)iotd.getIb();
          ret.add(ib);
      }
    }
    return ret;
  }

  /**
   * Case-insensitive lookup that turns a missing interface into an objectNotFound exception
   * instead of returning null.
   */
  public IoInterface getIoInterface(String interfaceRef) throws Exception {
    IoInterface ioInterface = getIoInterfaceByRef(interfaceRef);
    if (ioInterface == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound,
          new Exception("Cannot find interface with ref '" + interfaceRef + "'"));
    }
    return ioInterface;
  }

  /**
   * Returns every I/O interface in the graph, narrowed by each filter that is non-null; null for
   * both returns them all. Example: (iscsi, hostside) keeps only host-side iSCSI interfaces.
   */
  public List<IoInterface> getIoInterfaces(IOInterfaceType filterIoInterfaceType,
      ChannelType filterChannelType) throws Exception {
    LOG.debug("filterIoInterfaceType: {}, filterChannelType: {}", filterIoInterfaceType, filterChannelType);
    // Copied into an ArrayList because the fixed-size list from Arrays.asList does not support
    // removeIf.
    List<IoInterface> ioInterfaces = new ArrayList<>(Arrays.asList(device.getGraphOrThrow().getIoInterface()));
    if (filterIoInterfaceType != null) {
      ioInterfaces.removeIf(ioInterface->ioInterface.getIoInterfaceTypeData().getInterfaceType() != filterIoInterfaceType);
    }
    if (filterChannelType != null) {
      ioInterfaces.removeIf(ioInterface -> ioInterface.getChannelType() != filterChannelType);
    }
    return ioInterfaces;
  }

  /**
   * Updates configuration for an NVMe of Host Interface device.
   *
   * @param interfaceRef reference of the NVMe Interface to set config for
   * @param request      bean containing NVMe Interface config
   * @return updated {@link IoInterface} object returned from device
   * @throws Exception when error occurs during call to device
   */
  public IoInterface setNvmeofInterfaceSettings(String interfaceRef,
      NvmeofInterfaceSettingsUpdateRequest request) throws Exception {
    IoInterface ioInterface = getIoInterfaceByRef(interfaceRef);
    if (ioInterface == null) {
      throw SanModelException.createException(ExceptionTypes.objectNotFound,
          MessageFormat.format("Cannot find NVMe interface with ref {0}", interfaceRef));
    }

    // The NVMe-oF properties come from the first command-protocol entry whose protocol is nvme; an
    // interface with no such entry is rejected before anything is sent.
    CommandProtocolProperties[] commandProtocolProperties = ioInterface.getCommandProtocolPropertiesList().getCommandProtocolProperties();
    NVMeoFProtocolProperties nvMeoFProtocolProperties = getNvmeofProtocolProperties(commandProtocolProperties);
    if (nvMeoFProtocolProperties == null) {
      throw SanModelException.createException(ExceptionTypes.operationNotSupportedOnObjectType,
          MessageFormat.format("Interface {0} does not operate on the NVMe command protocol", interfaceRef));
    }

    NVMeInterfacePropertiesUpdateDescriptor descriptor = new NVMeInterfacePropertiesUpdateDescriptor();
    descriptor.setNvmeInterface(interfaceRef);

    // The provider already configured on the interface decides which settings block the request
    // must carry; validateSettings throws InvalidParameterException on a mismatch.
    NVMeoFRDMAProvider nvmeofRdmaProvider = nvMeoFProtocolProperties.getProvider();
    validateSettings(request, interfaceRef, nvmeofRdmaProvider);

    ExtendedNVMeInterfaceChangableProperties extendedChangeableProperties = new ExtendedNVMeInterfaceChangableProperties();
    // The current provider is sent back unchanged, alongside whichever of the InfiniBand or RoCEv2
    // property sets the request filled.
    extendedChangeableProperties.setRdmaProvider(nvmeofRdmaProvider);
    // Both blocks are checked independently; for InfiniBand and RoCEv2 providers validateSettings
    // has already ensured that only the matching one is set.
    if (request.getSettings().getIbSettings() != null) {
      NVMeoFIbChangeableProperties ibChangeableProperties = new NVMeoFIbChangeableProperties();
      setNvmeIbInterfaceSettings(request, ibChangeableProperties);
      extendedChangeableProperties.setIbProperties(ibChangeableProperties);
    }
    if (request.getSettings().getRoceV2Settings() != null) {
      NVMeoFRoceV2ChangeableProperties roceV2ChangeableProperties = new NVMeoFRoceV2ChangeableProperties();
      setNvmeRoceV2InterfaceSettings(request, roceV2ChangeableProperties);
      extendedChangeableProperties.setRoceV2Properties(roceV2ChangeableProperties);
    }

    NVMeInterfaceChangeableProperties nvmeofChangeableProperties = new NVMeInterfaceChangeableProperties();
    nvmeofChangeableProperties.setProperties(extendedChangeableProperties);
    descriptor.setSettings(nvmeofChangeableProperties);

    // The device replies with a ReturnCode, and anything but ok is thrown before the refresh; the
    // client is closed by try-with-resources after the refresh completes.
    try (FTClient client = getClient()) {
      ReturnCode returnCode = (ReturnCode) client.call("setNVMeHostInterfaceProperties", descriptor);
      if (returnCode != ReturnCode.ok) {
        SanModelException.makeAndThrowSymbolException(returnCode);
      }
      device.requestAndWaitForUpdate();
    }

    // Read again after the refresh so the returned interface comes from the updated graph.
    ioInterface = getIoInterfaceByRef(interfaceRef);
    if (ioInterface == null) {
      throw SanModelException.createException(ExceptionTypes.objectNotFound,
          MessageFormat.format("Cannot find updated NVMe interface with ref {0}", interfaceRef));
    }
    return ioInterface;
  }

  /**
   * Assigns the specified un-assigned drive as an additional hot spare drive.
   *
   * @param driveRef reference of the drive to assign as an additional hot spare
   */
  public void assignHotSpareDrive(String driveRef) throws Exception {
    // Rejects refs not found among the graph's drives before any lock is taken or call is made.
    checkDriveRefIsValid(driveRef);

    DriveRefList driveRefList = new DriveRefList();
    driveRefList.setDriveRef(new String[] {driveRef});

    // The lock is taken before the try so the finally only unlocks a lock this thread holds; it
    // stays held through requestAndWaitForUpdate, so another drive assignment using this lock
    // cannot run between the change and the graph refresh.
    device.getLockByName(DRIVE_ASSIGNMENT_LOCK).writeLock().lock();
    try (FTClient client = getClient()) {
      ReturnCode returnCode = (ReturnCode) client.call("assignSpecificDrivesAsHotSpares", driveRefList);
      if (returnCode != ReturnCode.ok) {
        SanModelException.makeAndThrowSymbolException(returnCode);
      }
      device.requestAndWaitForUpdate();
    } finally {
      device.getLockByName(DRIVE_ASSIGNMENT_LOCK).writeLock().unlock();
    }
  }

  /**
   * Unassigns specified drive from being a hot spare.
   * Fails if specified drive is not a hot spare
   *
   * @param driveRef reference of the drive unassigned as hot spare
   */
  public void unassignHotSpareDrive(String driveRef) throws Exception {
    checkDriveRefIsValid(driveRef);

    // Queries the device's current hot-spare coverage, which takes and releases the same lock
    // before this method locks it again. A drive that is not a spare is refused with
    // driveIsNotHotSpare without any deassign call.
    List<String> currentHotSpares = getAssignedHotSpareDrives();

    if(!currentHotSpares.contains(driveRef)) {
      throw SanModelException.mkDevlibException(
          ExceptionTypes.driveIsNotHotSpare, null, driveRef);
    }

    DriveRefList driveRefList = new DriveRefList();
    driveRefList.setDriveRef(new String[] {driveRef});

    // Same lock, call, refresh and unlock-in-finally sequence as assignHotSpareDrive.
    device.getLockByName(DRIVE_ASSIGNMENT_LOCK).writeLock().lock();
    try (FTClient client = getClient()) {
      ReturnCode returnCode = (ReturnCode) client.call("deassignDrivesAsHotSpares", driveRefList);
      if (returnCode != ReturnCode.ok) {
        SanModelException.makeAndThrowSymbolException(returnCode);
      }
      device.requestAndWaitForUpdate();
    } finally {
      device.getLockByName(DRIVE_ASSIGNMENT_LOCK).writeLock().unlock();
    }
  }

  private void checkDriveRefIsValid(String driveRef) throws SanModelException {

    // Exact, case-sensitive match of each drive's id against the ref; the first match ends the
    // scan.
    Drive[] drives = device.getGraphOrThrow().getDrive();

    boolean isFound = false;
    for (Drive drive : drives) {
      if (drive.getId().equals(driveRef)) {
        isFound = true;
        break;
      }
    }

    if (!isFound) {
      throw SanModelException.createException(ExceptionTypes.objectNotFound,
          MessageFormat.format("Drive ref {0} not found.", driveRef));
    }
  }

  /**
   * Returns the list of drives marked as hot spares
   */
  public List<String> getAssignedHotSpareDrives() throws Exception {
    // Holds the drive-assignment write lock across the coverage query and the graph refresh; the
    // finally releases it even when the call fails.
    device.getLockByName(DRIVE_ASSIGNMENT_LOCK).writeLock().lock();

    List<String> result = new ArrayList<>();
    try (FTClient client = getClient()) {
      HotSpareCoverageList list = (HotSpareCoverageList) client.call("getHotSpareCoverage", null);
      // One drive ref per coverage entry, kept in the order the device returns them, without
      // removing duplicates.
      for (HotSpareCoverage coverage : list.getHotSpareCoverage()) {
        result.add(coverage.getDriveRef());
      }
      device.requestAndWaitForUpdate();
    } finally {
      device.getLockByName(DRIVE_ASSIGNMENT_LOCK).writeLock().unlock();
    }

    return result;
  }

  /**
   * Collects the portals of every iSCSI target whose node name equals the given IQN; the result is
   * empty when the graph has no targets or none match, and a null iqn never matches.
   */
  public List<TargetPortal> getTargetPortals(String iqn) throws SanModelException {
    List<TargetPortal> result = new ArrayList<>();

    Target[] targets = device.getGraph().getStoragePoolBundle().getTarget();
    if (targets != null) {
      for (Target target : targets) {
        ScsiNodeName node = target.getNodeName();
        // The type check runs before the name comparison, so only iSCSI node names are compared.
        if (node.getIoInterfaceType() == IOInterfaceType.iscsi && node.getIscsiNodeName().equals(iqn)) {
          TargetPortal[] portals = target.getPortals();
          if (portals != null) {
            for (TargetPortal portal : portals) {
              result.add(portal);
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Collects the features that are enabled and compliant, taken from the
   * premium feature list of the given bundle and from the feature states
   * of the device graph.
   */
  public List<PremiumFeatureType> getSupportedFeatures(ObjectBundle bundle) {

    // A set, so a feature reported by both sources, or by several ids that map to the same type,
    // appears once.
    Set<PremiumFeatureType> ret = new HashSet<>();

    // Entries from the bundle passed in must also be within limits; the feature states read below
    // from the device graph only need to be enabled and compliant.
    Optional<PremiumFeature[]> optionalPremiumList = Optional.fromNullable(bundle.getSa().getPremiumFeatures());
    if (optionalPremiumList.isPresent()) {
      for (PremiumFeature f : optionalPremiumList.get()) {
        FeatureId id = f.getFeatureId();
        boolean ok = f.isIsEnabled() && f.isIsCompliant() && f.isIsWithinLimits();
        // Ids with no mapping give null and are skipped.
        PremiumFeatureType t = getPremiumFeatureType(id);
        if (ok && null != t) {
          ret.add(t);
        }
      }
    }

    // Read from the device's current graph, not from the bundle argument.
    Optional<FeatureState[]> optionalFeatureState = Optional.fromNullable(
        this.device.getGraph().getSa().getFeatureState());
    if (optionalFeatureState.isPresent()) {
      for (FeatureState featState : optionalFeatureState.get()) {
        FeatureId id = featState.getFeatureId();
        boolean ok = featState.isIsEnabled() && featState.isIsCompliant();
        PremiumFeatureType t = getPremiumFeatureType(id);
        if (ok && null != t) {
          ret.add(t);
        }
      }
    }

    // HashSet order is not defined, so the fixed-size list holds the features in no particular
    // order.
    return Arrays.asList(ret.toArray(new PremiumFeatureType[ret.size()]));

  }

  /**
   * Maps a device feature id to the model type. The three asynchronous mirroring counters all map
   * to arvm, and any unlisted id gives null.
   */
  private static PremiumFeatureType getPremiumFeatureType(FeatureId id) {

    switch (id) {
      case solidStateDisk:
        return PremiumFeatureType.ssd;
      case raid6:
        return PremiumFeatureType.raid6;
      case secureVolume:
        return PremiumFeatureType.secureVolume;
      case fdeProxyKeyManagement:
        return PremiumFeatureType.proxyKeyManagement;
      case snapshot:
        return PremiumFeatureType.snapshot;
      case volumeCopy:
        return PremiumFeatureType.volumecopy;
      case remoteMirroring:
        return PremiumFeatureType.rvm;
      case performanceTier:
        return PremiumFeatureType.performanceTier;
      case flashReadCache:
        return PremiumFeatureType.flashReadCache;
      case totalNumberOfThinVolumesPerArray:
        return PremiumFeatureType.thinvolume;
      case totalNumberOfPitsPerArray:
        return PremiumFeatureType.pit;
      case totalNumberOfArvmMirrorsPerArray:
        return PremiumFeatureType.arvm;
      case totalNumberOfAsyncMirrorGroups:
        return PremiumFeatureType.arvm;
      case totalNumberOfAsyncMirrorsPerGroup:
        return PremiumFeatureType.arvm;
      default:
        return null;
    }
  }

  /**
   * Builds new port model objects from the current graph's host-side interfaces, copying selected
   * fields, rather than casting the graph's objects as getHostPorts does.
   */
  public List<HostInterfacePort> getStoragePorts() {
    List<HostInterfacePort> hbaList = new ArrayList<>();
    for (IOInterfaceTypeData iotd : InterfaceUtilities.getIoInterfaceTypeData(this.device.getGraph(), ChannelType.hostside)) {
      // Any throwable while reading one interface is swallowed, so that interface is left out and
      // the remaining ones are still returned.
      try {
        switch (iotd.getInterfaceType()) {
          case fc:
            FibreInterfacePort fcport = null;
            FibreInterface fi = iotd.getFibre();
            fcport = new FibreInterfacePort();
            fcport.setChannel(fi.getChannel());
            // Speeds are stored as ten times the graph value; for example, a speed of 8 becomes
            // 80.
            fcport.setSpeed(10 * fi.getSpeed());
            fcport.setMaxSpeed(10 * fi.getMaxSpeed());
            fcport.setLinkStatus(fi.getLinkStatus());
            fcport.setPhysicalLocation(fi.getPhysicalLocation());
            fcport.setInterfaceRef(fi.getInterfaceRef());
            fcport.setPortId(fi.getPortId());
            hbaList.add(fcport);
            break;
          case iscsi:
            IscsiInterface ii = iotd.getIscsi();
            Target[] targets = this.device.getGraph().getStoragePoolBundle().getTarget();
            String iqn = null;
            // Each iSCSI target overwrites iqn, so the last one in the array wins and every iSCSI
            // port gets that same IQN.
            for (Target target : targets) {
              if (target.getNodeName().getIoInterfaceType() == IOInterfaceType.iscsi) {
                ScsiNodeName nodeName = target.getNodeName();
                iqn = nodeName.getIscsiNodeName();
              }
            }
            // With no iSCSI target, the name is built from the interface ref; for example, ref ABC
            // gives NOT-IQN-ABC.
            if (iqn == null) {
              iqn = "NOT-IQN-" + ii.getInterfaceRef();
            }
            IScsiInterfacePort iscsiport = new IScsiInterfacePort();
            iscsiport.setChannel(ii.getChannel());
            iscsiport.setPhysicalLocation(ii.getPhysicalLocation());
            iscsiport.setInterfaceRef(ii.getInterfaceRef());
            iscsiport.setIqn(iqn);

            hbaList.add(iscsiport);
            break;
          case sas:
            SasInterface si = iotd.getSas();
            SasInterfacePort sasPort = new SasInterfacePort();
            sasPort.setChannel(si.getChannel());
            sasPort.setMaximumInterfaceSpeed(si.getMaximumInterfaceSpeed());
            sasPort.setIsDegraded(si.isIsDegraded());
            sasPort.setPhysicalLocation(si.getPhysicalLocation());
            sasPort.setInterfaceRef(si.getInterfaceRef());
            hbaList.add(sasPort);
            break;
          case ib:
            IbInterface ib = iotd.getIb();
            IBInterfacePort ibPort = new IBInterfacePort();
            ibPort.setPhysicalLocation(ib.getPhysicalLocation());
            ibPort.setLinkState(ib.getLinkState());
            ibPort.setCurrentSpeed(ib.getCurrentSpeed());
            ibPort.setChannel(ib.getChannel());
            ibPort.setInterfaceRef(ib.getInterfaceRef());
            int mtu = ib.getMaximumTransmissionUnit();
            int currentDataVirtualLanes = ib.getCurrentDataVirtualLanes();
            IbLinkWidth lw = ib.getCurrentLinkWidth();
            IbLinkWidth currentLinkWidth = lw;
            ibPort.setSupportedSpeed(ib.getSupportedSpeed());
            IbLinkWidth[] supportedLinkWidth = ib.getSupportedLinkWidth();
            ibPort.setMaximumTransmissionUnit(mtu);
            ibPort.setCurrentDataVirtualLanes(currentDataVirtualLanes);
            ibPort.setCurrentLinkWidth(currentLinkWidth);
            ibPort.setSupportedLinkWidth(supportedLinkWidth);
            hbaList.add(ibPort);

            break;
        }
      } catch (Throwable e) {
      }
    }
    return hbaList;
  }

  /**
   * Resolves a tray number and slot in two passes: the tray number to its tray ref, then the drive
   * whose location has that ref and slot. Example: tray 1, slot 5 returns the drive in slot 5 of
   * the tray whose id is 1; an unknown tray or empty slot gives null.
   */
  private Drive getDriveFromTraySlot(int tray, int slot) {
    ObjectBundle graph = device.getGraph();

    String trayRef = null;
    for (Tray t : graph.getTray()) {
      if (t.getTrayId() == tray) {
        trayRef = t.getTrayRef();
        break;
      }
    }

    if (trayRef != null) {
      for (Drive d : graph.getDrive()) {
        Location driveLocation = d.getPhysicalLocation();
        if (driveLocation.getSlot() == slot && trayRef.equals(driveLocation.getTrayRef())) {
          return d;
        }
      }
    }
    return null;
  }

  /**
   * Returns list of unreadable sectors.
   */
  public UnreadableSectorResponse getUnreadableSectors() throws Exception {
    UnreadableSectorResponse ret = new UnreadableSectorResponse();
    try (FTClient client = getClient()) {
      // Each entry carries tray and slot numbers; it is wrapped and, when a drive sits at that
      // position in the current graph, tagged with that drive's ref.
      UnreadableSectorTableInfo list =
          (UnreadableSectorTableInfo) client.call("readUnreadableSectorDatabase", null);
      ret.setMaxLimit(list.getMaxLimit());

      UnreadableSectorTableEntry[] unreadableSectorEntry = list.getDatabase();
      // A null database yields a response with only the max limit set.
      if (unreadableSectorEntry != null) {
        for (UnreadableSectorTableEntry entry : unreadableSectorEntry) {
          UnreadableSectorEntryResult unreadableSector = new UnreadableSectorEntryResult(entry);

          Drive drive = getDriveFromTraySlot(entry.getTrayNo(), entry.getSlotNo());
          if (drive != null) {
            unreadableSector.setDriveRef(drive.getDriveRef());
          }

          ret.addUnreadableSectors(unreadableSector);
        }
      }
    }
    return ret;
  }

  private static String getLinkStatus(LinkStatus status) {
    // none and any unlisted value share the default branch and give "none".
    switch (status) {
      case down:
        return "down";
      case up:
        return "up";
      case failed:
        return "failed";
      case none:
      default:
        return "none";
    }
  }

  private static String getIbLinkState(IbLinkState i) {
    // linkArm is spelled with a space in the result; unknown and any unlisted value share the
    // default and give "unknown".
    switch (i) {
      case active:
        return "active";
      case defer:
        return "defer";
      case down:
        return "down";
      case initialize:
        return "initialize";
      case linkArm:
        return "link arm";
      case unknown:
      default:
        return "unknown";
    }
  }

  /**
   * Case-insensitive match on interface ref; the first match is returned, and null means not
   * found, which each caller turns into its own exception.
   */
  private IoInterface getIoInterfaceByRef(String interfaceRef) throws Exception {
    IoInterface[] ioInterfaces = device.getGraphOrThrow().getIoInterface();
    for (IoInterface ioInterface : ioInterfaces) {
      if (ioInterface.getInterfaceRef().equalsIgnoreCase(interfaceRef)) {
        return ioInterface;
      }
    }
    return null;
  }

  private void validateSettings(@Nonnull NvmeofInterfaceSettingsUpdateRequest request,
      @Nonnull String interfaceRef,
      @Nonnull NVMeoFRDMAProvider nvmeofRdmaProvider) {
    // The request must carry exactly the block that fits the provider. InfiniBand needs ibSettings
    // and forbids roceV2Settings, and RoCEv2 is the reverse. Providers other than these two pass
    // with any combination. Each exception names the offending field.
    if (nvmeofRdmaProvider == NVMeoFRDMAProvider.providerInfiniband && request.getSettings().getIbSettings() == null) {
      throw new InvalidParameterException("The RDMA provider for interface '" + interfaceRef + "' is InfiniBand and no InfiniBand settings were specified to be configured", "ibSettings");
    }
    if (nvmeofRdmaProvider == NVMeoFRDMAProvider.providerInfiniband && request.getSettings().getRoceV2Settings() != null) {
      throw new InvalidParameterException("The RDMA provider for interface '" + interfaceRef + "' is InfiniBand and RoCEV2 settings were specified to be configured", "roceV2Settings");
    }
    if (nvmeofRdmaProvider == NVMeoFRDMAProvider.providerRocev2 && request.getSettings().getRoceV2Settings() == null) {
      throw new InvalidParameterException("The RDMA provider for interface '" + interfaceRef + "' is RoCEV2 and no RoCEV2 settings were specified to be configured", "roceV2Settings");
    }
    if (nvmeofRdmaProvider == NVMeoFRDMAProvider.providerRocev2 && request.getSettings().getIbSettings() != null) {
      throw new InvalidParameterException("The RDMA provider for interface '" + interfaceRef + "' is RoCEV2 and InfiniBand settings were specified to be configured", "ibSettings");
    }
  }

  private void setNvmeIbInterfaceSettings(@Nonnull NvmeofInterfaceSettingsUpdateRequest request, @Nonnull NVMeoFIbChangeableProperties ibChangeableProperties) {
    // Called only when ibSettings is non-null. Only the IPv4 address is copied, wrapped in a
    // one-element array, and missing network settings or a missing address leave the property
    // unset.
    IbNetworkSettings networkSettings = request.getSettings().getIbSettings().getNetworkSettings();
    if (networkSettings != null && networkSettings.getIpv4Address() != null) {
      ibChangeableProperties.setIpv4Address(new String[]{networkSettings.getIpv4Address()});
    }
  }

  private void setNvmeRoceV2InterfaceSettings(@Nonnull NvmeofInterfaceSettingsUpdateRequest request,
      @Nonnull NVMeoFRoceV2ChangeableProperties roceV2ChangeableProperties) {
    // Each RoCEv2 field present in the request is copied into a one-element array on the device
    // properties. A null field, or a null ipv4 or ipv6 block, leaves the matching properties
    // unset, so only requested fields are sent.
    RoceV2NetworkSettings networkSettings = request.getSettings().getRoceV2Settings().getNetworkSettings();
    if (networkSettings != null) {
      if (networkSettings.getInterfaceSpeed() != null) {
        roceV2ChangeableProperties.setInterfaceSpeed(new InterfaceSpeed[]{networkSettings.getInterfaceSpeed()});
      }
      if (networkSettings.getInterfaceMtu() != null) {
        roceV2ChangeableProperties.setInterfaceMTU(new int[]{networkSettings.getInterfaceMtu()});
      }
      if (networkSettings.isIpv4Enabled() != null) {
        roceV2ChangeableProperties.setIpv4Enabled(new boolean[]{networkSettings.isIpv4Enabled()});
      }
      RoceV2Ipv4Settings ipv4Settings = networkSettings.getIpv4Settings();
      if (ipv4Settings != null) {
        if (ipv4Settings.getConfigurationMethod() != null) {
          roceV2ChangeableProperties.setIpv4AddressConfigMethod(new IpV4ConfigMethod[]{ipv4Settings.getConfigurationMethod()});
        }
        if (ipv4Settings.getAddress() != null) {
          roceV2ChangeableProperties.setIpv4Address(new String[]{ipv4Settings.getAddress()});
        }
        if (ipv4Settings.getSubnetMask() != null) {
          roceV2ChangeableProperties.setIpv4SubnetMask(new String[]{ipv4Settings.getSubnetMask()});
        }
        if (ipv4Settings.getGatewayAddress() != null) {
          roceV2ChangeableProperties.setIpv4GatewayAddress(new String[]{ipv4Settings.getGatewayAddress()});
        }
      }
      if (networkSettings.isIpv6Enabled() != null) {
        roceV2ChangeableProperties.setIpv6Enabled(new boolean[]{networkSettings.isIpv6Enabled()});
      }
      RoceV2Ipv6Settings ipv6Settings = networkSettings.getIpv6Settings();
      if (ipv6Settings != null) {
        if (ipv6Settings.getConfigurationMethod() != null) {
          roceV2ChangeableProperties.setIpv6AddressConfigMethod(new IpV6ConfigMethod[]{ipv6Settings.getConfigurationMethod()});
        }
        if (ipv6Settings.getLocalAddresses() != null) {
          // All local addresses go into one bundle, which is itself the single element of the
          // property array; an empty list gives a bundle holding no addresses.
          List<IpV6AddressData> ipV6AddressDatas = new ArrayList<>();
          for (String localAddress : ipv6Settings.getLocalAddresses()) {
            IpV6AddressData ipV6AddressData = new IpV6AddressData();
            ipV6AddressData.setAddress(localAddress);
            ipV6AddressDatas.add(ipV6AddressData);
          }
          IpV6AddressDataBundle ipV6AddressDataBundle = new IpV6AddressDataBundle();
          ipV6AddressDataBundle.value = ipV6AddressDatas.toArray(new IpV6AddressData[ipV6AddressDatas.size()]);
          roceV2ChangeableProperties.setIpv6LocalAddresses(new IpV6AddressDataBundle[]{ipV6AddressDataBundle});
        }
        if (ipv6Settings.getRoutableAddresses() != null) {
          // Routable addresses follow the same one-bundle layout as the local addresses.
          List<IpV6AddressData> ipv6AddressDatas = new ArrayList<>();
          for (String routableAddress : ipv6Settings.getRoutableAddresses()) {
            IpV6AddressData ipV6AddressData = new IpV6AddressData();
            ipV6AddressData.setAddress(routableAddress);
            ipv6AddressDatas.add(ipV6AddressData);
          }
          IpV6AddressDataBundle ipV6AddressDataBundle = new IpV6AddressDataBundle();
          ipV6AddressDataBundle.value = ipv6AddressDatas.toArray(new IpV6AddressData[ipv6AddressDatas.size()]);
          roceV2ChangeableProperties.setIpv6RoutableAddresses(new IpV6AddressDataBundle[]{ipV6AddressDataBundle});
        }
        if (ipv6Settings.getRouterAddress() != null) {
          // The router address is sent as a single IpV6AddressData, not as a bundle.
          IpV6AddressData ipV6AddressData = new IpV6AddressData();
          ipV6AddressData.setAddress(ipv6Settings.getRouterAddress());
          roceV2ChangeableProperties.setIpv6PortRouterAddress(new IpV6AddressData[]{ipV6AddressData});
        }
      }
    }
  }

  private NVMeoFProtocolProperties getNvmeofProtocolProperties(@Nonnull CommandProtocolProperties[] commandProtocolProperties) {
    // Returns the NVMe-oF properties of the first entry using nvme, or null when no entry does.
    for (CommandProtocolProperties properties : commandProtocolProperties) {
      if (properties.getCommandProtocol() == CommandProtocol.nvme) {
        return properties.getNvmeProperties().getNvmeofProperties();
      }
    }
    return null;
  }

  private int getInterfaceSpeedMbits(InterfaceSpeed speed) {
    // Table lookup on the speed's numeric code; codes outside 2 to 17 give -1.
    switch (speed.value) {
      case 2:
        return 1000;
      case 3:
        return 2000;
      case 4:
        return 4000;
      case 5:
        return 10000;
      case 6:
        return 1500;
      case 7:
        return 3000;
      case 8:
        return 10;
      case 9:
        return 100;
      case 10:
        return 2500;
      case 11:
        return 5000;
      case 12:
        return 20000;
      case 13:
        return 30000;
      case 14:
        return 60000;
      case 15:
        return 8000;
      case 16:
        return 6000;
      case 17:
        return 40000;
      default:
        return -1;
    }
  }

  private Optional<SasExpander> getConnectedExpander(SasPort port) {
    // Only an attached type of expander is resolved, by looking up the attached-device expander id
    // in the graph's expanders; any other type, or no match, gives absent.
    if(SasAttachedDeviceType.expander.equals(port.getAttachedDevice().getSasAttachedDeviceData().getType())) {
      Optional<SasExpander> optionalConnectedExpander = findById(device.getGraph().getComponentBundle().getSasExpander(), port.getAttachedDevice().getSasAttachedDeviceData().getExpander());
      return optionalConnectedExpander;
    }
    return Optional.absent();
  }

  private Optional<Controller> getConnectedController(SasPort port) {
    // Local and alternate controller types read different id fields of the attached-device data;
    // any other attached type gives absent.
    if(SasAttachedDeviceType.localController.equals(port.getAttachedDevice().getSasAttachedDeviceData().getType())) {
      return findById(device.getGraph().getController(), port.getAttachedDevice().getSasAttachedDeviceData().getLocalController());
    }
    if(SasAttachedDeviceType.alternateController.equals(port.getAttachedDevice().getSasAttachedDeviceData().getType())) {
      return findById(device.getGraph().getController(), port.getAttachedDevice().getSasAttachedDeviceData().getAlternateController());
    }
    return Optional.absent();
  }

  public EsmPortConnectionResponse getConnectionsInfo() {
    // Builds one connection per Fibre Channel ESM, plus the SAS port connections of each SAS ESM,
    // tray by tray in graph order.
    EsmPortConnectionResponse response = new EsmPortConnectionResponse();

    ObjectBundle bundle = device.getGraph();
    Tray[] trays = bundle.getTray();
    List<Tray> driveTrays = new ArrayList<>();
    // ESMs are grouped by the tray ref in their physical location; trays are looked up below by
    // getId, and a tray with no group gets an empty list and adds nothing.
    List<Esm> esmList = Arrays.asList(bundle.getComponentBundle().getEsm());
    List<ChannelPort> channelPorts = Arrays.asList(bundle.getSa().getChannelPortLocations());

    // Breaks down the ESMs by Tray Id to simplify subsequent calls
    ImmutableListMultimap<String,Esm> trayToEsmMap = Multimaps.index(esmList, new Function<Esm, String>() {
      @Override
      public String apply(Esm esm) {
        return esm.getPhysicalLocation().getTrayRef();
      }
    });

    // A Multimap between ESM Refs and the Channel Ports whose parent is that ESM
    ArrayListMultimap<String, ChannelPort> multimap = ArrayListMultimap.create();

    for (ChannelPort port : channelPorts) {
      String esmRef = port.getPortParent().getEsmRef();
      if (esmRef != null) {
        multimap.put(esmRef, port);
      }
    }

    // Collects the trays that have ESMs
    for(Tray tray: trays) {
      Collection<Esm> esmModules = trayToEsmMap.get(tray.getId());
      if (!esmModules.isEmpty()) {
        driveTrays.add(tray);
      }
    }

    for (Tray tray : trays) {
      List<Esm> esms = trayToEsmMap.get(tray.getId());
      for (Esm esm : esms) {
        EsmInterfaceAttributes esmInterfaceAttributes = esm.getEsmInterfaceAttributes();
        // ESMs without interface attributes, or with interface types other than fc and sas, add
        // nothing.
        if (esm.getEsmInterfaceAttributes() != null) {
          IOInterfaceType interfaceType = esmInterfaceAttributes.getIoInterfaceType();
          if (interfaceType == IOInterfaceType.fc) {
            // The connection is added before its port is resolved, so it appears even when the
            // port ref is null or no channel port matches it.
            EsmFibrePortConnection con = new EsmFibrePortConnection(tray, esm);
            response.add(con);

            String portRef = esm.getEsmInterfaceAttributes().getFibreEsmAttributes().getFibreEsmAddress().getPortRef();

            if (portRef != null) {

              Optional<ChannelPort> connectedPort = findById(channelPorts, portRef);

              if (connectedPort.isPresent()) {
                ChannelPort esmPort = connectedPort.get();
                con.setChannelPort(esmPort);

                ChannelPortParent parent = esmPort.getPortParent();
                // A controller is attached only when the port's parent is a controller and that
                // controller ref is found in the graph.
                if (ChannelPortParentType.controller.equals(parent.getType())) {
                  Optional<Controller> attachedController = findById(device.getGraph().getController(), parent.getControllerRef());

                  if (attachedController.isPresent()) {
                    con.setAttachedController(attachedController.get());
                  }
                }
              }
            }
          } else if (interfaceType == IOInterfaceType.sas) {
            List<EsmSasPortConnection> connectionsForEsm = getEsmSasPorts(tray, esm);
            for (EsmSasPortConnection con : connectionsForEsm) {
              response.add(con);
            }
          }
        }
      }
    }
    return response;
  }

  // Returns the SAS expanders whose parent is the given ESM
  public List<SasExpander> getSasExpandersForEsm(String esmRef) {
    // Matches on parent type esm and the parent ESM ref; gives an empty list when no expander
    // belongs to this ESM.
    List<SasExpander> sasExpanders = new ArrayList<>();
    for (SasExpander expander : device.getGraph().getComponentBundle().getSasExpander()) {
      SasExpanderParent sasExpanderParent = expander.getParent();
      if (sasExpanderParent.getExpanderParentType() == SasExpanderParentType.esm
          && expander.getParent().getParentEsm().equals(esmRef)) {
        sasExpanders.add(expander);
      }
    }
    return sasExpanders;
  }

  private List<EsmSasPortConnection> getEsmSasPorts(Tray tray, Esm esm) {
    List<EsmSasPortConnection> portsList = new ArrayList<>();
    String esmRef = esm.getEsmRef();
    Controller[] controllers = device.getGraph().getController();
    ChannelPort[] channelPorts = device.getGraph().getSa().getChannelPortLocations();

    // Non-SAS ESMs, and SAS ESMs with no expanders, give an empty list.
    if (esm.getEsmInterfaceAttributes().getIoInterfaceType() != IOInterfaceType.sas) {
      return portsList;
    }

    List<SasExpander> sasExpandersForEsm = getSasExpandersForEsm(esmRef);
    if (sasExpandersForEsm.isEmpty()) {
      return portsList;
    }

    for (SasExpander sasExpander : sasExpandersForEsm) {

      // For each port of the expander, figure out what is connected to it and
      // create a connection for attached expanders, miswired ports and attached controllers
      for (SasPort sasPort : sasExpander.getExpanderPorts()) {

        Optional<SasExpander> optionalAttachedSasExpander = getConnectedExpander(sasPort);
        // The port's own channel port may be absent, in which case null is passed to the
        // connection.
        Optional<ChannelPort> localChannelPort = findById(channelPorts, sasPort.getAttachedChannelPortRef());

        if (optionalAttachedSasExpander.isPresent()) {
          SasExpander attachedSasExpander = optionalAttachedSasExpander.get();

          // Link to expanders on a controller, or on another ESM
          // (an expander of the same ESM would just be a loopback)
          if (attachedSasExpander.getParent().getParentController() != null
              || attachedSasExpander.getParent().getParentEsm() != null
              && !esmRef.equals(attachedSasExpander.getParent().getParentEsm())) {
            // Because && binds tighter than ||, the test reads: a parent controller is set, or a
            // parent ESM is set and differs from this ESM. Example: an expander on ESM B seen from
            // ESM A passes, while one on ESM A itself fails and no connection is made.
            EsmSasPortConnection esmSasPort = new EsmSasPortConnection(tray, esm, sasExpander, sasPort, localChannelPort.orNull(),
                attachedSasExpander);

            Optional<ChannelPort> attachedChannelPort = Optional.absent();

            // Can jump to the port on the ESM by looking back through the Expander
            for (SasPort port : attachedSasExpander.getExpanderPorts()) {
              // The far end's channel port is taken from the first port on the attached expander
              // whose attached expander id is this expander; if none matches, it stays absent.
              if (Objects.equals(port.getAttachedDevice().getSasAttachedDeviceData().getExpander(), sasExpander.getId())) {
                attachedChannelPort = findById(channelPorts, port.getChannelPortRef());
                break;
              }
            }

            if (attachedChannelPort.isPresent()) {
              esmSasPort.setAttachedChannelPort(attachedChannelPort.get());
            }

            // Some ESMs are connected to Controllers is that case we should check it as well
            if (SasExpanderParentType.controller.equals(attachedSasExpander.getParent().getExpanderParentType())) {
              Optional<Controller> attachedController = findById(controllers, attachedSasExpander.getParent().getParentController());
              if (attachedController.isPresent()) {
                esmSasPort.setAttachedController(attachedController.get());
              }
            }
            portsList.add(esmSasPort);
          }
        } else {
          // Miswired ports are included when something other than a drive or an unknown device is attached
          if (sasPort.getMiswireType() != SasMiswireType.none) {
            // A miswired port that fails any of these three tests is dropped without a connection.
            if (sasPort.getPortTypeData().getPortType() != SasPortType.endDevice
                && sasPort.getAttachedDevice().getSasAttachedDeviceData().getType() != SasAttachedDeviceType.drive
                && sasPort.getAttachedDevice().getSasAttachedDeviceData().getType() != SasAttachedDeviceType.unknown) {
              EsmSasPortConnection esmSasPort = new EsmSasPortConnection(tray, esm, sasExpander, sasPort, localChannelPort.orNull());
              portsList.add(esmSasPort);
            }
          } else {
            // A correctly wired port that leads to neither an expander nor a controller adds
            // nothing.
            Optional<Controller> attachedController = getConnectedController(sasPort);
            if (attachedController.isPresent()) {
              EsmSasPortConnection esmSasPort = new EsmSasPortConnection(tray, esm, sasExpander, sasPort, localChannelPort.orNull(), attachedController.get());
              portsList.add(esmSasPort);
            }
          }
        }
      }
    }
    return portsList;
  }

  /**
   * Streams firmwareLength bytes from inStream to the tray's ESM firmware, sending each chunk as a
   * hex string with its offset in one loadESMFirmware call. Only the first chunk may switch to
   * another controller on failure. The stream is read but not closed here.
   */
  public void downloadEsmFirmware(Tray tray, String firmwareName, int firmwareLength, InputStream inStream) throws Exception {
    ESMFirmwareUpdateDescriptor esmFud = new ESMFirmwareUpdateDescriptor();
    esmFud.setTrayRef(tray.getTrayRef());

    // The same descriptor objects are reused for every chunk, and only the offset and chunk image
    // change between calls.
    FirmwareUpdateDescriptor fud = new FirmwareUpdateDescriptor();
    fud.setTotalSize(firmwareLength);
    esmFud.setFirmwareUpdateDescriptor(fud);

    // Chunks are at most 0x8000 bytes. Example: a 70000-byte image is sent as 32768, 32768 and
    // 4464 bytes at offsets 0, 32768 and 65536.
    byte[] readBuffer = new byte[0x8000];

    // Starts with the first controller in the graph and keeps the rest for the first-chunk retry;
    // an empty controller array makes next() throw NoSuchElementException.
    Iterator<Controller> controllers = Arrays.asList(device.getGraph().getController()).iterator();
    FTClient client = device.getConPool().getFTClient(controllers.next().getControllerRef());
    try {
      int sizeRead;
      // The offset advances by the bytes actually read, so a short read just makes a smaller
      // chunk; because lengthToRead is positive, read returns at least one byte unless the stream
      // has ended.
      for (int offset = 0; offset < firmwareLength; offset += sizeRead) {
        // limited to the end of the image so the last section is an exact match on the device
        int lengthToRead = firmwareLength - offset;
        lengthToRead = lengthToRead > readBuffer.length ? readBuffer.length : lengthToRead;

        // Get next section of the image to send
        sizeRead = inStream.read(readBuffer, 0, lengthToRead);
        // End of stream before firmwareLength bytes raises an error, so a declared length larger
        // than the stream fails partway through.
        if (sizeRead < 0) {
          SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, new IOException(
              "Unexpected EOF encountered when downloading ESM firmware " + firmwareName));
        }

        // load section of image to device
        fud.setOffset(offset);
        fud.setFirmwareChunkImage(ByteUtils.getHexString(readBuffer, 0, sizeRead));
        ReturnCode returnValue = null;
        LOG.debug("Tray {}: Sending {} of {} bytes at offset {} from {}",
            tray.getSerialNumber(), sizeRead, firmwareLength, offset, firmwareName);
        try {
          returnValue = (ReturnCode) client.call("loadESMFirmware", esmFud);
        } catch (Exception e) {
          // on the first section only, retry through another controller if there is one
          if (offset != 0 || !controllers.hasNext()) {
            throw e;
          }

          // restart using the other controller
          client.close();
          // The chunk at offset 0 is resent on the new client; replacing the variable lets the
          // finally close whichever client is current.
          client = device.getConPool().getFTClient(controllers.next().getControllerRef());
          returnValue = (ReturnCode) client.call("loadESMFirmware", esmFud);
        }

        // handle any result indicating further attention if needed
        if (returnValue != ReturnCode.ok && returnValue != ReturnCode.imageTransferred) {
          SanModelException.makeAndThrowSymbolException(returnValue);
        }
      }
    }
    finally {
      client.close();
    }
  }
}
