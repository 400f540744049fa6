/*
 * Holds a fixed, process-wide table that maps each listed model class to two method-name strings,
 * one for the object's identifier and one for its display name. The private constructor fills the
 * table once, when the class builds its static instance. After that the table is only read,
 * through getInstance().getInfo(cls). Lookup uses the exact runtime class, so a subclass of a
 * listed type finds nothing, and an unlisted class gives null.
 */
package com.ni.eseries.aa.devicemgt.eventmgr;

import com.ni.eseries.aa.devicemgt.model.HostType;
import com.ni.eseries.aa.devicemgt.model.MetadataTag;

import devmgr.api.model.Amg;
import devmgr.api.model.AmgIncompleteMember;
import devmgr.api.model.AmgMember;
import devmgr.api.model.BatteryEx;
import devmgr.api.model.DriveEx;
import devmgr.api.model.FibreInterfacePort;
import devmgr.api.model.FlashCacheEx;
import devmgr.api.model.HostEx;
import devmgr.api.model.HostGroup;
import devmgr.api.model.IBInterfacePort;
import devmgr.api.model.IScsiInterfacePort;
import devmgr.api.model.LegacySnapshotEx;
import devmgr.api.model.PitViewEx;
import devmgr.api.model.SasInterfacePort;
import devmgr.api.model.Snapshot;
import devmgr.api.model.SnapshotGroup;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.TrayEx;
import devmgr.api.model.VolumeCopyPair;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.CacheBackupDevice;
import devmgr.api.symbol.CertificateRevocationSettings;
import devmgr.api.symbol.ChannelPort;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.Drawer;
import devmgr.api.symbol.Esm;
import devmgr.api.symbol.Fan;
import devmgr.api.symbol.HostBoard;
import devmgr.api.symbol.LUNMapping;
import devmgr.api.symbol.MirrorProxyVolume;
import devmgr.api.symbol.PITConsistencyGroup;
import devmgr.api.symbol.PITConsistencyGroupView;
import devmgr.api.symbol.PowerSupply;
import devmgr.api.symbol.SNMPAgentBundle;
import devmgr.api.symbol.SasExpander;
import devmgr.api.symbol.ScheduleInstance;
import devmgr.api.symbol.Sfp;
import devmgr.api.symbol.StagedFirmware;
import devmgr.api.symbol.SupportCRU;
import devmgr.api.symbol.ThermalSensor;
import devmgr.api.symbol.Workload;

import java.util.HashMap;
import java.util.Map;

public class EventConfig {
    /**
     * Built eagerly during class initialization, so the map is complete before any caller can
     * reach getInstance.
     */
    private static final EventConfig instance = new EventConfig();
    /**
     * Class keys compare by identity in a HashMap; the map is private and only written in the
     * constructor, so callers can only read it.
     */
    private Map<Class, EventConfigInfo> clsMap = new HashMap<Class, EventConfigInfo>();

    private EventConfig() {
        // The identifier getter name comes first and the display-name getter name second, matching
        // the parameter order of EventConfigInfo.
        clsMap.put(VolumeEx.class, new EventConfigInfo("getId", "getName"));
        clsMap.put(ThinVolumeEx.class, new EventConfigInfo("getId", "getName"));
        clsMap.put(VolumeGroupEx.class, new EventConfigInfo("getId", "getLabel"));
        clsMap.put(HostEx.class, new EventConfigInfo("getId", "getLabel"));
        clsMap.put(HostGroup.class, new EventConfigInfo("getId", "getLabel"));
        clsMap.put(DriveEx.class, new EventConfigInfo("getId", "getSerialNumber"));
        // HostType uses a code rather than an id as its identifier.
        clsMap.put(HostType.class, new EventConfigInfo("getCode", "getName"));
        clsMap.put(SnapshotGroup.class, new EventConfigInfo("getPitGroupRef", "getLabel"));
        clsMap.put(PitViewEx.class, new EventConfigInfo("getViewRef", "getLabel"));
        // A null second argument records an identifier only, so no display-name method is stored
        // for this type.
        clsMap.put(Snapshot.class, new EventConfigInfo("getPitRef", null));
        clsMap.put(LegacySnapshotEx.class, new EventConfigInfo("getSnapshotRef", "getLabel"));
        clsMap.put(MetadataTag.class, new EventConfigInfo("getId", "getKey"));
        clsMap.put(Amg.class, new EventConfigInfo("getGroupRef", "getLabel"));
        clsMap.put(AmgMember.class, new EventConfigInfo("getMemberRef", "getLocalVolumeName"));
        clsMap.put(AmgIncompleteMember.class, new EventConfigInfo("getId", null));
        // For LUN mappings the name slot holds the LUN number getter, not a label.
        clsMap.put(LUNMapping.class, new EventConfigInfo("getLunMappingRef", "getLun"));
        clsMap.put(VolumeCopyPair.class, new EventConfigInfo("getId", null));
        clsMap.put(ScheduleInstance.class, new EventConfigInfo("getId", null));
        clsMap.put(PITConsistencyGroup.class, new EventConfigInfo("getId", "getName"));
        clsMap.put(PITConsistencyGroupView.class, new EventConfigInfo("getId", "getName"));
        clsMap.put(MirrorProxyVolume.class, new EventConfigInfo("getMirrorProxyRef", null));
        clsMap.put(FlashCacheEx.class, new EventConfigInfo("getId", "getName"));
        clsMap.put(Workload.class, new EventConfigInfo("getWorkloadRef", "getDescription"));
        clsMap.put(FibreInterfacePort.class, new EventConfigInfo("getId", "getNiceAddressId"));
        clsMap.put(SasInterfacePort.class, new EventConfigInfo("getId", "getNiceAddressId"));
        clsMap.put(IScsiInterfacePort.class, new EventConfigInfo("getId", "getNiceAddressId"));
        clsMap.put(IBInterfacePort.class, new EventConfigInfo("getId", "getNiceAddressId"));
        clsMap.put(Controller.class, new EventConfigInfo("getId", null));
        clsMap.put(PowerSupply.class, new EventConfigInfo("getId", null));
        clsMap.put(Esm.class, new EventConfigInfo("getId", null));
        clsMap.put(Drawer.class, new EventConfigInfo("getId", null));
        clsMap.put(TrayEx.class, new EventConfigInfo("getId", null));
        clsMap.put(Fan.class, new EventConfigInfo("getId", null));
        clsMap.put(BatteryEx.class, new EventConfigInfo("getId", null));
        clsMap.put(HostBoard.class, new EventConfigInfo("getId", null));

        clsMap.put(CacheBackupDevice.class, new EventConfigInfo("getId", null));
        clsMap.put(Sfp.class, new EventConfigInfo("getId", null));
        clsMap.put(SupportCRU.class, new EventConfigInfo("getId", null));
        clsMap.put(ThermalSensor.class, new EventConfigInfo("getId", null));

        // These types name their identifier getter with a type-specific reference name instead of
        // getId.
        clsMap.put(SasExpander.class, new EventConfigInfo("getExpanderRef", null));
        clsMap.put(ChannelPort.class, new EventConfigInfo("getPortRef", null));

        // Both slots are null: the type is registered, so getInfo returns a non-null entry, but
        // neither an identifier nor a name method is recorded.
        clsMap.put(SNMPAgentBundle.class, new EventConfigInfo(null, null));
        clsMap.put(StagedFirmware.class, new EventConfigInfo(null, null));
        clsMap.put(CertificateRevocationSettings.class, new EventConfigInfo(null, null));

    }

    public static EventConfig getInstance() {
        return instance;
    }

    /**
     * Returns null for unregistered classes, including subclasses of registered ones. The entry
     * returned is the shared instance stored in the map, and its fields are public and mutable, so
     * changing them alters what every later lookup sees.
     */
    public EventConfigInfo getInfo(Class cls) {
        return clsMap.get(cls);
    }

    /**
     * Plain holder of two method-name strings; either may be null.
     */
    public static class EventConfigInfo {
        public String idMethodName;
        public String nameMethod;

        public EventConfigInfo(String idMethodName, String nameMethod) {
            this.idMethodName = idMethodName;
            this.nameMethod = nameMethod;
        }
    }
}
