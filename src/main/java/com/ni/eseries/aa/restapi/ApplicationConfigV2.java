/*
 * Collects the JAX-RS resource classes served by the V2 REST application. It starts from the set
 * that BaseApplicationConfig returns, adds a fixed common list, and then adds exactly one of two
 * mode groups. The choice between the groups comes from the inherited webserverProperties and a
 * JVM system property, and both are read again on every call. ApplicationConfigV3 calls this
 * method through super and adds to the result, so everything registered here is served under V3 as
 * well.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.restapi.servants.AccessBannerImpl;
import com.ni.eseries.aa.restapi.servants.AccessVolumeImpl;
import com.ni.eseries.aa.restapi.servants.AlertSyslogConfigImpl;
import com.ni.eseries.aa.restapi.servants.AnalysedDiskStatsImpl;
import com.ni.eseries.aa.restapi.servants.AnalysedVolumeStatsImpl;
import com.ni.eseries.aa.restapi.servants.AnalyzedControllerStatsImpl;
import com.ni.eseries.aa.restapi.servants.AnalyzedInterfaceStatsImpl;
import com.ni.eseries.aa.restapi.servants.AnalyzedSystemStatsImpl;
import com.ni.eseries.aa.restapi.servants.ArvmArraysImpl;
import com.ni.eseries.aa.restapi.servants.AsupImpl;
import com.ni.eseries.aa.restapi.servants.AsyncMirrorGroupImpl;
import com.ni.eseries.aa.restapi.servants.AsyncMirrorIncompleteGroupImpl;
import com.ni.eseries.aa.restapi.servants.AsyncMirrorMemberImpl;
import com.ni.eseries.aa.restapi.servants.AutoSupportImpl;
import com.ni.eseries.aa.restapi.servants.CertificateImpl;
import com.ni.eseries.aa.restapi.servants.ClientTokenImpl;
import com.ni.eseries.aa.restapi.servants.ConfigImpl;
import com.ni.eseries.aa.restapi.servants.ConsistencyGroupImpl;
import com.ni.eseries.aa.restapi.servants.ConsistencyGroupMemberImpl;
import com.ni.eseries.aa.restapi.servants.ConsistencyGroupSnapshotImpl;
import com.ni.eseries.aa.restapi.servants.ConsistencyGroupSnapshotViewImpl;
import com.ni.eseries.aa.restapi.servants.ControllerFirmwareFilesImpl;
import com.ni.eseries.aa.restapi.servants.ControllerFirmwareUpgradeImpl;
import com.ni.eseries.aa.restapi.servants.ControllerImpl;
import com.ni.eseries.aa.restapi.servants.ControllerShellImpl;
import com.ni.eseries.aa.restapi.servants.ControllerStatsImpl;
import com.ni.eseries.aa.restapi.servants.CoreDumpInfoImpl;
import com.ni.eseries.aa.restapi.servants.CounterImpl;
import com.ni.eseries.aa.restapi.servants.DataStoreExportImpl;
import com.ni.eseries.aa.restapi.servants.DeviceAlertImpl;
import com.ni.eseries.aa.restapi.servants.DeviceAsupImpl;
import com.ni.eseries.aa.restapi.servants.DftImpl;
import com.ni.eseries.aa.restapi.servants.DiagnosticDataRetrieval;
import com.ni.eseries.aa.restapi.servants.DiscoveryImpl;
import com.ni.eseries.aa.restapi.servants.DiskImpl;
import com.ni.eseries.aa.restapi.servants.DiskStatsImpl;
import com.ni.eseries.aa.restapi.servants.DocImpl;
import com.ni.eseries.aa.restapi.servants.DriveFirmwareCompatibilityImpl;
import com.ni.eseries.aa.restapi.servants.DriveFirmwareFileImpl;
import com.ni.eseries.aa.restapi.servants.DriveFirmwareUpdateImpl;
import com.ni.eseries.aa.restapi.servants.EmbeddedAuditLogImpl;
import com.ni.eseries.aa.restapi.servants.EmbeddedFirmwareImpl;
import com.ni.eseries.aa.restapi.servants.EmbeddedLocalUsersImpl;
import com.ni.eseries.aa.restapi.servants.EmbeddedSettingsImpl;
import com.ni.eseries.aa.restapi.servants.EventImpl;
import com.ni.eseries.aa.restapi.servants.ExternalKeyManagerImpl;
import com.ni.eseries.aa.restapi.servants.FailureImpl;
import com.ni.eseries.aa.restapi.servants.FirmwareCompatibilityImpl;
import com.ni.eseries.aa.restapi.servants.FirmwareHealthCheckImpl;
import com.ni.eseries.aa.restapi.servants.FirmwareUploadImpl;
import com.ni.eseries.aa.restapi.servants.FlashCacheImpl;
import com.ni.eseries.aa.restapi.servants.FolderImpl;
import com.ni.eseries.aa.restapi.servants.GlobalEventImpl;
import com.ni.eseries.aa.restapi.servants.HardwareInventoryImpl;
import com.ni.eseries.aa.restapi.servants.HealthCheckImpl;
import com.ni.eseries.aa.restapi.servants.HostGroupImpl;
import com.ni.eseries.aa.restapi.servants.HostImpl;
import com.ni.eseries.aa.restapi.servants.HostTypeImpl;
import com.ni.eseries.aa.restapi.servants.HostTypeValuesImpl;
import com.ni.eseries.aa.restapi.servants.HotSpareImpl;
import com.ni.eseries.aa.restapi.servants.HxStatsImpl;
import com.ni.eseries.aa.restapi.servants.IdentifierImpl;
import com.ni.eseries.aa.restapi.servants.InBandForwarder;
import com.ni.eseries.aa.restapi.servants.InterfaceStatsImpl;
import com.ni.eseries.aa.restapi.servants.IoInterfaceImpl;
import com.ni.eseries.aa.restapi.servants.IscsiImpl;
import com.ni.eseries.aa.restapi.servants.KeyValueImpl;
import com.ni.eseries.aa.restapi.servants.LdapImpl;
import com.ni.eseries.aa.restapi.servants.LegacySnapshotImpl;
import com.ni.eseries.aa.restapi.servants.LiveStatsImpl;
import com.ni.eseries.aa.restapi.servants.LocalizedLoggerImpl;
import com.ni.eseries.aa.restapi.servants.LockdownStatusImpl;
import com.ni.eseries.aa.restapi.servants.MappableObjectImpl;
import com.ni.eseries.aa.restapi.servants.MelEventImpl;
import com.ni.eseries.aa.restapi.servants.NVMeoFImpl;
import com.ni.eseries.aa.restapi.servants.ObjectGraphImpl;
import com.ni.eseries.aa.restapi.servants.OverrideSettingsImpl;
import com.ni.eseries.aa.restapi.servants.PasswordImpl;
import com.ni.eseries.aa.restapi.servants.PersistentRecordsImpl;
import com.ni.eseries.aa.restapi.servants.PremiumFeatureImpl;
import com.ni.eseries.aa.restapi.servants.PrivateFileImpl;
import com.ni.eseries.aa.restapi.servants.ProxyAuditLogImpl;
import com.ni.eseries.aa.restapi.servants.ProxyLdapImpl;
import com.ni.eseries.aa.restapi.servants.ProxyLocalUsersImpl;
import com.ni.eseries.aa.restapi.servants.ProxySettingsImpl;
import com.ni.eseries.aa.restapi.servants.RemoteVolumeMirrorImpl;
import com.ni.eseries.aa.restapi.servants.RepositorySelectionImpl;
import com.ni.eseries.aa.restapi.servants.RestartImpl;
import com.ni.eseries.aa.restapi.servants.SSLCertConfigImpl;
import com.ni.eseries.aa.restapi.servants.SamlImpl;
import com.ni.eseries.aa.restapi.servants.ScratchFileImpl;
import com.ni.eseries.aa.restapi.servants.SecureVolumeImpl;
import com.ni.eseries.aa.restapi.servants.SettingsImpl;
import com.ni.eseries.aa.restapi.servants.SnapshotGroupImpl;
import com.ni.eseries.aa.restapi.servants.SnapshotImpl;
import com.ni.eseries.aa.restapi.servants.SnapshotScheduleImpl;
import com.ni.eseries.aa.restapi.servants.SnapshotViewImpl;
import com.ni.eseries.aa.restapi.servants.SnmpImpl;
import com.ni.eseries.aa.restapi.servants.SoftwareServiceCatalogImpl;
import com.ni.eseries.aa.restapi.servants.StorageSystemConfigurationImpl;
import com.ni.eseries.aa.restapi.servants.StorageSystemImpl;
import com.ni.eseries.aa.restapi.servants.SupportArtifactsImpl;
import com.ni.eseries.aa.restapi.servants.SupportDataRetrievalImpl;
import com.ni.eseries.aa.restapi.servants.SymbolPortImpl;
import com.ni.eseries.aa.restapi.servants.SymbolTunnel;
import com.ni.eseries.aa.restapi.servants.SyslogImpl;
import com.ni.eseries.aa.restapi.servants.SystemReplicationImpl;
import com.ni.eseries.aa.restapi.servants.TagImpl;
import com.ni.eseries.aa.restapi.servants.ThinVolumeImpl;
import com.ni.eseries.aa.restapi.servants.UnusedHostPortImpl;
import com.ni.eseries.aa.restapi.servants.UpgradeImpl;
import com.ni.eseries.aa.restapi.servants.VolumeCopyControlImpl;
import com.ni.eseries.aa.restapi.servants.VolumeCopyImpl;
import com.ni.eseries.aa.restapi.servants.VolumeGroupImpl;
import com.ni.eseries.aa.restapi.servants.VolumeImpl;
import com.ni.eseries.aa.restapi.servants.VolumeMappingImpl;
import com.ni.eseries.aa.restapi.servants.VolumeStatsImpl;
import com.ni.eseries.aa.restapi.servants.WorkloadImpl;
import com.ni.eseries.aa.restapi.servants.WorkloadTaggingImpl;
import com.ni.eseries.aa.restapi.servantsgen.BatchApi;
import com.ni.eseries.aa.restapi.servantsgen.CfwBatchDownloadApi;
import com.ni.eseries.aa.restapi.servantsgen.ContainersApi;
import com.ni.eseries.aa.restapi.servantsgen.ForwardProxyApi;
import com.ni.eseries.aa.restapi.servantsgen.ServiceLogsApi;

import java.util.Properties;
import java.util.Set;

/**
 * Differs from its base class by reporting ApplicationVersion.V2 and by extending the base
 * resource set. Its only state is what it inherits, such as webserverProperties.
 */
public class ApplicationConfigV2 extends BaseApplicationConfig {

    /**
     * Delegates to the base no-argument constructor and adds no state of its own.
     */
    public ApplicationConfigV2() {
        super();
    }

    /**
     * Passes customProperties to the base constructor unchanged. Any effect they have on the
     * resource choice below comes through the base class.
     */
    public ApplicationConfigV2(Properties customProperties) {
        super(customProperties);
    }

    /**
     * V3 overrides this again, so a V3 application reports V3 even though it serves this
     * resource set too.
     */
    @Override
    public ApplicationVersion getApplicationVersion() {
        return ApplicationVersion.V2;
    }

    /**
     * Builds the set from scratch on each call: super's set first, then the common classes, then
     * one mode group. A subclass that overrides this must call super to keep these resources, as
     * ApplicationConfigV3 does.
     */
    @Override
    public Set<Class<?>> getRestResourceClasses() {
        // Every add below writes into the set that the base call returned, and that same set is
        // handed back. Under the Set contract, adding a class that is already present changes
        // nothing, so a class listed both here and in the base set is registered once.
        Set<Class<?>> resources = super.getRestResourceClasses();

        // Insertion order in this list carries no meaning for a Set. A new common resource can go
        // anywhere between here and the mode check, and it will be served in both modes.
        resources.add(StorageSystemImpl.class);

        resources.add(DocImpl.class);
        resources.add(GlobalEventImpl.class);

        resources.add(HealthCheckImpl.class);
        resources.add(FirmwareHealthCheckImpl.class);
        resources.add(ScratchFileImpl.class);
        resources.add(PrivateFileImpl.class);
        resources.add(DriveFirmwareFileImpl.class);
        resources.add(DriveFirmwareUpdateImpl.class);
        resources.add(DriveFirmwareCompatibilityImpl.class);
        resources.add(SymbolTunnel.class);

        // This block and the adds around it run unconditionally. A class placed here is served
        // whether or not the application runs in embedded mode.
        resources.add(ConfigImpl.class);
        resources.add(CounterImpl.class);
        resources.add(KeyValueImpl.class);
        resources.add(ExternalKeyManagerImpl.class);
        resources.add(UpgradeImpl.class);
        resources.add(VolumeImpl.class);
        resources.add(VolumeGroupImpl.class);
        resources.add(SnapshotImpl.class);
        resources.add(ObjectGraphImpl.class);
        resources.add(VolumeMappingImpl.class);
        resources.add(AccessVolumeImpl.class);
        resources.add(SupportDataRetrievalImpl.class);
        resources.add(SupportArtifactsImpl.class);
        resources.add(FlashCacheImpl.class);
        resources.add(FailureImpl.class);
        resources.add(CoreDumpInfoImpl.class);
        resources.add(RepositorySelectionImpl.class);
        resources.add(VolumeStatsImpl.class);
        resources.add(IscsiImpl.class);
        resources.add(LegacySnapshotImpl.class);
        resources.add(MappableObjectImpl.class);
        resources.add(IdentifierImpl.class);
        resources.add(VolumeCopyControlImpl.class);
        resources.add(UnusedHostPortImpl.class);
        resources.add(VolumeCopyImpl.class);
        resources.add(StorageSystemConfigurationImpl.class);
        resources.add(SnapshotScheduleImpl.class);
        resources.add(SnapshotViewImpl.class);
        resources.add(PasswordImpl.class);
        resources.add(ThinVolumeImpl.class);
        resources.add(HostImpl.class);
        resources.add(HostGroupImpl.class);
        resources.add(HardwareInventoryImpl.class);
        resources.add(SnapshotGroupImpl.class);
        resources.add(EventImpl.class);
        resources.add(MelEventImpl.class);
        resources.add(DeviceAsupImpl.class);
        resources.add(DeviceAlertImpl.class);
        resources.add(AlertSyslogConfigImpl.class);
        resources.add(HostTypeValuesImpl.class);
        resources.add(DiskImpl.class);
        resources.add(PersistentRecordsImpl.class);
        resources.add(ControllerShellImpl.class);
        resources.add(HxStatsImpl.class);
        resources.add(HostTypeImpl.class);
        resources.add(DiskStatsImpl.class);
        resources.add(ConsistencyGroupImpl.class);
        resources.add(AnalysedVolumeStatsImpl.class);
        resources.add(AnalysedDiskStatsImpl.class);
        resources.add(ConsistencyGroupSnapshotViewImpl.class);
        resources.add(ConsistencyGroupMemberImpl.class);
        resources.add(ConsistencyGroupSnapshotImpl.class);
        resources.add(SoftwareServiceCatalogImpl.class);
        resources.add(ControllerImpl.class);
        resources.add(AsyncMirrorMemberImpl.class);
        resources.add(ArvmArraysImpl.class);
        resources.add(RemoteVolumeMirrorImpl.class);
        resources.add(AsyncMirrorGroupImpl.class);
        resources.add(AsyncMirrorIncompleteGroupImpl.class);
        resources.add(SSLCertConfigImpl.class);
        resources.add(PremiumFeatureImpl.class);
        resources.add(SecureVolumeImpl.class);
        resources.add(LockdownStatusImpl.class);
        resources.add(WorkloadImpl.class);
        resources.add(ClientTokenImpl.class);
        resources.add(OverrideSettingsImpl.class);
        resources.add(AnalyzedInterfaceStatsImpl.class);
        resources.add(InterfaceStatsImpl.class);
        resources.add(AnalyzedControllerStatsImpl.class);
        resources.add(AnalyzedSystemStatsImpl.class);
        resources.add(ControllerStatsImpl.class);
        resources.add(NVMeoFImpl.class);
        resources.add(DataStoreExportImpl.class);
        resources.add(CertificateImpl.class);
        resources.add(IoInterfaceImpl.class);
        resources.add(SnmpImpl.class);
        resources.add(SettingsImpl.class);
        resources.add(HotSpareImpl.class);

        // Embedded resources are enabled by the webserver property or by the dev override system property
        Boolean devOverride = Boolean.getBoolean("enable.embeddedcfw");
        // getProperty returns null when the key is missing, and Boolean.parseBoolean(null) is
        // false. A webserverProperties without this key therefore selects the non-embedded group
        // unless the system property override is on.
        String property =  webserverProperties.getProperty("webserver.embedded");
        // The result is true if either source is true. For example, with "webserver.embedded" set
        // to "TRUE" and no system property, true || false gives true and the first group is used.
        // With the property set to "yes" and the override absent, false || false selects the
        // second group.
        boolean embedded =   Boolean.parseBoolean(property) || devOverride;
        // The two branches never both run, so each class listed in one branch is absent in the
        // other mode. Moving a class between branches changes which deployments serve it.
        if (embedded) {
            // Group used in embedded mode. Among the servantsgen classes, it registers only
            // ContainersApi.
            resources.add(DftImpl.class);
            resources.add(DiagnosticDataRetrieval.class);
            resources.add(LocalizedLoggerImpl.class);
            resources.add(WorkloadTaggingImpl.class);
            resources.add(EmbeddedFirmwareImpl.class);
            resources.add(LiveStatsImpl.class);
            resources.add(RestartImpl.class);
            resources.add(EmbeddedLocalUsersImpl.class);
            resources.add(EmbeddedAuditLogImpl.class);
            resources.add(SymbolPortImpl.class);
            resources.add(LdapImpl.class);
            resources.add(AccessBannerImpl.class);
            resources.add(EmbeddedSettingsImpl.class);
            resources.add(SyslogImpl.class);
            resources.add(SamlImpl.class);
            // ContainersApi is the only generated API class added in this mode. The other
            // servantsgen classes appear only in the else branch.
            resources.add(ContainersApi.class);
            resources.add(SystemReplicationImpl.class);
        } else {

            // Group used when neither the webserver property nor the override is true, including
            // when webserverProperties lacks the key.
            resources.add(AsupImpl.class);
            resources.add(AutoSupportImpl.class);
            resources.add(FirmwareUploadImpl.class);
            resources.add(ControllerFirmwareUpgradeImpl.class);
            resources.add(FirmwareCompatibilityImpl.class);
            resources.add(ControllerFirmwareFilesImpl.class);
            resources.add(FolderImpl.class);
            resources.add(DiscoveryImpl.class);
            resources.add(ProxyAuditLogImpl.class);
            resources.add(TagImpl.class);
            resources.add(ProxySettingsImpl.class);
            // The forwarder and its nested RootPathFilter are added as two separate entries.
            // Adding one of them here does not add the other.
            resources.add(InBandForwarder.class);
            // Registered only in this branch, so RootPathFilter is not part of the embedded-mode
            // resource set.
            resources.add(InBandForwarder.RootPathFilter.class);
            resources.add(ProxyLocalUsersImpl.class);
            // From BatchApi down to CfwBatchDownloadApi, the generated servantsgen classes sit
            // only in this branch. The embedded group has ContainersApi instead.
            resources.add(BatchApi.class);
            resources.add(ProxyLdapImpl.class);
            resources.add(ServiceLogsApi.class);
            resources.add(ForwardProxyApi.class);
            resources.add(CfwBatchDownloadApi.class);
        }
        // The result is the base resources, the common list and exactly one mode group. V3 adds
        // its own resources to this set.
        return resources;
    }
}
