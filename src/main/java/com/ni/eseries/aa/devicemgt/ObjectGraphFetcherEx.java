/*
 * Fetches the storage array's object graph through a SYMbol client and rewrites it in place, so
 * consumers get extended model objects with derived fields filled in. The constructor fills a
 * shared type-override table that makes the decoder build subclasses such as VolumeEx and
 * ThinVolumeEx, and the augment methods cast to those subclasses and populate them.
 * doObjectGraphFetch has two paths. It either calls synchronously and augments before returning,
 * or calls asynchronously and augments on the caller's executor before invoking the callback; in
 * that case, without the application-awareness capability, a further pass on the database pool
 * loads stored volume tags first. augmentObjects runs its steps in a fixed order because later
 * steps read arrays that earlier ones normalize. Cross references are resolved by matching ref
 * strings, mostly through linear scans and a few hash maps.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.StorageDeviceNotFound;
import com.ni.eseries.aa.devicemgt.tagging.SYMbolVolumeTagManager;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManager;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManagerFactory;
import com.ni.eseries.aa.utils.CommonsAccessor;

import devmgr.api.model.AccessVolumeEx;
import devmgr.api.model.AlarmEx;
import devmgr.api.model.Amg;
import devmgr.api.model.AmgIncompleteMember;
import devmgr.api.model.AmgMember;
import devmgr.api.model.BatteryEx;
import devmgr.api.model.ConcatRepositoryVolume;
import devmgr.api.model.CopyableObject;
import devmgr.api.model.DriveEx;
import devmgr.api.model.DriveSpindleSpeed;
import devmgr.api.model.EthernetInterfacePort;
import devmgr.api.model.FibreInterfacePort;
import devmgr.api.model.FlashCacheEx;
import devmgr.api.model.HostEx;
import devmgr.api.model.HostGroup;
import devmgr.api.model.HostInterfacePort;
import devmgr.api.model.HostTypeValues;
import devmgr.api.model.IBInterfacePort;
import devmgr.api.model.IScsiInterfacePort;
import devmgr.api.model.LegacySnapshotEx;
import devmgr.api.model.ManagementInterface;
import devmgr.api.model.MappableObject;
import devmgr.api.model.ObjectType;
import devmgr.api.model.PitViewEx;
import devmgr.api.model.SasInterfacePort;
import devmgr.api.model.Snapshot;
import devmgr.api.model.SnapshotGroup;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.TrayEx;
import devmgr.api.model.UserVolume;
import devmgr.api.model.VolumeCopyPair;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.model.VolumeMetadataItem;
import devmgr.api.model.VolumeUse;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.SymbolClient;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.Decoder;
import devmgr.api.symbol.AccessVolume;
import devmgr.api.symbol.Alarm;
import devmgr.api.symbol.ApplicationAwarenessBundle;
import devmgr.api.symbol.AsyncMirrorGroup;
import devmgr.api.symbol.AsyncMirrorGroupIncompleteMember;
import devmgr.api.symbol.AsyncMirrorGroupMember;
import devmgr.api.symbol.AsyncMirrorGroupRole;
import devmgr.api.symbol.Battery;
import devmgr.api.symbol.ChannelPort;
import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.Cluster;
import devmgr.api.symbol.CompatibleFirmware;
import devmgr.api.symbol.ConcatVolume;
import devmgr.api.symbol.ConcatVolumeMember;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerNetworkSettings;
import devmgr.api.symbol.DVEVolume;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.EthernetInterface;
import devmgr.api.symbol.EthernetIoInterface;
import devmgr.api.symbol.FibreInterface;
import devmgr.api.symbol.FlashCache;
import devmgr.api.symbol.FlashCacheBundle;
import devmgr.api.symbol.FlashCacheMap;
import devmgr.api.symbol.FreeExtent;
import devmgr.api.symbol.Host;
import devmgr.api.symbol.HostSpecificValues;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.IbInterface;
import devmgr.api.symbol.Interposer;
import devmgr.api.symbol.InterposerData;
import devmgr.api.symbol.IscsiInterface;
import devmgr.api.symbol.KeyValueTag;
import devmgr.api.symbol.LUNMapping;
import devmgr.api.symbol.LockKeyID;
import devmgr.api.symbol.MetadataVolume;
import devmgr.api.symbol.MirrorProxyRole;
import devmgr.api.symbol.MirrorProxyVolume;
import devmgr.api.symbol.NetInterfaceTypeData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PIT;
import devmgr.api.symbol.PITConsistencyGroup;
import devmgr.api.symbol.PITConsistencyGroupView;
import devmgr.api.symbol.PITGroup;
import devmgr.api.symbol.PITView;
import devmgr.api.symbol.PITViewStatus;
import devmgr.api.symbol.PITViewType;
import devmgr.api.symbol.ProductCapability;
import devmgr.api.symbol.ProtectionType;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.RemoteArray;
import devmgr.api.symbol.RemoteTarget;
import devmgr.api.symbol.RemoteVolume;
import devmgr.api.symbol.SAData;
import devmgr.api.symbol.SYMbolAPI;
import devmgr.api.symbol.SasInterface;
import devmgr.api.symbol.ScsiNodeName;
import devmgr.api.symbol.SnapshotVolume;
import devmgr.api.symbol.StagedFirmware;
import devmgr.api.symbol.StorageArray;
import devmgr.api.symbol.Target;
import devmgr.api.symbol.ThinVolume;
import devmgr.api.symbol.ThinVolumeStatus;
import devmgr.api.symbol.Tray;
import devmgr.api.symbol.TrayPosition;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeCopy;
import devmgr.api.symbol.VolumeGroup;
import devmgr.api.symbol.VolumeGroupType;
import devmgr.api.symbol.VolumeStatus;
import devmgr.api.symbolutils.ByteUtils;
import devmgr.api.symbolutils.InterfaceUtilities;
import devmgr.api.workers.AbstractObjectGraphFetcher;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs an object graph fetch from the controller and augments the returned
 * objects, e.g. setting controller ids on host interfaces and lun mappings on
 * the associated volumes.
 *
 */
public class ObjectGraphFetcherEx implements AbstractObjectGraphFetcher {
    private static final Logger LOG = LoggerFactory.getLogger(ObjectGraphFetcherEx.class);

    private static final String REPOS_PREFIX = "repos_";
    private static final int REPOS_DIGITS_COUNT = 4;
    /**
     * Matched against the lower-cased volume name in isValidRepositoryName: the text repos_
     * followed by exactly four decimal digits, so repos_0007 matches and repos_7 does not.
     */
    private static final String REPOS_REGEX = "repos_[0-9]{4}";
    /**
     * Procedure table used to look up the number of the getObjectGraph procedure before each call.
     */
    private static final SYMbolAPI API = new SYMbolAPI();
    /**
     * Maps each wire type to the extended model class the decoder should build. It is static, so
     * all instances share it, and every constructor fills it again with the same pairs. The array
     * casts such as (VolumeEx[]) in the augment methods depend on these overrides being set on the
     * client before the call.
     */
    private final static Decoder.TypeOverrideTable typeOverrides = new Decoder.TypeOverrideTable();
    /**
     * Array id handed to VolumeTagManagerFactory when stored volume tags are loaded on the
     * asynchronous path.
     */
    private String systemId;

    /**
     * Starts empty, so every capability check reports false until setProductCapabilities is
     * called. The application-awareness check decides both whether augmentVolume reads tags from
     * the bundle and whether stored tags are loaded afterwards.
     */
    private Set<ProductCapability> capabilities = Collections.emptySet();

    @Override
    public void setProductCapabilities(Set<ProductCapability> capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Each put tells the decoder to build the right-hand subclass wherever the protocol declares
     * the left-hand type; for example, a decoded Volume becomes a VolumeEx. The augment methods
     * cast decoded arrays to these subclasses, so every such cast needs its pair here.
     */
    public ObjectGraphFetcherEx() {
        typeOverrides.put(Volume.class, VolumeEx.class);
        typeOverrides.put(VolumeGroup.class, VolumeGroupEx.class);
        typeOverrides.put(FibreInterface.class, FibreInterfacePort.class);
        typeOverrides.put(IscsiInterface.class, IScsiInterfacePort.class);
        typeOverrides.put(SasInterface.class, SasInterfacePort.class);
        typeOverrides.put(IbInterface.class, IBInterfacePort.class);
        typeOverrides.put(EthernetIoInterface.class, EthernetInterfacePort.class);
        typeOverrides.put(Host.class, HostEx.class);
        typeOverrides.put(HostSpecificValues.class, HostTypeValues.class);
        typeOverrides.put(Cluster.class, HostGroup.class);
        typeOverrides.put(ThinVolume.class, ThinVolumeEx.class);
        typeOverrides.put(PITView.class, PitViewEx.class);
        typeOverrides.put(AccessVolume.class, AccessVolumeEx.class);
        typeOverrides.put(SnapshotVolume.class, LegacySnapshotEx.class);
        typeOverrides.put(Drive.class, DriveEx.class);
        typeOverrides.put(Tray.class, TrayEx.class);
        typeOverrides.put(VolumeCopy.class, VolumeCopyPair.class);
        typeOverrides.put(PIT.class, Snapshot.class);
        typeOverrides.put(PITGroup.class, SnapshotGroup.class);
        typeOverrides.put(Alarm.class, AlarmEx.class);
        typeOverrides.put(EthernetInterface.class, ManagementInterface.class);
        typeOverrides.put(AsyncMirrorGroup.class, Amg.class);
        typeOverrides.put(AsyncMirrorGroupMember.class, AmgMember.class);
        typeOverrides.put(AsyncMirrorGroupIncompleteMember.class, AmgIncompleteMember.class);
        typeOverrides.put(FlashCache.class, FlashCacheEx.class);
        typeOverrides.put(ConcatVolume.class, ConcatRepositoryVolume.class);
        typeOverrides.put(Battery.class, BatteryEx.class);
    }

    @Override
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * Create and return an object bundle that contains an object graph.
     *
     * @param pool The ExecutorService on which the fetched results are augmented
     * and the callback is invoked.
     * @param client The symbol client use to perform the fetch.
     * @param callback The client callback
     * @return The augmented object bundle if the callback parameter is null,
     * otherwise null.
     * @throws Exception if the synchronous fetch fails
     */
    @Override
    @Nullable
    @SuppressFBWarnings(value = "FORWARD_NULL", justification = "03/08/16:Intentional")
    public ObjectBundle doObjectGraphFetch(final ExecutorService pool, SymbolClient client,
            final NIOClientCallback<ObjectBundle> callback) throws Exception {
        // Wraps the caller's callback so that successful results are augmented before delivery.
        // Timeouts pass straight through, and errors pass through after a debug log.
        NIOClientCallback<ObjectBundle> realCallback = new NIOClientCallback<ObjectBundle>() {
            @Override
            public void onTimeout() {
                callback.onTimeout();
            }

            @Override
            public void onError(Exception t) {
                LOG.debug("Error fetching Object Graph: ", t);
                callback.onError(t);
            }

            @Override
            public void onSuccess(final ObjectBundle results) {
                // Augmentation runs on the supplied pool rather than in the thread that delivered
                // the result. Any exception thrown while augmenting, or while submitting the tag
                // task, is reported through onError instead of onSuccess.
                pool.submit(() -> {
                    try {
                        augmentObjects(results);
                        // With application awareness, augmentVolume has already taken volume tags
                        // from the bundle, so the results go out at once. Otherwise, tags kept in
                        // the local store replace the metadata of every thin and standard volume
                        // first.
                        if (capabilities.contains(ProductCapability.capabilityApplicationAwareness)) {
                            callback.onSuccess(results);
                        } else {
                            // apply the stored volume tags on the database pool
                            DatabaseExecutor.getPool().submit(() -> {
                                // Because onSuccess sits in the finally block, it runs whatever
                                // happens in the loops. A failed tag manager lookup or tag read
                                // therefore only costs metadata; just the two caught exception
                                // types are logged here.
                                try {
                                    VolumeTagManager tm = VolumeTagManagerFactory.getTagManager(systemId);
                                    // Thin volumes are handled before standard ones. For each
                                    // volume, the list returned by getTags for its volume ref
                                    // replaces the metadata set during augmentation.
                                    for (ThinVolumeEx v : (ThinVolumeEx[]) results.getHighLevelVolBundle().getThinVolume()) {
                                        List<VolumeMetadataItem> tags = tm.getTags(v.getVolumeRef());
                                        v.setMetadata(tags);
                                    }
                                    for (VolumeEx v : (VolumeEx[]) results.getVolume()) {
                                        List<VolumeMetadataItem> tags = tm.getTags(v.getVolumeRef());
                                        v.setMetadata(tags);
                                    }
                                } catch (StorageDeviceNotFound | SanModelException e) {
                                    LOG.warn("Unable to apply volume tags.", e);
                                } finally {
                                    callback.onSuccess(results);
                                }
                            });
                        }
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                });
            }
        };
        // Must come before the call, so that the decoder builds the extended subclasses that
        // augmentObjects casts to.
        client.setTypeOverrides(typeOverrides);
        // The procedure is resolved by name from the API definition; the call carries no argument,
        // hence the null below.
        ApiDefinition.ProcTableEntry proc = API.getProcByName("getObjectGraph");
        // A null callback selects the synchronous path; realCallback is passed only when there is
        // a caller callback to forward to.
        NIOClientCallback<ObjectBundle> x = callback != null ? realCallback : null;
        ObjectBundle ret;
        if (x == null) {
            // Blocks for the reply and augments in the calling thread. This path never loads
            // stored tags from the database, so volume metadata is only what augmentVolume and
            // augmentThinVolumes set.
            ret = (ObjectBundle) client.call(proc.procNumber, null);
            augmentObjects(ret);
        } else {
            // Returns at once. The augmented bundle reaches the caller only through the callback,
            // so null is returned here.
            client.call(proc.procNumber, null, realCallback);
            ret = null;
        }
        return ret;
    }

    /**
     * Copies controller-level network settings, plus the controller's ref and slot, onto each of
     * its management interfaces, which the overrides make ManagementInterface objects. Gateway,
     * DNS and NTP values are copied only when the controller has network settings. Any throwable,
     * such as one from a null interface list or location, is logged at info and ends the whole
     * pass. Interfaces after the failing one stay unaugmented, while the rest of augmentObjects
     * still runs.
     */
    private void augmentManagementInterfaces(ObjectBundle obj) {
        try {
            for (Controller c : obj.getController()) {
                for (NetInterfaceTypeData iface : c.getNetInterfaces()) {
                    ManagementInterface mgmt = (ManagementInterface) iface.getEthernet();
                    ControllerNetworkSettings networkSettings = c.getNetworkSettings();
                    if (networkSettings != null) {
                        mgmt.setIpv4GatewayAddress(networkSettings.getIpv4DefaultRouterAddress());
                        mgmt.setDnsProperties(networkSettings.getDnsProperties());
                        mgmt.setNtpProperties(networkSettings.getNtpProperties());
                    }
                    mgmt.setControllerRef(c.getControllerRef());
                    mgmt.setControllerSlot(c.getPhysicalLocation().getSlot());
                }
            }
        } catch (Throwable t) {
            LOG.info("Exception caught augmenting management interfaces!", t);
        }
    }

    /**
     * Mutates the bundle in place, and the order matters. augmentConcatVolumes replaces a missing
     * concat volume array before augmentPitGroups and augmentArvm look repositories up through
     * getConcatVolume. augmentPitGroups writes an empty snapshot array before augmentPits runs,
     * and augmentPitViews makes the view array non-null before augmentVolumeCopies indexes it.
     * Apart from the guarded management-interface and tag steps, an exception stops the remaining
     * steps and reaches the caller, or onError on the asynchronous path.
     */
    private void augmentObjects(ObjectBundle obj) {
        long startTime = System.currentTimeMillis();
        augmentSa(obj);
        augmentSaData(obj);
        augmentKeyValueTags(obj);
        augmentVolume(obj);
        augmentVolumeGroups(obj);
        augmentConcatVolumes(obj);
        augmentInterfaces(obj);
        augmentHosts(obj);
        augmentHostGroup(obj);
        augmentThinVolumes(obj);
        augmentPitViews(obj);
        augmentLegacySnapshots(obj);
        augmentPitGroups(obj);
        augmentPits(obj);
        augmentHostTypeValues(obj);
        augmentManagementInterfaces(obj);
        augmentArvm(obj);
        augmentTrays(obj);
        augmentVolumeCopies(obj);
        augmentFlashCache(obj);
        augmentDrive(obj);
        augmentBattery(obj);
        if (LOG.isTraceEnabled()) {
            LOG.trace("Augmentation time: {}ms", System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Decodes each application-awareness key-value tag in place. Both key and value are treated as
     * hex text of encoded bytes, possibly zero-padded, and are replaced by the decoded strings. A
     * null bundle leaves everything unchanged.
     */
    private void augmentKeyValueTags(ObjectBundle obj) {
        ApplicationAwarenessBundle bundle = obj.getApplicationAwarenessBundle();
        if (bundle == null) {
            return; // nothing to do.
        }

        KeyValueTag[] tags = bundle.getKeyValueTag(); // tags are not optional
        for (KeyValueTag x : tags) {
            String key = makeStringFromUtfHexString(x.getKey());
            String value = makeStringFromUtfHexString(x.getValue());
            x.setKey(key);
            x.setValue(value);
        }
    }

    /**
     * Example: 41420000 becomes the bytes 0x41 0x42 0x00 0x00. Copying stops at the first zero, so
     * only 0x41 and 0x42 are decoded, using the encoding CommonsAccessor reports as default. Bytes
     * after a zero are dropped even if nonzero ones follow, and an input starting with 00 yields
     * an empty string.
     */
    private static String makeStringFromUtfHexString(String in) {
        byte data[] = devmgr.api.symbolutils.ByteUtils.hexStringToByteArray(in);

        // keep only the bytes before the first zero byte
        List<Byte> buf = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                break;
            }
            buf.add(data[i]);
        }

        // The list holds boxed bytes, so it is copied back into an array of exact length, because
        // the String constructor decodes the whole array.
        data = new byte[buf.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = buf.get(i);
        }

        return new String(data, CommonsAccessor.get().getDefaultEncoding());
    }

    /**
     * Writes back an empty channel-port location array when the array reports none. Each
     * compatible firmware's hex version is rewritten into dotted form by convertToVersionString; a
     * null compatibility list is left null.
     */
    private void augmentSa(ObjectBundle obj) {
        StorageArray storageArray = obj.getSa();
        ChannelPort[] ports = storageArray.getChannelPortLocations();
        if (ports == null) {
            ports = new ChannelPort[0];
            storageArray.setChannelPortLocations(ports);
        }
        CompatibleFirmware[] compatibilitiesList = storageArray.getCompatibility();
        if (compatibilitiesList != null) {
            for (CompatibleFirmware firmware : compatibilitiesList) {
                String newFirmwareVersion = convertToVersionString(firmware.getFwVersion());
                firmware.setFwVersion(newFirmwareVersion);
            }
        }
    }

    /**
     * Builds a dotted version string with one field per byte of the hex input. Worked example:
     * 08021EFF gives the bytes 8, 2, 30 and 0xFF, and so 08.02.30.* as the result. Values below 10
     * get a leading zero, 0xFF is shown as an asterisk, and dots go only between fields. A null
     * input yields an empty string.
     */
    @Nonnull
    private static String convertToVersionString(@Nullable String firmwareVersionAsHex) {
        StringBuilder stringBuilder = new StringBuilder();

        byte[] bytes = createByteArrayFromHexString(firmwareVersionAsHex);
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Java bytes are signed, so 0xFF arrives here as -1, which both tests below check for.
            int byteValue = bytes[i];

            // pad with a zero if less than 10. e.g. 09 rather than 9
            if (byteValue < 10
                    && byteValue != -1) // unused portion of fw version byte array is 0xff
            {
                stringBuilder.append("0");
            }

            if (byteValue == -1) // 0xff
            {
                stringBuilder.append('*');
            } else {
                stringBuilder.append(byteValue);
            }

            if (i < (length - 1)) {
                stringBuilder.append(".");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Converts pairs of hex digits to bytes, most significant digit first; 0AFF gives {10, -1}. A
     * null string yields an empty array. The input needs an even number of digits: with an odd
     * length, the last substring runs past the end and throws StringIndexOutOfBoundsException, and
     * a non-hex pair throws NumberFormatException.
     */
    public static byte[] createByteArrayFromHexString(@Nullable final String hexString) {
        if (hexString == null) {
            return new byte[0];
        }

        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0, pos = 0; pos < hexString.length(); pos += 2, i++) {
            // parseInt yields 0 to 255 and the cast keeps the low eight bits, so values above 127
            // become negative bytes.
            bytes[i] = (byte) Integer.parseInt(hexString.substring(pos, pos + 2), 16);
        }
        return bytes;
    }

    /**
     * Indexes thin and standard volumes by id. Thin volumes are put first, so on a shared id the
     * standard volume wins. Both arrays must be non-null; augmentThinVolumes writes an empty thin
     * array when none was decoded.
     */
    private Map<String, UserVolume> getUserVolumeMap(ObjectBundle bundle) {
        VolumeEx volumes[] = (VolumeEx[]) bundle.getVolume();
        ThinVolumeEx thinVolumes[] = (ThinVolumeEx[]) bundle.getHighLevelVolBundle().getThinVolume();
        Map<String, UserVolume> ret = newHashMapWithExpectedSize(volumes.length + thinVolumes.length);
        for (ThinVolumeEx v : thinVolumes) {
            ret.put(v.getId(), v);
        }
        for (VolumeEx v : volumes) {
            ret.put(v.getId(), v);
        }
        return ret;

    }

    /**
     * Indexes legacy snapshot volumes by id; the snapshot volume array must be non-null.
     */
    private Map<String, LegacySnapshotEx> getLegacySnapshotMap(ObjectBundle bundle) {
        LegacySnapshotEx legacySnapshots[] = (LegacySnapshotEx[]) bundle.getHighLevelVolBundle().getSnapshotVol();
        Map<String, LegacySnapshotEx> ret = newHashMapWithExpectedSize(legacySnapshots.length);
        for (LegacySnapshotEx snap : legacySnapshots) {
            ret.put(snap.getId(), snap);
        }
        return ret;
    }

    /**
     * Indexes snapshot views by id. When called from augmentVolumeCopies, it relies on
     * augmentPitViews having replaced a null view array with an empty one.
     */
    private Map<String, PitViewEx> getSnapshotViewMap(ObjectBundle bundle) {
        PitViewEx views[] = (PitViewEx[]) bundle.getHighLevelVolBundle().getPitView();
        Map<String, PitViewEx> ret = newHashMapWithExpectedSize(views.length);
        for (PitViewEx snap : views) {
            ret.put(snap.getId(), snap);
        }
        return ret;
    }

    /**
     * Records, for each volume copy pair, the volume the copied data ultimately comes from. A
     * snapshot view source gives the view's base volume, a legacy snapshot source gives that
     * snapshot's base volume, and any other source gives itself. Example: a pair whose source is
     * view V1, with base volume B7, gets base source B7. Both maps are built before the null
     * check, so their arrays are read even when there are no pairs.
     */
    private void augmentVolumeCopies(ObjectBundle bundle) {
        VolumeCopyPair pairs[] = (VolumeCopyPair[]) bundle.getHighLevelVolBundle().getVolumeCopy();
        Map<String, PitViewEx> viewMap = getSnapshotViewMap(bundle);
        Map<String, LegacySnapshotEx> legacySnapshotMap = getLegacySnapshotMap(bundle);

        // A missing pair array is written back as an empty one, so later readers can iterate it.
        if (pairs == null) {
            bundle.getHighLevelVolBundle().setVolumeCopy(new VolumeCopyPair[0]);
            return;
        }

        for (VolumeCopyPair pair : pairs) {
            String sourceId = pair.getSourceVolume();
            PitViewEx view = viewMap.get(sourceId);
            LegacySnapshotEx snap = legacySnapshotMap.get(sourceId);
            if (view != null) {
                pair.setBaseSourceVolumeId(view.getBaseVol());
            } else if (snap != null) {
                pair.setBaseSourceVolumeId(snap.getBaseVolume());
            } else {
                pair.setBaseSourceVolumeId(sourceId);
            }
        }
    }

    /**
     * Default HashMap load factor. Sizing by the expected count divided by it keeps the maps below
     * their resize threshold.
     */
    private static final float LOAD_FACTOR = 0.75f;

    /**
     * Example: 6 expected entries give a capacity of ceil(6 / 0.75) = 8, whose threshold of 8 *
     * 0.75 = 6 holds all six entries without rehashing. An expected size of zero gives capacity
     * zero, which HashMap accepts.
     */
    private <K, V> Map<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<>((int) Math.ceil(expectedSize / LOAD_FACTOR), LOAD_FACTOR);
    }

    /**
     * Same sizing rule as newHashMapWithExpectedSize, applied to sets.
     */
    private <K> Set<K> newHashSetWithExpectedSize(int expectedSize) {
        return new HashSet<>((int) Math.ceil(expectedSize / LOAD_FACTOR), LOAD_FACTOR);
    }

    /**
     * Fills in each concat repository volume's member list and the object it backs. Null concat
     * and member arrays are written back as empty ones, which getConcatVolume and the other concat
     * helpers rely on later. The backing object is searched in a fixed order: thin volumes,
     * snapshot groups, async mirror group members, then snapshot views. Each match overwrites the
     * base id and type, so if two owners name the same repository, the later one in that order
     * wins.
     */
    private void augmentConcatVolumes(ObjectBundle graph) {
        ConcatRepositoryVolume concatVolumes[] = (ConcatRepositoryVolume[]) graph.getHighLevelVolBundle().getConcatVolume();
        ConcatVolumeMember concatVolumeMembers[] = graph.getHighLevelVolBundle().getConcatVolMember();

        if (concatVolumes == null) {
            concatVolumes = new ConcatRepositoryVolume[0];
            graph.getHighLevelVolBundle().setConcatVolume(concatVolumes);
        }

        if (concatVolumeMembers == null) {
            concatVolumeMembers = new ConcatVolumeMember[0];
            graph.getHighLevelVolBundle().setConcatVolMember(concatVolumeMembers);
        }

        // With no repositories there is nothing to link. The other arrays are read only when
        // repositories exist, and then they must be non-null.
        if (concatVolumes.length > 0) {
            ThinVolumeEx thinVolumes[] = (ThinVolumeEx[]) graph.getHighLevelVolBundle().getThinVolume();
            SnapshotGroup snapshotGroups[] = (SnapshotGroup[]) graph.getHighLevelVolBundle().getPitGroup();
            PitViewEx pitViews[] = (PitViewEx[]) graph.getHighLevelVolBundle().getPitView();
            AmgMember amgMembers[] = (AmgMember[]) graph.getHighLevelVolBundle().getAsyncMirrorGroupMember();

            Map<String, ConcatRepositoryVolume> concatMap = newHashMapWithExpectedSize(concatVolumes.length);

            // populate each concat volume with its members.
            for (ConcatRepositoryVolume o : concatVolumes) {
                concatMap.put(o.getConcatVolRef(), o);
            }

            // Members whose concat ref names no known repository are skipped. The member list is
            // created lazily, and refs are appended in the order the members appear in the bundle.
            for (ConcatVolumeMember member : concatVolumeMembers) {
                String concatVolumeRef = member.getConcatVolRef();
                ConcatRepositoryVolume concatVolume = concatMap.get(concatVolumeRef);
                if (concatVolume != null) {
                    List<String> keys = concatVolume.getMemberRefs();
                    if (keys == null) {
                        //noinspection CollectionWithoutInitialCapacity
                        keys = new ArrayList<>();
                        concatVolume.setMemberRefs(keys);
                    }
                    keys.add(member.getStorageVolumeRef());
                }
            }

            for (ThinVolumeEx thinVolume : thinVolumes) {
                String concatVolumeRef = thinVolume.getRepositoryRef();
                ConcatRepositoryVolume concatVolume = concatMap.get(concatVolumeRef);
                if (concatVolume != null) {
                    concatVolume.setBaseObjectId(thinVolume.getId());
                    concatVolume.setBaseObjectType(ObjectType.thinVolume);
                }
            }

            for (SnapshotGroup sg : snapshotGroups) {
                String concatVolumeRef = sg.getRepositoryVolume();
                ConcatRepositoryVolume concatVolume = concatMap.get(concatVolumeRef);
                if (concatVolume != null) {
                    concatVolume.setBaseObjectId(sg.getId());
                    concatVolume.setBaseObjectType(ObjectType.snapshotGroup);
                }
            }

            for (AmgMember amgMember : amgMembers) {
                String concatVolumeRef = amgMember.getRepositoryVolume();
                ConcatRepositoryVolume concatVolume = concatMap.get(concatVolumeRef);
                if (concatVolume != null) {
                    concatVolume.setBaseObjectId(amgMember.getId());
                    concatVolume.setBaseObjectType(ObjectType.asyncMirrorGroupMember);
                }
            }

            for (PitViewEx view : pitViews) {
                String concatVolumeRef = view.getRepositoryVolume();
                ConcatRepositoryVolume concatVolume = concatMap.get(concatVolumeRef);
                if (concatVolume != null) {
                    concatVolume.setBaseObjectId(view.getId());
                    concatVolume.setBaseObjectType(ObjectType.pitView);
                }
            }
        }
    }

    /**
     * Normalizes the flash cache bundle and its two arrays to non-null values, then links caches
     * to cached volumes and drives and flags each cached standard or thin volume. A cache map
     * entry pairs a cache ref with a cached volume id. A drive belongs to a cache when its current
     * volume group ref equals the cache id.
     */
    private void augmentFlashCache(ObjectBundle bundle) {
        FlashCacheBundle fc = bundle.getFlashCacheBundle();
        if (fc == null) {
            fc = new FlashCacheBundle();
            bundle.setFlashCacheBundle(fc);
        }
        FlashCache[] flashCache = fc.getFlashCache();
        if (flashCache == null) {
            flashCache = new FlashCacheEx[0];
            fc.setFlashCache(flashCache);
        }
        FlashCacheMap[] cacheMap = fc.getFlashCacheMap();
        if (cacheMap == null) {
            cacheMap = new FlashCacheMap[0];
            fc.setFlashCacheMap(cacheMap);
        }

        // One set is built for all caches: every cache receives this same instance, and the volume
        // flags below test membership in it. With no map entries the immutable empty set is used,
        // and the add below only runs for a matching map entry.
        Set<String> allFlashCacheVolumes;
        if (cacheMap.length > 0) {
            allFlashCacheVolumes = newHashSetWithExpectedSize(cacheMap.length);
        } else {
            allFlashCacheVolumes = Collections.emptySet();
        }

        Drive[] drives = bundle.getDrive();
        // The cast depends on the FlashCache override; the empty array created above when none was
        // decoded is already a FlashCacheEx array.
        for (FlashCacheEx cache : (FlashCacheEx[]) flashCache) {
            String cacheId = cache.getId();
            cache.setCachedVolumes(allFlashCacheVolumes);
            for (FlashCacheMap map : cacheMap) {
                if (map.getFlashCache().equals(cache.getFlashCacheRef())) {
                    allFlashCacheVolumes.add(map.getCachedVolume());
                }
            }

            Set<String> driveRefs = new HashSet<>();
            for (Drive d : drives) {
                if (cacheId.equals(d.getCurrentVolumeGroupRef())) {
                    driveRefs.add(d.getId());
                }
            }
            cache.setDriveRefs(driveRefs);
        }

        // A volume is flagged when its id appears in any collected map entry.
        for (VolumeEx v : (VolumeEx[]) bundle.getVolume()) {
            v.setFlashCached(allFlashCacheVolumes.contains(v.getId()));
        }

        for (ThinVolumeEx v : (ThinVolumeEx[]) bundle.getHighLevelVolBundle().getThinVolume()) {
            v.setFlashCached(allFlashCacheVolumes.contains(v.getId()));
        }
    }

    /**
     * Completes asynchronous mirror groups and their members. Without groups, only null member
     * arrays are replaced by empty ones, and the method returns. Otherwise, each group gets its
     * remote target, that target's connection type, and the WWN of the remote array listing the
     * target. Incomplete members copy the WWN from their group. Members get the remote volume
     * details, the group's WWN, the local volume name, and media scan settings and total size from
     * their repository concat volume.
     */
    private void augmentArvm(ObjectBundle bundle) {
        AsyncMirrorGroup[] rawGroups = bundle.getHighLevelVolBundle().getAsyncMirrorGroup();
        AsyncMirrorGroupMember[] rawMembers = bundle.getHighLevelVolBundle().getAsyncMirrorGroupMember();
        AsyncMirrorGroupIncompleteMember[] rawIncompleteMembers
                = bundle.getHighLevelVolBundle().getAsyncMirrorGroupIncompleteMember();

        if (rawGroups == null) {
            bundle.getHighLevelVolBundle().setAsyncMirrorGroup(new Amg[0]);
            if (rawMembers == null) {
                bundle.getHighLevelVolBundle().setAsyncMirrorGroupMember(new AmgMember[0]);
            }
            if (rawIncompleteMembers == null) {
                bundle.getHighLevelVolBundle().setAsyncMirrorGroupIncompleteMember(new AmgIncompleteMember[0]);
            }
            return;
        }

        if (rawMembers == null) {
            rawMembers = new AsyncMirrorGroupMember[0];
            bundle.getHighLevelVolBundle().setAsyncMirrorGroupMember(rawMembers);
        }

        if (rawIncompleteMembers == null) {
            rawIncompleteMembers = new AmgIncompleteMember[0];
            bundle.getHighLevelVolBundle().setAsyncMirrorGroupIncompleteMember(rawIncompleteMembers);
        }

        // Null remote arrays, remote volumes and member arrays are written back as empty arrays.
        // The remote target array is only read, and null is treated as no targets.
        RemoteArray[] remoteArrays = bundle.getRemoteArray();
        if (remoteArrays == null) {
            remoteArrays = new RemoteArray[0];
            bundle.setRemoteArray(remoteArrays);
        }

        RemoteVolume[] remoteVolumes = bundle.getHighLevelVolBundle().getRemoteVol();
        Map<String, RemoteVolume> remoteVolumeMap;
        if (remoteVolumes == null) {
            bundle.getHighLevelVolBundle().setRemoteVol(new RemoteVolume[0]);
            remoteVolumeMap = Collections.emptyMap();
        } else if (remoteVolumes.length > 0) {
            remoteVolumeMap = new HashMap<>(remoteVolumes.length);
            for (RemoteVolume volume : remoteVolumes) {
                remoteVolumeMap.put(volume.getRemoteVolRef(), volume);
            }
        } else {
            remoteVolumeMap = Collections.emptyMap();
        }

        RemoteTarget[] targets = bundle.getStoragePoolBundle().getRemoteTarget();
        Map<String, RemoteTarget> remoteTargetMap;
        if (targets != null && targets.length > 0) {
            remoteTargetMap = new HashMap<>(targets.length);
            for (RemoteTarget target : targets) {
                remoteTargetMap.put(target.getRemoteRef(), target);
            }
        } else {
            remoteTargetMap = Collections.emptyMap();
        }

        // The cast relies on the AsyncMirrorGroup override. Groups are keyed by id, which members
        // and incomplete members reference through their group refs.
        Amg[] amgs = (Amg[]) rawGroups;
        if (amgs.length > 0) {
            Map<String, Amg> amgMap = new HashMap<>(rawGroups.length);
            for (Amg amg : amgs) {
                amgMap.put(amg.getId(), amg);
                RemoteTarget target = remoteTargetMap.get(amg.getMirrorChannelRemoteTarget());
                if (target != null) {
                    amg.setConnectionType(target.getSCSIInitiatorTargetBaseProperties().getIoInterfaceType());
                    amg.setRemoteTarget(target);
                }
                // The inner break stops scanning one remote array's target list on a match, but
                // later remote arrays are still checked. If several list the group's target, the
                // last one's WWN is kept.
                for (RemoteArray remoteArray : remoteArrays) {
                    for (String remoteTargetRef : remoteArray.getRemoteTargets()) {
                        if (amg.getMirrorChannelRemoteTarget().equals(remoteTargetRef)) {
                            amg.setRemoteTargetWwn(remoteArray.getSaId().getWorldWideName());
                            break;
                        }
                    }
                }
            }

            // This block is entered only when there is at least one complete member, so incomplete
            // members are updated only in that case.
            if (rawMembers.length > 0) {
                AmgMember[] members = (AmgMember[]) rawMembers;
                AmgIncompleteMember[] incompleteMembers = (AmgIncompleteMember[]) rawIncompleteMembers;
                VolumeEx[] volumes = (VolumeEx[]) bundle.getVolume();
                ThinVolumeEx[] thinVolumes = (ThinVolumeEx[]) bundle.getHighLevelVolBundle().getThinVolume();
                // Local volumes may be standard or thin; thin ids are put last and win on a shared
                // id.
                Map<String, MappableObject> volumeMap = new HashMap<>(volumes.length + thinVolumes.length);
                for (VolumeEx volume : volumes) {
                    volumeMap.put(volume.getId(), volume);
                }
                for (ThinVolumeEx volume : thinVolumes) {
                    volumeMap.put(volume.getId(), volume);
                }
                for (AmgIncompleteMember member : incompleteMembers) {
                    Amg parent = amgMap.get(member.getGroupRef());
                    if (parent != null) {
                        member.setRemoteTargetWwn(parent.getRemoteTargetWwn());
                    }
                }
                for (AmgMember member : members) {
                    RemoteVolume remoteVolume = remoteVolumeMap.get(member.getRemoteVolume());
                    if (remoteVolume != null) {
                        member.setRemoteVolumeInfo(remoteVolume);
                        member.setRemoteVolumeName(remoteVolume.getRemoteVolUserLabel());
                    }
                    Amg parent = amgMap.get(member.getMirrorGroup());
                    if (parent != null) {
                        member.setRemoteTargetWwn(parent.getRemoteTargetWwn());
                    }
                    MappableObject localVolume = volumeMap.get(member.getLocalVolume());
                    if (localVolume != null) {
                        member.setLocalVolumeName(localVolume.getName());
                    }
                    // getConcatVolume scans the concat array that augmentConcatVolumes made
                    // non-null. A member whose repository is not found keeps its decoded media
                    // scan and size.
                    ConcatVolume concatVolume = getConcatVolume(member.getRepositoryVolume(), bundle);
                    if (concatVolume != null) {
                        member.setMediaScan(concatVolume.getMediaScanParams());
                        member.setTotalSizeInBytes(concatVolume.getAggregateCapacity());
                    }
                }
            }
        }
    }

    /**
     * Stores on each tray the index of its entry in the storage array's tray position list,
     * matching by tray id. Example: positions listing tray ids 99, 0 and 1 give tray 99 index 0,
     * tray 0 index 1 and tray 1 index 2. A tray absent from the list keeps its existing index, and
     * for a repeated tray id the later position wins.
     */
    private void augmentTrays(ObjectBundle bundle) {
        TrayEx trays[] = (TrayEx[]) bundle.getTray();
        TrayPosition[] trayPositions = bundle.getSa().getTrayPositionList().getTrayPosition();
        if (trayPositions.length > 0) {
            for (int i = 0; i < trayPositions.length; i++) {
                int trayId = trayPositions[i].getTrayId();
                for (TrayEx tray : trays) {
                    if (tray.getTrayId() == trayId) {
                        tray.trayPositionIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Passes the active firmware, application and boot version strings through
     * ByteUtils.handleVersionString, and does the same for staged firmware when present. The
     * storage array and its SAData must be present; staged firmware may be null.
     */
    private void augmentSaData(ObjectBundle obj) {
        SAData saData = obj.getSa().getSaData();
        saData.setFwVersion(ByteUtils.handleVersionString(saData.getFwVersion()));
        saData.setAppVersion(ByteUtils.handleVersionString(saData.getAppVersion()));
        saData.setBootVersion(ByteUtils.handleVersionString(saData.getBootVersion()));

        StagedFirmware stagedFirmware = obj.getSa().getStagedFirmware();
        if (stagedFirmware != null) {
            stagedFirmware.setFwVersion(ByteUtils.handleVersionString(stagedFirmware.getFwVersion()));
            stagedFirmware.setAppVersion(ByteUtils.handleVersionString(stagedFirmware.getAppVersion()));
            stagedFirmware.setBootVersion(ByteUtils.handleVersionString(stagedFirmware.getBootVersion()));
        }
    }

    /**
     * Finds the volume that stores a thin volume's repository: a volume named by a concat member
     * of the thin volume's repository ref. Neither loop breaks, so with several members the last
     * matching volume in bundle order is returned, and null when none matches.
     */
    private Volume getThinVolumeRepository(ThinVolume v, ObjectBundle bundle) {
        Volume ret = null;
        for (ConcatVolumeMember m : bundle.getHighLevelVolBundle().getConcatVolMember()) {
            if (m.getConcatVolRef().equals(v.getRepositoryRef())) {
                for (Volume vol : bundle.getVolume()) {
                    if (vol.getVolumeRef().equals(m.getStorageVolumeRef())) {
                        ret = vol;
                    }
                }
            }
        }
        return ret;
    }

    /*
     * Describes the capacity of all volumes which make up the repository volume.
     */
    private long getConcatVolumeCapacity(String repoId, ObjectBundle bundle) {
        // Example: if repository R has members naming volumes of 4 GiB and 6 GiB, the result is 10
        // GiB; an unknown ref yields 0. The concat member array must be non-null, which
        // augmentConcatVolumes ensures.
        long ret = 0;
        for (ConcatVolumeMember m : bundle.getHighLevelVolBundle().getConcatVolMember()) {
            if (m.getConcatVolRef().equals(repoId)) {
                for (Volume vol : bundle.getVolume()) {
                    if (vol.getVolumeRef().equals(m.getStorageVolumeRef())) {
                        ret += vol.getCapacity();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Collects the concat members of one repository in bundle order; the list is empty when none
     * match.
     */
    private List<ConcatVolumeMember> getConcatVolumeMembers(String concatVolRef, ObjectBundle bundle) {
        List<ConcatVolumeMember> ret = new ArrayList<>();
        for (ConcatVolumeMember m : bundle.getHighLevelVolBundle().getConcatVolMember()) {
            if (m.getConcatVolRef().equals(concatVolRef)) {
                ret.add(m);
            }
        }
        return ret;
    }

    /**
     * Returns the first concat volume with the given ref, or null. A null repoId matches nothing,
     * because it is only passed to equals.
     */
    private ConcatVolume getConcatVolume(String repoId, ObjectBundle bundle) {
        ConcatVolume ret = null;
        for (ConcatVolume m : bundle.getHighLevelVolBundle().getConcatVolume()) {
            if (m.getConcatVolRef().equals(repoId)) {
                ret = m;
                break;
            }
        }
        return ret;
    }

    /**
     * Copies each snapshot's base volume from the snapshot group it references, and its
     * consistency group when that group is one. A null snapshot array becomes empty and nothing
     * else happens; augmentPitGroups, which runs first, already handles a missing array. Snapshots
     * whose group is not found keep their values.
     */
    private void augmentPits(ObjectBundle graph) {
        PIT[] tmp = graph.getHighLevelVolBundle().getPit();
        if (tmp == null) {
            graph.getHighLevelVolBundle().setPit(new Snapshot[0]);
            return;
        }
        // The group array is non-null here because augmentPitGroups replaced a missing one.
        SnapshotGroup[] groups = (SnapshotGroup[]) graph.getHighLevelVolBundle().getPitGroup();
        Snapshot[] pits = (Snapshot[]) tmp;
        /* We're going to set the base volume and consistency group of the pit from the pit
         * group information First we need to grab the base volume from the pit group. */
        for (Snapshot snap : pits) {
            for (SnapshotGroup group : groups) {
                if (group.getId().equals(snap.getPitGroupRef())) {
                    snap.setBaseVol(group.getBaseVolume());
                    if (group.isConsistencyGroup()) {
                        snap.setConsistencyGroupId(group.getConsistencyGroupRef());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Derives data for each snapshot group: the snapshot count, the repository capacity, a
     * combined label for consistency-group members, and the id of a volume copy that uses the
     * group. Example of the count: snapshots referencing groups g1, g1 and g2 give g1 a count of
     * 2, g2 a count of 1, and any other group 0.
     */
    private void augmentPitGroups(ObjectBundle graph) {
        SnapshotGroup[] groups = (SnapshotGroup[]) graph.getHighLevelVolBundle().getPitGroup();
        if (groups == null) {
            groups = new SnapshotGroup[0];
            graph.getHighLevelVolBundle().setPitGroup(groups);
        }
        // A missing consistency group array is replaced only locally, not written back to the
        // bundle.
        PITConsistencyGroup[] cgroups = graph.getHighLevelVolBundle().getPitConsistencyGroup();
        if (cgroups == null) {
            cgroups = new PITConsistencyGroup[0];
        }
        VolumeEx[] volumes = (VolumeEx[]) graph.getVolume();
        VolumeCopy[] volumeCopies = graph.getHighLevelVolBundle().getVolumeCopy();
        Snapshot[] snapshots = (Snapshot[]) graph.getHighLevelVolBundle().getPit();

        Map<String, Integer> snapshotCounter = newHashMapWithExpectedSize(groups.length);
        if (snapshots == null) {
            snapshots = new Snapshot[0];
            graph.getHighLevelVolBundle().setPit(snapshots);
        } else {
            for (Snapshot snap : snapshots) {
                String groupRef = snap.getPitGroupRef();
                Integer count = snapshotCounter.get(groupRef);
                if (count == null) {
                    snapshotCounter.put(groupRef, 1);
                } else {
                    snapshotCounter.put(groupRef, count + 1);
                }
            }
        }

        for (SnapshotGroup g : groups) {
            Integer count = snapshotCounter.get(g.getId());
            g.setSnapshotCount(count != null ? count : 0);

            // Groups whose repository concat volume is not found get only the snapshot count;
            // capacity, label and volume copy id are left as decoded.
            ConcatVolume repository = getConcatVolume(g.getRepositoryVolume(), graph);
            if (repository != null) {
                g.setRepositoryCapacity(repository.getAggregateCapacity());

                // For a consistency group, the label becomes the consistency group's label, a
                // colon and the base volume's label, for example CG1:Vol5. If the base volume is
                // not among the standard volumes, continue skips the volume copy lookup below as
                // well.
                if (g.isConsistencyGroup()) {
                    VolumeEx baseVolume = null;
                    for (VolumeEx v : volumes) {
                        if (v.getVolumeRef().equals(g.getBaseVolume())) {
                            baseVolume = v;
                            break;
                        }
                    }
                    if (baseVolume == null) {
                        continue;
                    }
                    for (PITConsistencyGroup cg : cgroups) {
                        if (cg.getCgRef().equals(g.getConsistencyGroupRef())) {
                            g.setLabel(cg.getLabel() + ":" + baseVolume.getLabel());
                            break;
                        }
                    }
                }
                // The first volume copy whose pg ref equals the group id supplies the copy id.
                for (VolumeCopy vc : volumeCopies) {
                    if (vc.getPgRef().equals(g.getId())) {
                        g.setVolcopyId(vc.getVolcopyRef());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills usage flags, the LUN mapping, sizes, protection and the preferred controller for each
     * legacy snapshot volume. Unlike most steps, a null snapshot array is left null rather than
     * replaced.
     */
    private void augmentLegacySnapshots(ObjectBundle graph) {
        SnapshotVolume[] tmp = graph.getHighLevelVolBundle().getSnapshotVol();
        if (tmp == null) {
            return;
        }
        VolumeEx[] volumes = (VolumeEx[]) graph.getVolume();
        LUNMapping[] mappings = graph.getStoragePoolBundle().getLunMapping();

        LegacySnapshotEx[] snaps = (LegacySnapshotEx[]) tmp;
        for (LegacySnapshotEx v : snaps) {
            determineVolumeUsage(v.getSnapshotRef(), v, graph);
            // Every matching mapping is set in turn, so the last one in the bundle remains.
            for (LUNMapping mapping : mappings) {
                if (mapping.getVolumeRef().equals(v.getId())) {
                    v.setMapping(mapping);
                }
            }
            // The snapshot's reported total size is its extent size.
            v.setTotalSizeInBytes(v.getExtentSize());

            if (volumes != null) {
                for (VolumeEx vol : volumes) {
                    // Both flags restart for each volume, so the early exit happens only when one
                    // volume is both repository and base. Otherwise all volumes are scanned, and
                    // repository capacity and base details come from whichever volumes match.
                    boolean repoFound = false;
                    boolean baseFound = false;

                    if (v.getRepositoryVolume().equals(vol.getId())) {
                        v.setRepositoryCapacity(vol.getCapacity());
                        repoFound = true;
                    }
                    if (v.getBaseVolume().equals(vol.getId())) {
                        v.setProtectionType(vol.getProtectionType());
                        v.setBaseVolumeSizeInBytes(vol.getCapacity());
                        v.setPreferredControllerId(vol.getPreferredControllerId());
                        baseFound = true;
                    }
                    if (repoFound && baseFound) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Completes thin volumes: usage flags, details from the volume storing the repository, the
     * full and data-assurance flags, the LUN mapping and metadata tags. A null thin volume array
     * is replaced by an empty ThinVolumeEx array, which later steps cast and iterate.
     */
    private void augmentThinVolumes(ObjectBundle graph) {
        ThinVolume[] tmp = graph.getHighLevelVolBundle().getThinVolume();
        if (tmp == null) {
            graph.getHighLevelVolBundle().setThinVolume(new ThinVolumeEx[0]);
            return;
        }
        ThinVolumeEx[] thinvolumes = (ThinVolumeEx[]) tmp;
        LUNMapping[] mappings = graph.getStoragePoolBundle().getLunMapping();
        for (ThinVolumeEx v : thinvolumes) {
            determineVolumeUsage(v.getVolumeRef(), v, graph);
            // When no backing volume is found, the volume group ref, storage ref, block size and
            // media scan stay as decoded.
            Volume repo = getThinVolumeRepository(v, graph);
            if (repo != null) {
                v.setVolumeGroupRef(repo.getVolumeGroupRef());
                v.setStorageVolumeRef(repo.getVolumeRef());
                v.setBlkSize(repo.getBlkSize());
                v.setMediaScan(repo.getMediaScan());
            }
            if (v.getStatus().equals(ThinVolumeStatus.full)) {
                v.setVolumeFull(true);
            } else {
                v.setVolumeFull(false);
            }
            // Data assurance counts as on for any protection type other than type 0.
            v.setDataAssurance(ProtectionType.type0Protection != v.getProtectionType());

            // If several mappings name the volume, the last one in the bundle is kept.
            for (LUNMapping mapping : mappings) {
                if (mapping.getVolumeRef().equals(v.getId())) {
                    v.setMapping(mapping);
                }
            }

            // Tags come from the bundle whenever it has an application-awareness bundle, without
            // the capability check that augmentVolume makes. On the asynchronous path without that
            // capability, stored tags replace them afterwards. Any throwable is logged at info,
            // and only this volume's metadata is skipped.
            try {
                List<VolumeMetadataItem> tags;
                if (graph.getApplicationAwarenessBundle() != null) {
                    tags = SYMbolVolumeTagManager.getVolumeMetadataItems(v.getVolumeRef(), graph);
                } else {
                    tags = Collections.emptyList();
                }
                v.setMetadata(tags);
            } catch (Throwable t) {
                LOG.info("Unable to apply thin volume meta tags: " + t.getMessage());
            }
        }
    }

    /**
     * Completes snapshot views. Each view's size comes from its base snapshot's capacity, and its
     * base volume is searched among standard volumes, then thin ones. Only when a base volume is
     * found are the base capacity, protection, volume copy flags, consistency group label, full
     * flag, mapping and repository capacity set.
     */
    private void augmentPitViews(ObjectBundle graph) {
        PitViewEx[] views = (PitViewEx[]) graph.getHighLevelVolBundle().getPitView();
        if (views == null) {
            graph.getHighLevelVolBundle().setPitView(new PitViewEx[0]);
            return;
        }
        VolumeEx[] volumes = (VolumeEx[]) graph.getVolume();
        ThinVolumeEx[] thinVolumes = (ThinVolumeEx[]) graph.getHighLevelVolBundle().getThinVolume();
        Snapshot[] pits = (Snapshot[]) graph.getHighLevelVolBundle().getPit();
        LUNMapping[] mappings = graph.getStoragePoolBundle().getLunMapping();
        PITConsistencyGroupView[] groups = graph.getHighLevelVolBundle().getPitConsistencyGroupView();

        if (groups == null) {
            groups = new PITConsistencyGroupView[0];
        }

        for (PitViewEx v : views) {
            determineVolumeUsage(v.getViewRef(), v, graph);
            if (pits != null) {
                for (Snapshot p : pits) {
                    if (p.getId().equals(v.getBasePIT())) {
                        v.setTotalSizeInBytes(p.getPitCapacity());
                        break;
                    }
                }
            }
            CopyableObject baseVolume = null;
            for (VolumeEx bv : volumes) {
                if (bv.getId().equals(v.getBaseVol())) {
                    baseVolume = bv;
                    break;
                }
            }
            if (baseVolume == null && thinVolumes != null) {
                for (ThinVolumeEx tv : thinVolumes) {
                    if (tv.getId().equals(v.getBaseVol())) {
                        baseVolume = tv;
                        break;
                    }
                }
            }
            if (baseVolume != null) {
                v.setBaseVolumeCapacity(baseVolume.getTotalSizeInBytes());
                v.setProtectionType(baseVolume.getProtectionType());
                // A view used as a volume copy source also marks its base volume as a copy source,
                // and as an online copy when the view's copy is online. These flags are only ever
                // set to true here.
                if (v.isVolumeCopySource()) {
                    baseVolume.setVolumeCopySource(true);
                    if (v.isOnlineVolumeCopy()) {
                        baseVolume.setOnlineVolumeCopy(true);
                    }
                }
                // For a member view, the label becomes the consistency group view's label, a colon
                // and the base volume's name, for example CG1:Vol5. The group's ref becomes the
                // view's consistency group id.
                if (v.getMembership().getViewType().equals(PITViewType.member)) {
                    String cgRef = v.getMembership().getCgViewRef();
                    for (PITConsistencyGroupView g : groups) {
                        if (g.getCgViewRef().equals(cgRef)) {
                            v.setConsistencyGroupId(g.getGroupRef());
                            v.setLabel(g.getLabel() + ":" + baseVolume.getName());
                            break;
                        }
                    }
                }

                if (v.getStatus().equals(PITViewStatus.full)) {
                    v.setVolumeFull(true);
                } else {
                    v.setVolumeFull(false);
                }
                for (LUNMapping mapping : mappings) {
                    if (mapping.getVolumeRef().equals(v.getId())) {
                        v.setMapping(mapping);
                    }
                }
                // The repository capacity is the summed capacity of the volumes named by the
                // repository's concat members.
                long capacity = getConcatVolumeCapacity(v.getRepositoryVolume(), graph);
                v.setRepositoryCapacity(capacity);
            }
        }
    }

    /**
     * Computes space and status figures for each volume group or disk pool. Free extents are first
     * grouped by volume group ref. For each group it sets used space from calcUsedSpace, total as
     * used plus raw free extents, free as the difference, the largest free extent, the highest
     * volume status and the drive media type.
     */
    private void augmentVolumeGroups(ObjectBundle graph) {
        VolumeGroupEx[] groups = (VolumeGroupEx[]) graph.getVolumeGroup();
        Map<String, List<FreeExtent>> extents = new HashMap<>();
        for (FreeExtent x : graph.getFreeExtent()) {
            String vgRef = x.getVolumeGroupRef();
            if (vgRef != null) {
                List<FreeExtent> freeExtents = extents.get(vgRef);
                if (freeExtents == null) {
                    freeExtents = new ArrayList<>();
                    extents.put(vgRef, freeExtents);
                }
                freeExtents.add(x);
            }
        }
        for (VolumeGroupEx x : groups) {
            DriveSpindleSpeed spindleSpeed = DriveSpindleSpeed.normalize(x.getSpindleSpeed());
            x.setNormalizedSpindleSpeed(spindleSpeed);
            long useSpace = calcUsedSpace(graph, x);
            long total = calcDPUsableSpace(graph, x);
            x.setUsedSpace(useSpace);
            x.setTotalRaidedSpace(total);
            // Since total is used space plus raw free extent capacity, free space equals the sum
            // of the group's free extents. Example: volumes using 30 GiB and free extents of 10
            // and 5 GiB give used 30, total 45 and free 15.
            x.setFreeSpace(total - useSpace);

            // Groups with no free extents keep their decoded extents list and largest-extent size.
            List<FreeExtent> freeExtents = extents.get(x.getId());
            if (freeExtents != null) {
                x.setExtents(freeExtents);
                long max = 0L;
                for (FreeExtent y : freeExtents) {
                    max = y.getRawCapacity() > max ? y.getRawCapacity() : max;
                }
                x.setLargestFreeExtentSize(max);
            }

            // The group's raid status is raised to the highest status value among its volumes. The
            // comparison uses the numeric value of each enum, so a higher value replaces a lower
            // one.
            for (Volume v : graph.getVolume()) {
                if (x.getVolumeGroupRef().equals(v.getVolumeGroupRef())) {
                    VolumeStatus vStatus = v.getStatus();
                    if (vStatus.value > x.getRaidStatus().value) {
                        x.setRaidStatus(vStatus);
                    }
                }
            }

            // Media and physical type come from the first drive in the group; a group with no
            // drives keeps its decoded values. Every drive needs a non-null current volume group
            // ref, because it is the receiver of equals.
            for (Drive d : graph.getDrive()) {
                if (d.getCurrentVolumeGroupRef().equals(x.getVolumeGroupRef())) {
                    x.setDriveMediaType(d.getDriveMediaType());
                    x.setDrivePhysicalType(d.getPhyDriveType());
                    break;
                }
            }
        }
    }

    /**
     * Maps each volume in the DVE volume list to its amount of increase. A null array is written
     * back as an empty one; null and empty arrays both give an immutable empty map.
     */
    private Map<String, Long> getVolumeExpansionData(ObjectBundle graph) {
        Map<String, Long> ret;
        DVEVolume[] expansionVolumes = graph.getDveVol();
        if (expansionVolumes == null) {
            graph.setDveVol(new DVEVolume[]{});
            ret = Collections.emptyMap();
        } else if (expansionVolumes.length > 0) {
            ret = newHashMapWithExpectedSize(expansionVolumes.length);
            for (DVEVolume v : expansionVolumes) {
                ret.put(v.getVolume(), v.getAmountOfIncrease());
            }
        } else {
            ret = Collections.emptyMap();
        }
        return ret;
    }

    /**
     * Completes standard volumes: volume use, copy and mirror flags, any pending increase, data
     * assurance, disk pool membership and metadata tags. It then sets LUN mappings for every
     * volume and for the access volume.
     */
    private void augmentVolume(ObjectBundle graph) {
        Volume[] tmp = graph.getVolume();
        // The info log only records that the decoder did not build VolumeEx objects; the cast that
        // follows still requires them.
        if (!(tmp instanceof VolumeEx[])) {
            LOG.info("Un Augmented volume");
        }
        VolumeEx[] volumes = (VolumeEx[]) tmp;
        VolumeGroupEx[] volumeGroups = (VolumeGroupEx[]) graph.getVolumeGroup();

        Map<String, VolumeGroupEx> volumeGroupMap = newHashMapWithExpectedSize(volumeGroups.length);
        for (VolumeGroupEx vg : volumeGroups) {
            volumeGroupMap.put(vg.getId(), vg);
        }

        Map<String, Long> expansionMap = getVolumeExpansionData(graph);

        volumeGroupMap = Collections.unmodifiableMap(volumeGroupMap);
        for (VolumeEx v : volumes) {
            // applyVolumeType runs first and may set a volume use. determineVolumeUsage then sets
            // flags, and an async mirror role overrides whatever use was chosen before.
            applyVolumeType(v.getVolumeRef(), v, graph);
            determineVolumeUsage(v.getVolumeRef(), v, graph);
            if (v.isAsyncMirrorSource()) {
                v.setVolumeUse(VolumeUse.asyncMirrorSourceVolume);
            } else if (v.isAsyncMirrorTarget()) {
                v.setVolumeUse(VolumeUse.asyncMirrorTargetVolume);
            }

            Long increasingBy = expansionMap.get(v.getId());
            if (increasingBy != null) {
                v.setIncreasingBy(increasingBy);
            }

            v.setDataAssurance(ProtectionType.type0Protection != v.getProtectionType());
            VolumeGroupEx volumeGroup = volumeGroupMap.get(v.getVolumeGroupRef());
            if (volumeGroup != null) {
                // A volume is in a disk pool when its group's RAID level is the disk pool level;
                // volumes without a known group keep the decoded flag.
                v.setDiskPool(RAIDLevel.raidDiskPool.equals(volumeGroup.getRaidLevel()));
            }

            // Tags come from the bundle only when the bundle has application-awareness data and
            // the capability was set. Otherwise the list is empty and, on the asynchronous path,
            // stored tags are loaded afterwards. A failure is logged and affects only that volume.
            try {
                List<VolumeMetadataItem> tags;
                if (graph.getApplicationAwarenessBundle() != null
                        && capabilities.contains(ProductCapability.capabilityApplicationAwareness)) {
                    tags = SYMbolVolumeTagManager.getVolumeMetadataItems(v.getVolumeRef(), graph);
                } else {
                    tags = Collections.emptyList();
                }
                v.setMetadata(tags);
            } catch (Throwable t) {
                LOG.info("Unable to apply volume meta tags: " + t.getMessage());
            }
        }
        applyVolumeMappings(volumes, graph);

        // The access volume, when present, gets the same mapping treatment as a one-element array.
        AccessVolumeEx accessVolume = (AccessVolumeEx) graph.getSa().getAccessVolume();
        if (accessVolume != null) {
            applyVolumeMappings(new MappableObject[]{accessVolume}, graph);
        }
    }

    /**
     * Gives every object the full list of LUN mappings whose volume ref equals its id, in bundle
     * order. An object with no mapping gets an empty list. The mapping array must be non-null.
     */
    private static void applyVolumeMappings(MappableObject[] vols, ObjectBundle graph) {
        LUNMapping mappings[] = graph.getStoragePoolBundle().getLunMapping();
        for (MappableObject v : vols) {
            List<LUNMapping> mappingsToUse = new ArrayList<>(1);
            String ref = v.getId();
            for (LUNMapping mapping : mappings) {
                String mapref = mapping.getVolumeRef();
                if (mapref.equals(ref)) {
                    mappingsToUse.add(mapping);
                }
            }
            v.setMappings(mappingsToUse);
        }
    }

    /**
     * Sets copy, mirror and snapshot-base flags on a volume-like object by scanning the bundle's
     * relationship arrays for volRef, and each null array counts as no relationships. Remote
     * mirror flags follow the proxy's local role. Async mirror flags follow the role of the
     * member's group, and are set only when that group is found.
     */
    private static void determineVolumeUsage(String volRef, CopyableObject v, ObjectBundle graph) {
        VolumeCopy[] volumeCopies = graph.getHighLevelVolBundle().getVolumeCopy();
        AsyncMirrorGroupMember[] amgMembers = graph.getHighLevelVolBundle().getAsyncMirrorGroupMember();
        AsyncMirrorGroup[] amGroups = graph.getHighLevelVolBundle().getAsyncMirrorGroup();
        PITGroup[] pitGroups = graph.getHighLevelVolBundle().getPitGroup();
        MirrorProxyVolume[] mirrorVolumes = graph.getHighLevelVolBundle().getMirrorVol();

        if (mirrorVolumes != null && mirrorVolumes.length > 0) {
            for (MirrorProxyVolume proxy : mirrorVolumes) {
                if (proxy.getBaseVolume().equals(volRef)) {
                    if (MirrorProxyRole.primary.equals(proxy.getLocalRole())) {
                        v.setRemoteMirrorSource(true);
                    } else if (MirrorProxyRole.secondary.equals(proxy.getLocalRole())) {
                        v.setRemoteMirrorTarget(true);
                    }
                }
            }
        }
        // The group lookup is rebuilt on every call, that is once for each volume, view or
        // snapshot passed in.
        Map<String, AsyncMirrorGroup> amGroupLookup = new HashMap<>();
        if (amGroups != null) {
            for (AsyncMirrorGroup grp : amGroups) {
                amGroupLookup.put(grp.getGroupRef(), grp);
            }
        }
        if (amgMembers != null) {
            for (AsyncMirrorGroupMember mg : amgMembers) {
                if (mg.getLocalVolume().equals(volRef)) {
                    AsyncMirrorGroup grp = amGroupLookup.get(mg.getMirrorGroup());
                    if (grp != null) {
                        v.setAsyncMirrorSource((AsyncMirrorGroupRole.primary == grp.getLocalRole()));
                        v.setAsyncMirrorTarget((AsyncMirrorGroupRole.secondary == grp.getLocalRole()));
                    }
                }
            }
        }

        boolean isSource = false;
        boolean isTarget = false;
        boolean isCloneCopy = false;
        // When the volume is in several copies, the clone flag comes from the last matching copy,
        // and a copy naming the volume as target is not also checked as source. Example: if copy
        // C1 has volRef as source with clone on, and C2 has it as target with clone off, the
        // result is source true, target true and clone false.
        if (volumeCopies != null) {
            for (VolumeCopy vc : volumeCopies) {
                String tgtRef = vc.getTargetVolume();
                String srcRef = vc.getSourceVolume();
                if (tgtRef.equals(volRef)) {
                    isTarget = true;
                    isCloneCopy = vc.isCloneCopy();
                } else if (srcRef.equals(volRef)) {
                    isSource = true;
                    isCloneCopy = vc.isCloneCopy();
                }
            }
        }
        // These setters always run, so flags set earlier for this object, including by
        // applyVolumeType, are replaced.
        v.setVolumeCopyTarget(isTarget);
        v.setVolumeCopySource(isSource);
        v.setOnlineVolumeCopy(isCloneCopy);

        boolean isPitBase = false;
        if (pitGroups != null) {
            for (PITGroup pg : pitGroups) {
                String baseRef = pg.getBaseVolume();
                if (baseRef.equals(volRef)) {
                    isPitBase = true;
                    break;
                }
            }
        }
        v.setPitBaseVolume(isPitBase);
    }

    /**
     * Chooses a VolumeUse for a standard volume by running checks in order, each later match
     * overwriting the earlier: standard, free repository by name, concat member, legacy snapshot
     * repository, metadata volume association, then mirror source or target role. Example: a
     * volume named repos_0003 that is also a concat member ends as concatVolume. The copy target
     * and snapshot base flags set here are recomputed by determineVolumeUsage afterwards. The
     * snapshot, metadata and volume copy arrays must be non-null.
     */
    private static void applyVolumeType(String volRef, VolumeEx v, ObjectBundle graph) {
        SnapshotVolume[] snaps = graph.getHighLevelVolBundle().getSnapshotVol();
        MetadataVolume[] metaVolumes = graph.getHighLevelVolBundle().getMetadataVol();
        MirrorProxyVolume[] mirrorVolumes = graph.getHighLevelVolBundle().getMirrorVol();
        VolumeCopy[] volumeCopies = graph.getHighLevelVolBundle().getVolumeCopy();
        PITGroup[] pitGroups = graph.getHighLevelVolBundle().getPitGroup();

        v.setVolumeUse(VolumeUse.standardVolume);
        if (isValidRepositoryName(v.getName())) {
            v.setVolumeUse(VolumeUse.freeRepositoryVolume);
        }
        ConcatVolumeMember[] concatVolMember = graph.getHighLevelVolBundle().getConcatVolMember();

        if (concatVolMember != null) {
            for (ConcatVolumeMember cv : concatVolMember) {
                String catRef = cv.getStorageVolumeRef();
                if (volRef.equals(catRef)) {
                    v.setVolumeUse(VolumeUse.concatVolume);
                    break;
                }
            }
        }
        for (SnapshotVolume snap : snaps) {
            String repoRef = snap.getRepositoryVolume();
            if (repoRef.equals(volRef)) {
                v.setVolumeUse(VolumeUse.repositoryVolume);
                // Only the legacy snapshot case also records whether the repository is full.
                v.setVolumeFull(snap.isRepositoryFull());
                break;
            }
        }
        for (MetadataVolume mv : metaVolumes) {
            String repoRef = mv.getAssociatedVolume();
            if (repoRef.equals(volRef)) {
                v.setVolumeUse(VolumeUse.repositoryVolume);
                break;
            }
        }
        boolean isTarget = false;
        for (VolumeCopy vc : volumeCopies) {
            String targetref = vc.getTargetVolume();
            if (targetref.equals(volRef)) {
                isTarget = true;
                break;
            }
        }
        v.setVolumeCopyTarget(isTarget);
        boolean isPitBase = false;
        if (pitGroups != null) {
            for (PITGroup pg : pitGroups) {
                String baseRef = pg.getBaseVolume();
                if (baseRef.equals(volRef)) {
                    isPitBase = true;
                    break;
                }
            }
        }

        v.setPitBaseVolume(isPitBase);

        if (mirrorVolumes != null && mirrorVolumes.length > 0) {
            for (MirrorProxyVolume proxy : mirrorVolumes) {
                if (proxy.getBaseVolume().equals(volRef)) {
                    if (MirrorProxyRole.primary.equals(proxy.getLocalRole())) {
                        v.setVolumeUse(VolumeUse.mirrorSourceVolume);
                    } else if (MirrorProxyRole.secondary.equals(proxy.getLocalRole())) {
                        v.setVolumeUse(VolumeUse.mirrorTargetVolume);
                    }
                }
            }
        }
    }

    /**
     * A missing host array becomes an empty one written back to the bundle, because
     * HostManagementService and the host group code cast it to HostEx[] and loop over it without a
     * null check. HostEx adds the host's name (its label), and its ports and initiators as the array
     * reports them.
     */
    private void augmentHosts(ObjectBundle obj) {
        if (obj.getStoragePoolBundle().getHost() == null) {
            obj.getStoragePoolBundle().setHost(new HostEx[0]);
        }
    }

    private void augmentHostGroup(ObjectBundle obj) {
    }

    /**
     * Sets the owning controller id on every host-side I/O interface, using the extended port
     * object the overrides create for each interface type. For iSCSI it also sets the IQN from the
     * storage pool's iSCSI targets. NVMe coupling driver interfaces and any unlisted type get no
     * controller id, and unlisted types also log a warning.
     */
    private void augmentInterfaces(ObjectBundle objectBundle) {
        for (IOInterfaceTypeData hostInterface : InterfaceUtilities.getIoInterfaceTypeData(objectBundle,
                ChannelType.hostside)) {
            Object o = null;
            switch (hostInterface.getInterfaceType()) {
                case fc:
                    o = (HostInterfacePort) hostInterface.getFibre();
                    break;
                case iscsi:
                    // the IQN is taken from the iSCSI targets of the storage pool bundle
                    IScsiInterfacePort iscsi = (IScsiInterfacePort) hostInterface.getIscsi();
                    o = iscsi;
                    // Each iSCSI target overwrites the IQN, so the port gets the node name of the
                    // last iSCSI target in the bundle. The target array must be non-null.
                    Target[] targets = objectBundle.getStoragePoolBundle().getTarget();
                    for (Target target : targets) {
                        if (target.getNodeName().getIoInterfaceType() == IOInterfaceType.iscsi) {
                            ScsiNodeName nodeName = target.getNodeName();
                            String iqn = nodeName.getIscsiNodeName();
                            ((IScsiInterfacePort) (o)).setIqn(iqn);
                        }
                    }
                    break;
                case sas:
                    o = (HostInterfacePort) hostInterface.getSas();
                    break;
                case ib:
                    IBInterfacePort ibInterfacePort = (IBInterfacePort) hostInterface.getIb();
                    o = ibInterfacePort;
                    break;
                case ethernet:
                    EthernetInterfacePort ethernetInterfacePort = (EthernetInterfacePort)
                            hostInterface.getEthernet();
                    o = ethernetInterfacePort;
                    break;
                case nvmeCouplingDriver:
                    break;
                default:
                    LOG.warn("Unhandled IO interface type: {}", hostInterface.getInterfaceType());
                    break;
            }

            // InterfaceUtilities resolves the controller from the interface id; all port types
            // share HostInterfacePort for this.
            if (o != null) {
                ((HostInterfacePort) o).setControllerId(
                        InterfaceUtilities.getControllerForInterface(objectBundle,
                                ((HostInterfacePort) o).getInterfaceId()));
            }
        }
    }

    /**
     * Numbers host type entries by position and flags the entry at the array's default index.
     * Example: with three entries and default index 1, the indexes are 0, 1 and 2 and only the
     * second is the default; an out-of-range default marks none.
     */
    private void augmentHostTypeValues(ObjectBundle graph) {
        HostTypeValues[] ret = (HostTypeValues[]) graph.getSa().getHostSpecificVals();
        int defaultIndex = graph.getSa().getDefaultHostTypeIndex();
        for (int i = 0; i < ret.length; i++) {
            ret[i].setIndex(i);
            ret[i].setDefault(i == defaultIndex);
        }
    }

    /**
     * Sets each drive's firmware version and lock key value, and trims four text fields. A drive
     * behind an interposer takes the drive firmware reported by that interposer, or null if it is
     * not found. Otherwise the software version is used, read before the trimming below, so it may
     * keep surrounding spaces.
     */
    private void augmentDrive(ObjectBundle graph) {
        DriveEx[] drives = (DriveEx[]) graph.getDrive();
        Interposer[] interposers = graph.getInterposer();
        LockKeyID[] lockkeyIDs = graph.getLockKeyIDs();

        for (DriveEx d : drives) {
            if (d.isInterposerPresent()) {
                String interposerRef = d.getInterposerRef();
                d.setFirmwareVersion(getDriveFirmwareVersion(interposerRef, interposers));
            } else {
                d.setFirmwareVersion(d.getSoftwareVersion());
            }
            // A lock key ref with no matching entry gives null.
            d.setLockKeyIDValue(getLockKeyID(d.getLockKeyID(), lockkeyIDs));

            // Product id, manufacturer, serial number and software version must be non-null,
            // because trim is called on each.
            String field = d.getProductID().trim();
            d.setProductID(field);
            field = d.getManufacturer().trim();
            d.setManufacturer(field);
            field = d.getSerialNumber().trim();
            d.setSerialNumber(field);
            field = d.getSoftwareVersion().trim();
            d.setSoftwareVersion(field);
        }
    }

    /**
     * Each battery gets the storage array's smart battery data when the feature parameters report
     * smart battery technology. Otherwise it gets null, which clears any decoded value.
     */
    private void augmentBattery(ObjectBundle graph) {
        BatteryEx[] batteries = (BatteryEx[]) graph.getComponentBundle().getBattery();
        for (BatteryEx b : batteries) {
            if (graph.getSa().getFeatureParameters().isSmartBatteryTechnology()) {
                b.setSmartBatteryData(graph.getSa().getSmartBatteryData());
            } else {
                b.setSmartBatteryData(null);
            }
        }
    }

    /**
     * Returns the drive firmware version of the first interposer whose ref matches, read from its
     * FC/SAS interposer data. It returns null when the array is null or nothing matches.
     */
    private String getDriveFirmwareVersion(String interposerRef, Interposer[] interposers) {
        String version = null;
        if (interposers != null) {
            for (Interposer i : interposers) {
                if (i.getInterposerRef().equals(interposerRef)) {
                    InterposerData iData = i.getInterposerTypeData().getFcSasInterposer();
                    version = iData.getDriveFwVersion();
                    break;
                }
            }
        }
        return version;
    }

    /**
     * Returns the lock key id of the first entry whose ref matches the drive's, and null when the
     * array is null or nothing matches. A null drive ref matches nothing.
     */
    private String getLockKeyID(String driveLockKeyIDRef, LockKeyID[] lockKeyIDs) {
        String value = null;
        if (lockKeyIDs != null) {
            for (LockKeyID l : lockKeyIDs) {
                if (l.getLockKeyIDRef().equals(driveLockKeyIDRef)) {
                    value = l.getLockKeyID();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Returns true if the name matches repositories naming convention.
     */
    public static boolean isValidRepositoryName(String name) {
        // A null name throws NullPointerException. Case is ignored by lower-casing first:
        // REPOS_0042 matches, while repos_42 and repos_00420 do not.
        return name.toLowerCase().matches(REPOS_REGEX);
    }

    /**
     * Total raided capacity of a group: its used space plus the raw capacity of every free extent
     * whose volume group ref equals the group's. Example: used space of 12 GiB and one free extent
     * of 8 GiB give 20 GiB.
     */
    private static long calcDPUsableSpace(ObjectBundle graph, VolumeGroup group) {
        long capacity = calcUsedSpace(graph, group);
        String groupRef = group.getVolumeGroupRef();
        for (FreeExtent fe : graph.getFreeExtent()) {
            if (groupRef.equals(fe.getVolumeGroupRef())) {
                capacity += fe.getRawCapacity();
            }
        }
        return capacity;
    }

    /**
     * Computes the space used by the volumes of a volume group, rounding each
     * volume up to the allocation granularity for disk pools.
     *
     * @param graph the object graph
     * @param group the volume group to examine
     * @return computed capacity in bytes
     */
    private static long calcUsedSpace(ObjectBundle graph, VolumeGroup group) {
        // Only disk pools use a granularity, and both the RAID level and the group data type must
        // say disk pool; otherwise the granularity stays 0 and capacities are summed as reported.
        // Example: a 4 GiB granularity turns a 10 GiB volume into 12 GiB, because 10 mod 4 is 2
        // and 4 - 2 is added. An 8 GiB volume is unchanged.
        long ret = 0L;
        Volume volumes[] = graph.getVolume();
        long allocGranularity = 0;

        if (group.getRaidLevel() == RAIDLevel.raidDiskPool
                && group.getVolumeGroupData().getType().equals(VolumeGroupType.diskPool)) {
            allocGranularity = group.getVolumeGroupData().getDiskPoolData().getAllocGranularity();
        }

        for (int i = 0; i < volumes.length; i++) {
            Volume v = volumes[i];
            String vgref = v.getVolumeGroupRef();
            // Volumes without a group ref are skipped.
            if (vgref != null && vgref.equals(group.getVolumeGroupRef())) {
                long volumeCapacity = v.getCapacity();
                if (allocGranularity != 0) {
                    long modCapacity = volumeCapacity % allocGranularity;
                    if (modCapacity != 0) {
                        volumeCapacity += allocGranularity - modCapacity;
                    }
                }
                ret += volumeCapacity;
            }
        }
        return ret;
    }

}
