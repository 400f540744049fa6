/*
 * Builds a SystemConfig snapshot from an ObjectBundle: system cache and scan settings, hot-spare
 * drive locations, disk pools, volume groups and volumes, each turned into bean form.
 * createSystemConfig is the only public entry. Each section is built by its own private method
 * that reads the bundle afresh and needs no call made before it. Refs between objects (volume
 * group, drive, tray, drawer, controller) are resolved by linear scans over the bundle's arrays,
 * matched case-insensitively. Items that cannot be resolved are logged and either skipped or given
 * a -1 or default value, rather than causing a throw.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.ControllerLocation;
import com.ni.eseries.aa.restapi.beans.configreplication.DriveGroup;
import com.ni.eseries.aa.restapi.beans.configreplication.DriveGroupSecurityType;
import com.ni.eseries.aa.restapi.beans.configreplication.DriveLocation;
import com.ni.eseries.aa.restapi.beans.configreplication.OperationPriority;
import com.ni.eseries.aa.restapi.beans.configreplication.PoolConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.RaidLevel;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemCacheSettings;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemSettings;
import com.ni.eseries.aa.restapi.beans.configreplication.T10ProtectionType;
import com.ni.eseries.aa.restapi.beans.configreplication.VolumeCacheConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.VolumeCacheFlushModifier;
import com.ni.eseries.aa.restapi.beans.configreplication.VolumeConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.VolumeGroupConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.VolumeMediaScanSettings;

import devmgr.api.model.DriveEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.model.VolumeUse;
import devmgr.api.symbol.CacheFlushModifier;
import devmgr.api.symbol.ComponentType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.DiskPoolOperationPriority;
import devmgr.api.symbol.Drawer;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ObjectReference;
import devmgr.api.symbol.ProtectionType;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.SecurityType;
import devmgr.api.symbol.Tray;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from the bundle, so repeated calls on an unchanged bundle give equal results.
 */
public class ConfigCaptureManager
{
  /**
   * Only warnings are logged, each marking an item that was dropped or given a fallback value.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ConfigCaptureManager.class);

  /**
   * The only data source; it is read on every call and never written here.
   */
  private ObjectBundle objectBundle;

  public ConfigCaptureManager(ObjectBundle objectBundle)
  {
    this.objectBundle = objectBundle;
  }

  /**
   * The sections do not depend on each other, so their order here changes nothing in the result.
   */
  public SystemConfig createSystemConfig()
  {
    SystemConfig systemConfig = new SystemConfig();
    systemConfig.setSystemSettings(createSystemSettings());
    systemConfig.setHotSpareDrives(createHotSpareList());
    systemConfig.setPools(createPoolList());
    systemConfig.setVolumeGroups(createVolumeGroupList());
    systemConfig.setVolumes(createVolumeList());
    return systemConfig;
  }

  /**
   * Takes every volume group that is not a disk pool; groups whose RAID level has no bean
   * equivalent are logged and left out, so the list can be shorter than the bundle's count.
   */
  private List<VolumeGroupConfig> createVolumeGroupList()
  {
    List<VolumeGroupConfig> volumeGroupList = new ArrayList<>();
    // The array cast only succeeds if the bundle's array was created as VolumeGroupEx[]; otherwise
    // Java throws ClassCastException.
    VolumeGroupEx[] volumeGroups = (VolumeGroupEx[]) objectBundle.getVolumeGroup();
    for (VolumeGroupEx volumeGroupEx : volumeGroups)
    {
      if (!volumeGroupEx.isDiskPool())
      {
        VolumeGroupConfig volumeGroup = new VolumeGroupConfig();
        RaidLevel raidLevel = convertToRaidLevel(volumeGroupEx.getRaidLevel());
        // A null here comes from convertToRaidLevel's default branch and is the signal to skip the
        // group.
        if (raidLevel == null)
        {
          LOG.warn("Volume group {} could not be replicated due to unexpected RAID level ({})",
          volumeGroupEx.getLabel(), volumeGroupEx.getRaidLevel());
        } else
        {
          volumeGroup.setRaidLevel(raidLevel);
          setDriveGroupProperties(volumeGroupEx, volumeGroup);
          volumeGroupList.add(volumeGroup);
        }
      }
    }
    return volumeGroupList;
  }

  /**
   * Uses the opposite filter to createVolumeGroupList, so every volume group is looked at by
   * exactly one of the two methods; pools are never dropped.
   */
  private List<PoolConfig> createPoolList()
  {
    List<PoolConfig> poolList = new ArrayList<>();
    VolumeGroupEx[] volumeGroups = (VolumeGroupEx[]) objectBundle.getVolumeGroup();
    for (VolumeGroupEx volumeGroupEx : volumeGroups)
    {
      if (volumeGroupEx.isDiskPool())
      {
        PoolConfig pool = new PoolConfig();
        setDriveGroupProperties(volumeGroupEx, pool);
        // The three priorities go through convertToOperationPriority, so an unlisted value becomes
        // defaultPriority. The reserved count and both utilization thresholds are copied
        // unchanged.
        pool.setBackgroundOperationPriority(convertToOperationPriority(volumeGroupEx.getVolumeGroupData().getDiskPoolData().getBackgroundOperationPriority()));
        pool.setCriticalReconstructionPriority(convertToOperationPriority(volumeGroupEx.getVolumeGroupData().getDiskPoolData().getCriticalReconstructPriority()));
        pool.setDegradedReconstructionPriority(convertToOperationPriority(volumeGroupEx.getVolumeGroupData().getDiskPoolData().getDegradedReconstructPriority()));
        pool.setReservedDriveCount(volumeGroupEx.getVolumeGroupData().getDiskPoolData().getReconstructionReservedDriveCount());
        pool.setUtilizationCriticalThreshold(volumeGroupEx.getVolumeGroupData().getDiskPoolData().getPoolUtilizationCriticalThreshold());
        pool.setUtilizationWarningThreshold(volumeGroupEx.getVolumeGroupData().getDiskPoolData().getPoolUtilizationWarningThreshold());
        poolList.add(pool);
      }
    }
    return poolList;
  }

  /**
   * Fills the fields shared by pools and volume groups through their common DriveGroup type. An
   * unlisted security type is only logged, leaving the bean's security type as whatever it held
   * before.
   */
  private void setDriveGroupProperties(@Nonnull VolumeGroupEx volumeGroupEx, @Nonnull DriveGroup driveGroup)
  {
    driveGroup.setLabel(volumeGroupEx.getLabel());
    driveGroup.setReservedSpaceAllocated(volumeGroupEx.isReservedSpaceAllocated());
    // The drives come back ordered by their index within the group (see
    // getDriveLocationsForDriveGroup).
    driveGroup.setDrives(getDriveLocationsForDriveGroup(volumeGroupEx.getVolumeGroupRef()));
    SecurityType securityType = volumeGroupEx.getSecurityType();
    switch (securityType)
    {
    case none:
      driveGroup.setSecurityType(DriveGroupSecurityType.none);
      break;
    case capable:
      driveGroup.setSecurityType(DriveGroupSecurityType.capable);
      break;
    case enabled:
      driveGroup.setSecurityType(DriveGroupSecurityType.enabled);
      break;
    default:
      LOG.warn("Unhandled security type: {}", securityType);
      break;
    }
  }

  private SystemCacheSettings createSystemCacheSettings()
  {
    SystemCacheSettings systemCacheSettings = new SystemCacheSettings();
    systemCacheSettings.setBlockSize(objectBundle.getSa().getCache().getCacheBlkSize());
    // The demand flush threshold becomes flushStart and the demand flush amount becomes flushStop.
    systemCacheSettings.setFlushStart(objectBundle.getSa().getCache().getDemandFlushThreshold());
    systemCacheSettings.setFlushStop(objectBundle.getSa().getCache().getDemandFlushAmount());
    systemCacheSettings.setMirroringProtectionInformationEnabled(objectBundle.getSa().getCache().isCacheMirroringProtectionInformation());
    return systemCacheSettings;
  }

  private SystemSettings createSystemSettings()
  {
    SystemSettings systemSettings = new SystemSettings();
    systemSettings.setCacheSettings(createSystemCacheSettings());
    systemSettings.setMediaScanPeriod(objectBundle.getSa().getMediaScanPeriod());
    systemSettings.setAutoLoadBalancingEnabled(objectBundle.getSa().isAutoLoadBalancingEnabled());
    return systemSettings;
  }

  /**
   * A drive is listed when it is flagged hot spare and its status is anything but removed. Order
   * follows the bundle's drive array.
   */
  private List<DriveLocation> createHotSpareList()
  {
    List<DriveLocation> hotSpareDriveList = new ArrayList<>();
    for (Drive drive : objectBundle.getDrive())
    {
      if (drive.isHotSpare() && drive.getStatus() != DriveStatus.removed)
      {
        DriveLocation driveLocation = getDriveLocation(drive);
        hotSpareDriveList.add(driveLocation);
      }
    }
    return hotSpareDriveList;
  }

  /**
   * Skips thin-provisioned volumes and those used as concat, repository or free repository
   * volumes. A kept volume whose group ref matches no volume group is logged and not added, even
   * though its label, controller, segment size and protection type were already set.
   */
  private List<VolumeConfig> createVolumeList()
  {
    List<VolumeConfig> volumeList = new ArrayList<>();
    VolumeEx[] allVolumes = (VolumeEx[]) objectBundle.getVolume();
    for (VolumeEx volumeEx : allVolumes)
    {
      if (!volumeEx.isThinProvisioned() &&
          volumeEx.getVolumeUse() != VolumeUse.concatVolume &&
          volumeEx.getVolumeUse() != VolumeUse.repositoryVolume &&
          volumeEx.getVolumeUse() != VolumeUse.freeRepositoryVolume)
      {
        VolumeConfig volume = new VolumeConfig();
        volume.setLabel(volumeEx.getLabel());
        // The preferred manager ref is turned into A or B; an unknown ref falls back to A.
        volume.setOwningController(getControllerLocation(volumeEx.getPreferredManager()));
        volume.setSegmentSize(volumeEx.getSegmentSize());
        volume.setT10ProtectionType(convertToT10ProtectionType(volumeEx.getProtectionType()));
        VolumeGroupEx parentVolumeGroup = getVolumeGroup(volumeEx.getVolumeGroupRef());
        if (parentVolumeGroup != null)
        {
          volume.setVolumeGroupLabel(parentVolumeGroup.getLabel());
          volume.setDssPreallocateEnabled(volumeEx.isDssPreallocEnabled());
          volume.setCapacity(volumeEx.getCapacity());
          volume.setPreReadRedundancyCheckEnabled(volumeEx.isPreReadRedundancyCheckEnabled());

          VolumeMediaScanSettings volumeMediaScanSettings = new VolumeMediaScanSettings();
          volumeMediaScanSettings.setEnabled(volumeEx.getMediaScan().isEnable());
          volumeMediaScanSettings.setParityValidationEnabled(volumeEx.getMediaScan().isParityValidationEnable());
          volume.setMediaScanSettings(volumeMediaScanSettings);
          // The reconstruction priority is copied raw, not mapped through
          // convertToOperationPriority.
          volume.setReconstructionPriority(volumeEx.getReconPriority());

          VolumeCacheConfig cacheSettings = new VolumeCacheConfig();
          cacheSettings.setCacheFlushModifier(convertToVolumeCacheFlushModifier(volumeEx.getCache().getCacheFlushModifier()));
          cacheSettings.setCachingWithoutBatteriesEnabled(volumeEx.getCache().isCwob());
          cacheSettings.setMirrorEnabled(volumeEx.getCache().isMirrorEnable());
          // Only on/off is kept: a multiplier of 0 gives false, and any value above 0, such as 1
          // or 8, gives true.
          cacheSettings.setReadAheadEnabled(volumeEx.getCache().getReadAheadMultiplier() > 0);
          cacheSettings.setReadCacheEnabled(volumeEx.getCache().isReadCacheEnable());
          cacheSettings.setWriteCacheEnabled(volumeEx.getCache().isWriteCacheEnable());
          volume.setCacheSettings(cacheSettings);
          volumeList.add(volume);
        } else
        {
          LOG.warn("Volume {} could not be saved due to not finding its volume group with ref {}",
                   volumeEx.getLabel(), volumeEx.getVolumeGroupRef());
        }
      }
    }
    return volumeList;
  }

  /**
   * Maps RAID levels 0, 1, 3, 5 and 6. Every other value returns null, which createVolumeGroupList
   * treats as unsupported.
   */
  @Nullable
  private RaidLevel convertToRaidLevel(RAIDLevel symbolRaidLevel)
  {
    switch (symbolRaidLevel)
    {
    case raid0:
      return RaidLevel.raid0;
    case raid1:
      return RaidLevel.raid1;
    case raid3:
      return RaidLevel.raid3;
    case raid5:
      return RaidLevel.raid5;
    case raid6:
      return RaidLevel.raid6;
    default:
      return null;
    }
  }

  /**
   * The five named priorities map one to one. Any other value becomes defaultPriority rather than
   * being rejected.
   */
  private OperationPriority convertToOperationPriority(DiskPoolOperationPriority diskPoolOperationPriority)
  {
    switch (diskPoolOperationPriority)
    {
    case lowest:
      return OperationPriority.lowest;
    case low:
      return OperationPriority.low;
    case medium:
      return OperationPriority.medium;
    case high:
      return OperationPriority.high;
    case highest:
      return OperationPriority.highest;
    default:
      return OperationPriority.defaultPriority;
    }
  }

  /**
   * Types 1 to 3 map to their T10 equivalents. Every other value, including no protection, becomes
   * none.
   */
  private T10ProtectionType convertToT10ProtectionType(ProtectionType protectionType)
  {
    switch (protectionType)
    {
    case type1Protection:
      return T10ProtectionType.type1;
    case type2Protection:
      return T10ProtectionType.type2;
    case type3Protection:
      return T10ProtectionType.type3;
    default:
      return T10ProtectionType.none;
    }
  }

  /**
   * The fifteen named flush intervals, from immediate to 3600 seconds, map one to one. Any other
   * value becomes infinite.
   */
  private VolumeCacheFlushModifier convertToVolumeCacheFlushModifier(CacheFlushModifier cacheFlushModifier)
  {
    switch (cacheFlushModifier)
    {
    case flushImmediate:
      return VolumeCacheFlushModifier.immediate;
    case flush250Msec:
      return VolumeCacheFlushModifier.twoHundredFiftyMillis;
    case flush500Msec:
      return VolumeCacheFlushModifier.fiveHundredMillis;
    case flush750Msec:
      return VolumeCacheFlushModifier.sevenHundredFiftyMillis;
    case flush1Sec:
      return VolumeCacheFlushModifier.oneSecond;
    case flush1500Msec:
      return VolumeCacheFlushModifier.fifteenHundredMillis;
    case flush2Sec:
      return VolumeCacheFlushModifier.twoSeconds;
    case flush5Sec:
      return VolumeCacheFlushModifier.fiveSeconds;
    case flush10Sec:
      return VolumeCacheFlushModifier.tenSeconds;
    case flush20Sec:
      return VolumeCacheFlushModifier.twentySeconds;
    case flush60Sec:
      return VolumeCacheFlushModifier.sixtySeconds;
    case flush120Sec:
      return VolumeCacheFlushModifier.oneHundredTwentySeconds;
    case flush300Sec:
      return VolumeCacheFlushModifier.threeHundredSeconds;
    case flush1200Sec:
      return VolumeCacheFlushModifier.twelveHundredSeconds;
    case flush3600Sec:
      return VolumeCacheFlushModifier.thirtySixHundredSeconds;
    default:
      return VolumeCacheFlushModifier.infinite;
    }
  }

  /**
   * Collects drives whose current volume group ref equals ref, ignoring case. Regular members are
   * always kept; hot spares are kept only under the rules below. The kept drives are returned as
   * locations in group-index order.
   */
  private List<DriveLocation> getDriveLocationsForDriveGroup(String ref)
  {
    DriveEx[] allDrives = (DriveEx[]) objectBundle.getDrive();
    List<DriveEx> groupDrives = new ArrayList<>();
    for (DriveEx driveEx : allDrives)
    {
      if (driveEx.getCurrentVolumeGroupRef().equalsIgnoreCase(ref))
      {
        if (driveEx.isHotSpare())
        {
            // The spared-for ref is looked up among all drives. A missing drive makes the spare
            // count as a member.
            DriveEx sparedForDrive = getDrive(driveEx.getSparedForDriveRef());
            if (sparedForDrive == null)
            {
              LOG.warn("Spared-for drive with SYMbolRef {} could not be found. Hot spare drive will be used for this pool/volume group instead.",
                       driveEx.getSparedForDriveRef());
              // Reached only when the spared-for drive is absent from the bundle.
              groupDrives.add(driveEx);
            }
            else if (sparedForDrive.getVolumeGroupIndex() < 0 && driveEx.getVolumeGroupIndex() >= 0)
            {
                // This is a hot spare being used in the volume group, not spared for another drive.
                // Therefore, we're interested in it.
              groupDrives.add(driveEx);
            }
        } else
        {
          // Not a hot spare, so it is a regular member of the pool/volume group
          groupDrives.add(driveEx);
        }
      }
    }

    // Sort by volume group index
    groupDrives.sort((drive1, drive2) -> {
      // Ascending by volume group index. For example, indices 2, -1 and 0 sort to -1, 0, 2.
      // List.sort is stable, so drives with equal indices keep their bundle order.
      if (drive1.getVolumeGroupIndex() < drive2.getVolumeGroupIndex()) return -1;
      if (drive1.getVolumeGroupIndex() > drive2.getVolumeGroupIndex()) return 1;
      return 0;
    });

    // Sized to the filtered drive count, since each drive yields exactly one location.
    List<DriveLocation> driveLocationList = new ArrayList<>(groupDrives.size());
    for (DriveEx drive : groupDrives)
    {
      driveLocationList.add(getDriveLocation(drive));
    }
    return driveLocationList;
  }

  /**
   * Returns the id of the first tray whose ref matches, ignoring case, or -1 when none does.
   */
  private int getTrayId(String ref)
  {
    int trayId = -1;
    Tray[] trays = objectBundle.getTray();
    for (Tray tray : trays)
    {
      if (tray.getTrayRef().equalsIgnoreCase(ref))
      {
        trayId = tray.getTrayId();
        break;
      }
    }
    return trayId;
  }

  /**
   * Assembles tray, drawer and slot. A missing tray or drawer is logged and reported as -1 instead
   * of failing, so the location is still returned.
   */
  private DriveLocation getDriveLocation(Drive drive)
  {
    int drawer = -1;  // A reported value of -1 simply means the drive not in a drawer
    ObjectReference locationParent = drive.getPhysicalLocation().getLocationParent();
    // Component types are compared by their numeric value. Only a drawer parent triggers a drawer
    // lookup.
    if (locationParent.getTypedReference().getComponentType().value == ComponentType.drawer.value)
    {
      drawer = getDrawer(locationParent.getTypedReference().getSymbolRef());
      if (drawer == -1) {
        LOG.warn("Drawer with ref {} not found for drive {}. The drive location will be reported incorrectly.",
        locationParent.getTypedReference().getSymbolRef(), drive.getDriveRef());
      }
    }

    // The tray comes from the physical location's tray ref, not from the location parent.
    int tray = getTrayId(drive.getPhysicalLocation().getTrayRef());
    if (tray == -1) {
      LOG.warn("Tray with ref {} not found for drive {}. The drive location will be reported incorrectly.",
      drive.getPhysicalLocation().getTrayRef(), drive.getDriveRef());
    }

    // The slot is copied unchanged from the drive's physical location.
    DriveLocation driveLocation = new DriveLocation(tray, drawer, drive.getPhysicalLocation().getSlot());
    return driveLocation;
  }

  /**
   * The drawer number is the matched drawer's physical slot. A missing drawer gives -1, the same
   * value as a drive not in a drawer, so only the caller's warning tells the two apart.
   */
  private int getDrawer(String ref)
  {
    int drawer = -1;
    for (Drawer symbolDrawer : objectBundle.getComponentBundle().getDrawer())
    {
      if (symbolDrawer.getDrawerRef().equalsIgnoreCase(ref))
      {
        drawer = symbolDrawer.getPhysicalLocation().getSlot();
        break;
      }
    }
    return drawer;
  }

  /**
   * Returns the first drive whose ref matches, ignoring case, or null when none matches.
   */
  @Nullable
  private DriveEx getDrive(String ref)
  {
    DriveEx[] drives = (DriveEx[]) objectBundle.getDrive();
    for (DriveEx drive : drives)
    {
      if (drive.getDriveRef().equalsIgnoreCase(ref))
      {
        return drive;
      }
    }
    return null;
  }

  /**
   * Finds the controller by ref. An unknown ref is logged and resolved to A.
   */
  @Nullable
  private ControllerLocation getControllerLocation(String ref)
  {
    // slot = 1 is controller A
    // any other slot is controller B
    for (Controller controller : objectBundle.getController())
    {
      if (controller.getControllerRef().equalsIgnoreCase(ref))
      {
        // Only slot 1 means A. Slot 2, slot 0 or any other slot gives B.
        return (controller.getPhysicalLocation().getSlot() == 1) ? ControllerLocation.a : ControllerLocation.b;
      }
    }
    LOG.warn("Controller ref value {} could not be found. Defaulting to controller A.", ref);
    return ControllerLocation.a;
  }

  /**
   * Returns the first volume group whose ref matches, ignoring case, or null. On null,
   * createVolumeList drops the volume.
   */
  @Nullable
  private VolumeGroupEx getVolumeGroup(String ref)
  {
    for (VolumeGroupEx volumeGroup : (VolumeGroupEx[]) objectBundle.getVolumeGroup())
    {
      if (volumeGroup.getVolumeGroupRef().equalsIgnoreCase(ref))
      {
        return volumeGroup;
      }
    }
    return null;
  }
}
