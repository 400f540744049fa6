// Stand-in for the vendor library's devmgr.api.symbol.StorageArray: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.AccessVolumeEx;
import devmgr.api.model.HostTypeValues;
import java.io.Serializable;

public class StorageArray implements Serializable {
    private SAData saData;
    private SAIdentifier safeId;
    private SACache cache;
    private AccessVolumeEx accessVolume;
    private Capability[] capabilities;
    private ChannelPort[] channelPortLocations;
    private CompatibleFirmware[] compatibility;
    private int defaultHostPortTypeIndex;
    private int defaultHostTypeIndex;
    private int definedPartitionCount;
    private DPLCoreDumpData dplCoreDumpData;
    private SAExternalKMSInformation embeddedExternalKMSInformation;
    private FibreChannelRemoteMirroringState fcRVMState;
    private FeatureBundle featureBundle;
    private FeatureParams featureParameters;
    private FeatureState[] featureState;
    private String[] hostPortType;
    private HostTypeValues[] hostSpecificVals;
    private String[] hostType;
    private IscsiEntityData iscsiEntityData;
    private int mediaScanPeriod;
    private PremiumFeature[] premiumFeatures;
    private String remoteAccessID;
    private SecuritySettings securitySettings;
    private SmartBatteryData smartBatteryData;
    private StagedFirmware stagedFirmware;
    private TrayPositionList trayPositionList;
    private boolean asupEnabled;
    private boolean autoLoadBalancingEnabled;
    private boolean driveChannelPortDisabled;
    private boolean hostConnectivityReportingEnabled;
    private boolean isLun0RestrictedForDefaultPartition;
    private boolean remoteMirroringActive;
    private boolean securityExternalKmsEnable;
    private boolean securityLockKey;

    public SAData getSaData() {
        return saData;
    }

    public void setSaData(SAData saData) {
        this.saData = saData;
    }

    public SAIdentifier getSafeId() {
        return safeId;
    }

    public void setSafeId(SAIdentifier safeId) {
        this.safeId = safeId;
    }

    public SACache getCache() {
        return cache;
    }

    public void setCache(SACache cache) {
        this.cache = cache;
    }

    public AccessVolumeEx getAccessVolume() {
        return accessVolume;
    }

    public void setAccessVolume(AccessVolumeEx accessVolume) {
        this.accessVolume = accessVolume;
    }

    public Capability[] getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(Capability[] capabilities) {
        this.capabilities = capabilities;
    }

    public ChannelPort[] getChannelPortLocations() {
        return channelPortLocations;
    }

    public void setChannelPortLocations(ChannelPort[] channelPortLocations) {
        this.channelPortLocations = channelPortLocations;
    }

    public CompatibleFirmware[] getCompatibility() {
        return compatibility;
    }

    public void setCompatibility(CompatibleFirmware[] compatibility) {
        this.compatibility = compatibility;
    }

    public int getDefaultHostPortTypeIndex() {
        return defaultHostPortTypeIndex;
    }

    public void setDefaultHostPortTypeIndex(int defaultHostPortTypeIndex) {
        this.defaultHostPortTypeIndex = defaultHostPortTypeIndex;
    }

    public int getDefaultHostTypeIndex() {
        return defaultHostTypeIndex;
    }

    public void setDefaultHostTypeIndex(int defaultHostTypeIndex) {
        this.defaultHostTypeIndex = defaultHostTypeIndex;
    }

    public int getDefinedPartitionCount() {
        return definedPartitionCount;
    }

    public void setDefinedPartitionCount(int definedPartitionCount) {
        this.definedPartitionCount = definedPartitionCount;
    }

    public DPLCoreDumpData getDplCoreDumpData() {
        return dplCoreDumpData;
    }

    public void setDplCoreDumpData(DPLCoreDumpData dplCoreDumpData) {
        this.dplCoreDumpData = dplCoreDumpData;
    }

    public SAExternalKMSInformation getEmbeddedExternalKMSInformation() {
        return embeddedExternalKMSInformation;
    }

    public void setEmbeddedExternalKMSInformation(SAExternalKMSInformation embeddedExternalKMSInformation) {
        this.embeddedExternalKMSInformation = embeddedExternalKMSInformation;
    }

    public FibreChannelRemoteMirroringState getFcRVMState() {
        return fcRVMState;
    }

    public void setFcRVMState(FibreChannelRemoteMirroringState fcRVMState) {
        this.fcRVMState = fcRVMState;
    }

    public FeatureBundle getFeatureBundle() {
        return featureBundle;
    }

    public void setFeatureBundle(FeatureBundle featureBundle) {
        this.featureBundle = featureBundle;
    }

    public FeatureParams getFeatureParameters() {
        return featureParameters;
    }

    public void setFeatureParameters(FeatureParams featureParameters) {
        this.featureParameters = featureParameters;
    }

    public FeatureState[] getFeatureState() {
        return featureState;
    }

    public void setFeatureState(FeatureState[] featureState) {
        this.featureState = featureState;
    }

    public String[] getHostPortType() {
        return hostPortType;
    }

    public void setHostPortType(String[] hostPortType) {
        this.hostPortType = hostPortType;
    }

    public HostTypeValues[] getHostSpecificVals() {
        return hostSpecificVals;
    }

    public void setHostSpecificVals(HostTypeValues[] hostSpecificVals) {
        this.hostSpecificVals = hostSpecificVals;
    }

    public String[] getHostType() {
        return hostType;
    }

    public void setHostType(String[] hostType) {
        this.hostType = hostType;
    }

    public IscsiEntityData getIscsiEntityData() {
        return iscsiEntityData;
    }

    public void setIscsiEntityData(IscsiEntityData iscsiEntityData) {
        this.iscsiEntityData = iscsiEntityData;
    }

    public int getMediaScanPeriod() {
        return mediaScanPeriod;
    }

    public void setMediaScanPeriod(int mediaScanPeriod) {
        this.mediaScanPeriod = mediaScanPeriod;
    }

    public PremiumFeature[] getPremiumFeatures() {
        return premiumFeatures;
    }

    public void setPremiumFeatures(PremiumFeature[] premiumFeatures) {
        this.premiumFeatures = premiumFeatures;
    }

    public String getRemoteAccessID() {
        return remoteAccessID;
    }

    public void setRemoteAccessID(String remoteAccessID) {
        this.remoteAccessID = remoteAccessID;
    }

    public SecuritySettings getSecuritySettings() {
        return securitySettings;
    }

    public void setSecuritySettings(SecuritySettings securitySettings) {
        this.securitySettings = securitySettings;
    }

    public SmartBatteryData getSmartBatteryData() {
        return smartBatteryData;
    }

    public void setSmartBatteryData(SmartBatteryData smartBatteryData) {
        this.smartBatteryData = smartBatteryData;
    }

    public StagedFirmware getStagedFirmware() {
        return stagedFirmware;
    }

    public void setStagedFirmware(StagedFirmware stagedFirmware) {
        this.stagedFirmware = stagedFirmware;
    }

    public TrayPositionList getTrayPositionList() {
        return trayPositionList;
    }

    public void setTrayPositionList(TrayPositionList trayPositionList) {
        this.trayPositionList = trayPositionList;
    }

    public boolean isAsupEnabled() {
        return asupEnabled;
    }

    public void setAsupEnabled(boolean asupEnabled) {
        this.asupEnabled = asupEnabled;
    }

    public boolean isAutoLoadBalancingEnabled() {
        return autoLoadBalancingEnabled;
    }

    public void setAutoLoadBalancingEnabled(boolean autoLoadBalancingEnabled) {
        this.autoLoadBalancingEnabled = autoLoadBalancingEnabled;
    }

    public boolean isDriveChannelPortDisabled() {
        return driveChannelPortDisabled;
    }

    public void setDriveChannelPortDisabled(boolean driveChannelPortDisabled) {
        this.driveChannelPortDisabled = driveChannelPortDisabled;
    }

    public boolean isHostConnectivityReportingEnabled() {
        return hostConnectivityReportingEnabled;
    }

    public void setHostConnectivityReportingEnabled(boolean hostConnectivityReportingEnabled) {
        this.hostConnectivityReportingEnabled = hostConnectivityReportingEnabled;
    }

    public boolean isIsLun0RestrictedForDefaultPartition() {
        return isLun0RestrictedForDefaultPartition;
    }

    public void setIsLun0RestrictedForDefaultPartition(boolean isLun0RestrictedForDefaultPartition) {
        this.isLun0RestrictedForDefaultPartition = isLun0RestrictedForDefaultPartition;
    }

    public boolean isRemoteMirroringActive() {
        return remoteMirroringActive;
    }

    public void setRemoteMirroringActive(boolean remoteMirroringActive) {
        this.remoteMirroringActive = remoteMirroringActive;
    }

    public boolean isSecurityExternalKmsEnable() {
        return securityExternalKmsEnable;
    }

    public void setSecurityExternalKmsEnable(boolean securityExternalKmsEnable) {
        this.securityExternalKmsEnable = securityExternalKmsEnable;
    }

    public boolean isSecurityLockKey() {
        return securityLockKey;
    }

    public void setSecurityLockKey(boolean securityLockKey) {
        this.securityLockKey = securityLockKey;
    }
}
