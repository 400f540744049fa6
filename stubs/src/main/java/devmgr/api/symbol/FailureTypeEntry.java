// Stand-in for the vendor library's devmgr.api.symbol.FailureTypeEntry: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Holds one recovery failure as a plain serializable bean: a failure type plus many private
 * fields, most of them string references and the rest small detail objects. Each field starts as
 * null and is read or written through its own getter and setter, with no checks, defaults or
 * derived values. In this stub the nested KmsCertificateExpirationDetails and
 * NotOnPreferredPathDetails classes carry no fields at all.
 */
public class FailureTypeEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private RecoveryFailureType recFailureType;
    private String alarmRemoved;
    private String altCtlrBoardIdUnreadable;
    private String batteryCapacityWarn;
    private String batteryConfigMismatch;
    private String batteryExpired;
    private String batteryFail;
    private String batteryPackRemoved;
    private String batteryRemoved;
    private String batteryStatUnknown;
    private String batteryTempWarn;
    private String batteryWarn;
    private String cacheBackupDeviceAtEndOfLife;
    private String chFail;
    private Controller ctlrWithDirtyCacheNotFlushed;
    private DatabaseMetadata databaseMetadata;
    private String degradedDrawerRef;
    private String degradedHostBoard;
    private SasPortDetails degradedSasPort;
    private DirectoryServicesDomain directoryServicesDomain;
    private SasPortDetails discoveryErrorSasPort;
    private String diskPoolDriveFailure;
    private String diskPoolUtilizationCritical;
    private String diskPoolWaitingOnHotSpare;
    private String drawerInvalid;
    private String drawerRemoved;
    private String driveFail;
    private String driveFailImpendingHigh;
    private String driveFailImpendingLow;
    private String driveFailImpendingMed;
    private String driveThresExcdedMismatchCorrected;
    private TrayRefList driveTraysNotGroupedTogether;
    private String driveUncertified;
    private MirrorVolumeDetails dualMirrorPrimary;
    private MirrorVolumeDetails dualMirrorSecondary;
    private String enclosureThermalShutdown;
    private String esmFactoryDefaultsMismatch;
    private String esmFail;
    private String esmRemoved;
    private ExcessiveRebootsDetails excessiveRebootsDetected;
    private String failedDrawerRef;
    private String failedHostBoard;
    private SasPortDetails failedSasPort;
    private String fanFail;
    private String fanRemoved;
    private String fanStatUnknown;
    private String fibreTrunkIncompatibleEsm;
    private InconsistentRoleDetails foreignDriveHasInconsistentRole;
    private String ghostVolume;
    private String hostBoardIdMismatch;
    private String hostBoardStatUnknown;
    private HostRedundancyLossDetails hostRedundancyLossDetails;
    private String hostRef;
    private String iccCruFail;
    private String iccCruRemoved;
    private String iccCruStatUnknown;
    private String incorrectSupportCru;
    private String insufficientCacheBackupDeviceCapacity;
    private String integratedBatteryExpired;
    private ExternalKMSEndpoint kmsConnFailureEndpoint;
    private KmsCertificateExpirationDetails kmsExpiredCertificate;
    private KmsCertificateExpirationDetails kmsExpiringCertificate;
    private ExternalKMSEndpoint kmsKeyReqEndpoint;
    private ExternalKMSEndpoint kmsServerErrorEndpoint;
    private MetadataOfflineDetails metadataOffline;
    private String miniHubFail;
    private String miniHubUnsupported;
    private String minihubRef;
    private MirrorVolumeDetails mirrorUnsynchronized;
    private String misconfiguredHost;
    private SasPortDetails miswiredSasCross;
    private SasPortDetails miswiredSasHost;
    private SasPortDetails miswiredSasLoop;
    private SasPortDetails miswiredSasPort;
    private String nonFruBatteryFail;
    private String nonFruBatteryRemoved;
    private String nonFruBatteryWarn;
    private NotOnPreferredPathDetails nonPreferredPath;
    private NtpFailureDetails ntpQueryFailure;
    private NtpFailureDetails ntpResolutionFailure;
    private String ntpServiceFailureController;
    private String openDrawerRef;
    private String pitGroupFailed;
    private String pitGroupOverWarnThreshold;
    private String pitGroupPendingCreateFailed;
    private String pitGroupRepositoryFull;
    private String pitRollbackPaused;
    private String powerSupplyFail;
    private String powerSupplyInvalid;
    private String powerSupplyRemoved;
    private String powerSupplyStatUnknown;
    private DriveChannelList redundancyFail;
    private String repositoryOverThreshold;
    private LockKeyID securityKeyNeeded;
    private SpeedNegErrorDetails speedNegError;
    private SSDDataLossDetails ssdDataLoss;
    private String supportCruFail;
    private String supportCruNoInput;
    private String supportCruRemoved;
    private String supportCruStatUnknown;
    private String trayIDMismatch;
    private String unsupportedHostBoard;
    private String volDegraded;
    private String volFail;
    private String volHotSpareInUse;

    public RecoveryFailureType getRecFailureType() {
        return recFailureType;
    }

    public void setRecFailureType(RecoveryFailureType recFailureType) {
        this.recFailureType = recFailureType;
    }

    public String getAlarmRemoved() {
        return alarmRemoved;
    }

    public void setAlarmRemoved(String alarmRemoved) {
        this.alarmRemoved = alarmRemoved;
    }

    public String getAltCtlrBoardIdUnreadable() {
        return altCtlrBoardIdUnreadable;
    }

    public void setAltCtlrBoardIdUnreadable(String altCtlrBoardIdUnreadable) {
        this.altCtlrBoardIdUnreadable = altCtlrBoardIdUnreadable;
    }

    public String getBatteryCapacityWarn() {
        return batteryCapacityWarn;
    }

    public void setBatteryCapacityWarn(String batteryCapacityWarn) {
        this.batteryCapacityWarn = batteryCapacityWarn;
    }

    public String getBatteryConfigMismatch() {
        return batteryConfigMismatch;
    }

    public void setBatteryConfigMismatch(String batteryConfigMismatch) {
        this.batteryConfigMismatch = batteryConfigMismatch;
    }

    public String getBatteryExpired() {
        return batteryExpired;
    }

    public void setBatteryExpired(String batteryExpired) {
        this.batteryExpired = batteryExpired;
    }

    public String getBatteryFail() {
        return batteryFail;
    }

    public void setBatteryFail(String batteryFail) {
        this.batteryFail = batteryFail;
    }

    public String getBatteryPackRemoved() {
        return batteryPackRemoved;
    }

    public void setBatteryPackRemoved(String batteryPackRemoved) {
        this.batteryPackRemoved = batteryPackRemoved;
    }

    public String getBatteryRemoved() {
        return batteryRemoved;
    }

    public void setBatteryRemoved(String batteryRemoved) {
        this.batteryRemoved = batteryRemoved;
    }

    public String getBatteryStatUnknown() {
        return batteryStatUnknown;
    }

    public void setBatteryStatUnknown(String batteryStatUnknown) {
        this.batteryStatUnknown = batteryStatUnknown;
    }

    public String getBatteryTempWarn() {
        return batteryTempWarn;
    }

    public void setBatteryTempWarn(String batteryTempWarn) {
        this.batteryTempWarn = batteryTempWarn;
    }

    public String getBatteryWarn() {
        return batteryWarn;
    }

    public void setBatteryWarn(String batteryWarn) {
        this.batteryWarn = batteryWarn;
    }

    public String getCacheBackupDeviceAtEndOfLife() {
        return cacheBackupDeviceAtEndOfLife;
    }

    public void setCacheBackupDeviceAtEndOfLife(String cacheBackupDeviceAtEndOfLife) {
        this.cacheBackupDeviceAtEndOfLife = cacheBackupDeviceAtEndOfLife;
    }

    public String getChFail() {
        return chFail;
    }

    public void setChFail(String chFail) {
        this.chFail = chFail;
    }

    public Controller getCtlrWithDirtyCacheNotFlushed() {
        return ctlrWithDirtyCacheNotFlushed;
    }

    public void setCtlrWithDirtyCacheNotFlushed(Controller ctlrWithDirtyCacheNotFlushed) {
        this.ctlrWithDirtyCacheNotFlushed = ctlrWithDirtyCacheNotFlushed;
    }

    public DatabaseMetadata getDatabaseMetadata() {
        return databaseMetadata;
    }

    public void setDatabaseMetadata(DatabaseMetadata databaseMetadata) {
        this.databaseMetadata = databaseMetadata;
    }

    public String getDegradedDrawerRef() {
        return degradedDrawerRef;
    }

    public void setDegradedDrawerRef(String degradedDrawerRef) {
        this.degradedDrawerRef = degradedDrawerRef;
    }

    public String getDegradedHostBoard() {
        return degradedHostBoard;
    }

    public void setDegradedHostBoard(String degradedHostBoard) {
        this.degradedHostBoard = degradedHostBoard;
    }

    public SasPortDetails getDegradedSasPort() {
        return degradedSasPort;
    }

    public void setDegradedSasPort(SasPortDetails degradedSasPort) {
        this.degradedSasPort = degradedSasPort;
    }

    public DirectoryServicesDomain getDirectoryServicesDomain() {
        return directoryServicesDomain;
    }

    public void setDirectoryServicesDomain(DirectoryServicesDomain directoryServicesDomain) {
        this.directoryServicesDomain = directoryServicesDomain;
    }

    public SasPortDetails getDiscoveryErrorSasPort() {
        return discoveryErrorSasPort;
    }

    public void setDiscoveryErrorSasPort(SasPortDetails discoveryErrorSasPort) {
        this.discoveryErrorSasPort = discoveryErrorSasPort;
    }

    public String getDiskPoolDriveFailure() {
        return diskPoolDriveFailure;
    }

    public void setDiskPoolDriveFailure(String diskPoolDriveFailure) {
        this.diskPoolDriveFailure = diskPoolDriveFailure;
    }

    public String getDiskPoolUtilizationCritical() {
        return diskPoolUtilizationCritical;
    }

    public void setDiskPoolUtilizationCritical(String diskPoolUtilizationCritical) {
        this.diskPoolUtilizationCritical = diskPoolUtilizationCritical;
    }

    public String getDiskPoolWaitingOnHotSpare() {
        return diskPoolWaitingOnHotSpare;
    }

    public void setDiskPoolWaitingOnHotSpare(String diskPoolWaitingOnHotSpare) {
        this.diskPoolWaitingOnHotSpare = diskPoolWaitingOnHotSpare;
    }

    public String getDrawerInvalid() {
        return drawerInvalid;
    }

    public void setDrawerInvalid(String drawerInvalid) {
        this.drawerInvalid = drawerInvalid;
    }

    public String getDrawerRemoved() {
        return drawerRemoved;
    }

    public void setDrawerRemoved(String drawerRemoved) {
        this.drawerRemoved = drawerRemoved;
    }

    public String getDriveFail() {
        return driveFail;
    }

    public void setDriveFail(String driveFail) {
        this.driveFail = driveFail;
    }

    public String getDriveFailImpendingHigh() {
        return driveFailImpendingHigh;
    }

    public void setDriveFailImpendingHigh(String driveFailImpendingHigh) {
        this.driveFailImpendingHigh = driveFailImpendingHigh;
    }

    public String getDriveFailImpendingLow() {
        return driveFailImpendingLow;
    }

    public void setDriveFailImpendingLow(String driveFailImpendingLow) {
        this.driveFailImpendingLow = driveFailImpendingLow;
    }

    public String getDriveFailImpendingMed() {
        return driveFailImpendingMed;
    }

    public void setDriveFailImpendingMed(String driveFailImpendingMed) {
        this.driveFailImpendingMed = driveFailImpendingMed;
    }

    public String getDriveThresExcdedMismatchCorrected() {
        return driveThresExcdedMismatchCorrected;
    }

    public void setDriveThresExcdedMismatchCorrected(String driveThresExcdedMismatchCorrected) {
        this.driveThresExcdedMismatchCorrected = driveThresExcdedMismatchCorrected;
    }

    public TrayRefList getDriveTraysNotGroupedTogether() {
        return driveTraysNotGroupedTogether;
    }

    public void setDriveTraysNotGroupedTogether(TrayRefList driveTraysNotGroupedTogether) {
        this.driveTraysNotGroupedTogether = driveTraysNotGroupedTogether;
    }

    public String getDriveUncertified() {
        return driveUncertified;
    }

    public void setDriveUncertified(String driveUncertified) {
        this.driveUncertified = driveUncertified;
    }

    public MirrorVolumeDetails getDualMirrorPrimary() {
        return dualMirrorPrimary;
    }

    public void setDualMirrorPrimary(MirrorVolumeDetails dualMirrorPrimary) {
        this.dualMirrorPrimary = dualMirrorPrimary;
    }

    public MirrorVolumeDetails getDualMirrorSecondary() {
        return dualMirrorSecondary;
    }

    public void setDualMirrorSecondary(MirrorVolumeDetails dualMirrorSecondary) {
        this.dualMirrorSecondary = dualMirrorSecondary;
    }

    public String getEnclosureThermalShutdown() {
        return enclosureThermalShutdown;
    }

    public void setEnclosureThermalShutdown(String enclosureThermalShutdown) {
        this.enclosureThermalShutdown = enclosureThermalShutdown;
    }

    public String getEsmFactoryDefaultsMismatch() {
        return esmFactoryDefaultsMismatch;
    }

    public void setEsmFactoryDefaultsMismatch(String esmFactoryDefaultsMismatch) {
        this.esmFactoryDefaultsMismatch = esmFactoryDefaultsMismatch;
    }

    public String getEsmFail() {
        return esmFail;
    }

    public void setEsmFail(String esmFail) {
        this.esmFail = esmFail;
    }

    public String getEsmRemoved() {
        return esmRemoved;
    }

    public void setEsmRemoved(String esmRemoved) {
        this.esmRemoved = esmRemoved;
    }

    public ExcessiveRebootsDetails getExcessiveRebootsDetected() {
        return excessiveRebootsDetected;
    }

    public void setExcessiveRebootsDetected(ExcessiveRebootsDetails excessiveRebootsDetected) {
        this.excessiveRebootsDetected = excessiveRebootsDetected;
    }

    public String getFailedDrawerRef() {
        return failedDrawerRef;
    }

    public void setFailedDrawerRef(String failedDrawerRef) {
        this.failedDrawerRef = failedDrawerRef;
    }

    public String getFailedHostBoard() {
        return failedHostBoard;
    }

    public void setFailedHostBoard(String failedHostBoard) {
        this.failedHostBoard = failedHostBoard;
    }

    public SasPortDetails getFailedSasPort() {
        return failedSasPort;
    }

    public void setFailedSasPort(SasPortDetails failedSasPort) {
        this.failedSasPort = failedSasPort;
    }

    public String getFanFail() {
        return fanFail;
    }

    public void setFanFail(String fanFail) {
        this.fanFail = fanFail;
    }

    public String getFanRemoved() {
        return fanRemoved;
    }

    public void setFanRemoved(String fanRemoved) {
        this.fanRemoved = fanRemoved;
    }

    public String getFanStatUnknown() {
        return fanStatUnknown;
    }

    public void setFanStatUnknown(String fanStatUnknown) {
        this.fanStatUnknown = fanStatUnknown;
    }

    public String getFibreTrunkIncompatibleEsm() {
        return fibreTrunkIncompatibleEsm;
    }

    public void setFibreTrunkIncompatibleEsm(String fibreTrunkIncompatibleEsm) {
        this.fibreTrunkIncompatibleEsm = fibreTrunkIncompatibleEsm;
    }

    public InconsistentRoleDetails getForeignDriveHasInconsistentRole() {
        return foreignDriveHasInconsistentRole;
    }

    public void setForeignDriveHasInconsistentRole(InconsistentRoleDetails foreignDriveHasInconsistentRole) {
        this.foreignDriveHasInconsistentRole = foreignDriveHasInconsistentRole;
    }

    public String getGhostVolume() {
        return ghostVolume;
    }

    public void setGhostVolume(String ghostVolume) {
        this.ghostVolume = ghostVolume;
    }

    public String getHostBoardIdMismatch() {
        return hostBoardIdMismatch;
    }

    public void setHostBoardIdMismatch(String hostBoardIdMismatch) {
        this.hostBoardIdMismatch = hostBoardIdMismatch;
    }

    public String getHostBoardStatUnknown() {
        return hostBoardStatUnknown;
    }

    public void setHostBoardStatUnknown(String hostBoardStatUnknown) {
        this.hostBoardStatUnknown = hostBoardStatUnknown;
    }

    public HostRedundancyLossDetails getHostRedundancyLossDetails() {
        return hostRedundancyLossDetails;
    }

    public void setHostRedundancyLossDetails(HostRedundancyLossDetails hostRedundancyLossDetails) {
        this.hostRedundancyLossDetails = hostRedundancyLossDetails;
    }

    public String getHostRef() {
        return hostRef;
    }

    public void setHostRef(String hostRef) {
        this.hostRef = hostRef;
    }

    public String getIccCruFail() {
        return iccCruFail;
    }

    public void setIccCruFail(String iccCruFail) {
        this.iccCruFail = iccCruFail;
    }

    public String getIccCruRemoved() {
        return iccCruRemoved;
    }

    public void setIccCruRemoved(String iccCruRemoved) {
        this.iccCruRemoved = iccCruRemoved;
    }

    public String getIccCruStatUnknown() {
        return iccCruStatUnknown;
    }

    public void setIccCruStatUnknown(String iccCruStatUnknown) {
        this.iccCruStatUnknown = iccCruStatUnknown;
    }

    public String getIncorrectSupportCru() {
        return incorrectSupportCru;
    }

    public void setIncorrectSupportCru(String incorrectSupportCru) {
        this.incorrectSupportCru = incorrectSupportCru;
    }

    public String getInsufficientCacheBackupDeviceCapacity() {
        return insufficientCacheBackupDeviceCapacity;
    }

    public void setInsufficientCacheBackupDeviceCapacity(String insufficientCacheBackupDeviceCapacity) {
        this.insufficientCacheBackupDeviceCapacity = insufficientCacheBackupDeviceCapacity;
    }

    public String getIntegratedBatteryExpired() {
        return integratedBatteryExpired;
    }

    public void setIntegratedBatteryExpired(String integratedBatteryExpired) {
        this.integratedBatteryExpired = integratedBatteryExpired;
    }

    public ExternalKMSEndpoint getKmsConnFailureEndpoint() {
        return kmsConnFailureEndpoint;
    }

    public void setKmsConnFailureEndpoint(ExternalKMSEndpoint kmsConnFailureEndpoint) {
        this.kmsConnFailureEndpoint = kmsConnFailureEndpoint;
    }

    public KmsCertificateExpirationDetails getKmsExpiredCertificate() {
        return kmsExpiredCertificate;
    }

    public void setKmsExpiredCertificate(KmsCertificateExpirationDetails kmsExpiredCertificate) {
        this.kmsExpiredCertificate = kmsExpiredCertificate;
    }

    public KmsCertificateExpirationDetails getKmsExpiringCertificate() {
        return kmsExpiringCertificate;
    }

    public void setKmsExpiringCertificate(KmsCertificateExpirationDetails kmsExpiringCertificate) {
        this.kmsExpiringCertificate = kmsExpiringCertificate;
    }

    public ExternalKMSEndpoint getKmsKeyReqEndpoint() {
        return kmsKeyReqEndpoint;
    }

    public void setKmsKeyReqEndpoint(ExternalKMSEndpoint kmsKeyReqEndpoint) {
        this.kmsKeyReqEndpoint = kmsKeyReqEndpoint;
    }

    public ExternalKMSEndpoint getKmsServerErrorEndpoint() {
        return kmsServerErrorEndpoint;
    }

    public void setKmsServerErrorEndpoint(ExternalKMSEndpoint kmsServerErrorEndpoint) {
        this.kmsServerErrorEndpoint = kmsServerErrorEndpoint;
    }

    public MetadataOfflineDetails getMetadataOffline() {
        return metadataOffline;
    }

    public void setMetadataOffline(MetadataOfflineDetails metadataOffline) {
        this.metadataOffline = metadataOffline;
    }

    public String getMiniHubFail() {
        return miniHubFail;
    }

    public void setMiniHubFail(String miniHubFail) {
        this.miniHubFail = miniHubFail;
    }

    public String getMiniHubUnsupported() {
        return miniHubUnsupported;
    }

    public void setMiniHubUnsupported(String miniHubUnsupported) {
        this.miniHubUnsupported = miniHubUnsupported;
    }

    public String getMinihubRef() {
        return minihubRef;
    }

    public void setMinihubRef(String minihubRef) {
        this.minihubRef = minihubRef;
    }

    public MirrorVolumeDetails getMirrorUnsynchronized() {
        return mirrorUnsynchronized;
    }

    public void setMirrorUnsynchronized(MirrorVolumeDetails mirrorUnsynchronized) {
        this.mirrorUnsynchronized = mirrorUnsynchronized;
    }

    public String getMisconfiguredHost() {
        return misconfiguredHost;
    }

    public void setMisconfiguredHost(String misconfiguredHost) {
        this.misconfiguredHost = misconfiguredHost;
    }

    public SasPortDetails getMiswiredSasCross() {
        return miswiredSasCross;
    }

    public void setMiswiredSasCross(SasPortDetails miswiredSasCross) {
        this.miswiredSasCross = miswiredSasCross;
    }

    public SasPortDetails getMiswiredSasHost() {
        return miswiredSasHost;
    }

    public void setMiswiredSasHost(SasPortDetails miswiredSasHost) {
        this.miswiredSasHost = miswiredSasHost;
    }

    public SasPortDetails getMiswiredSasLoop() {
        return miswiredSasLoop;
    }

    public void setMiswiredSasLoop(SasPortDetails miswiredSasLoop) {
        this.miswiredSasLoop = miswiredSasLoop;
    }

    public SasPortDetails getMiswiredSasPort() {
        return miswiredSasPort;
    }

    public void setMiswiredSasPort(SasPortDetails miswiredSasPort) {
        this.miswiredSasPort = miswiredSasPort;
    }

    public String getNonFruBatteryFail() {
        return nonFruBatteryFail;
    }

    public void setNonFruBatteryFail(String nonFruBatteryFail) {
        this.nonFruBatteryFail = nonFruBatteryFail;
    }

    public String getNonFruBatteryRemoved() {
        return nonFruBatteryRemoved;
    }

    public void setNonFruBatteryRemoved(String nonFruBatteryRemoved) {
        this.nonFruBatteryRemoved = nonFruBatteryRemoved;
    }

    public String getNonFruBatteryWarn() {
        return nonFruBatteryWarn;
    }

    public void setNonFruBatteryWarn(String nonFruBatteryWarn) {
        this.nonFruBatteryWarn = nonFruBatteryWarn;
    }

    public NotOnPreferredPathDetails getNonPreferredPath() {
        return nonPreferredPath;
    }

    public void setNonPreferredPath(NotOnPreferredPathDetails nonPreferredPath) {
        this.nonPreferredPath = nonPreferredPath;
    }

    public NtpFailureDetails getNtpQueryFailure() {
        return ntpQueryFailure;
    }

    public void setNtpQueryFailure(NtpFailureDetails ntpQueryFailure) {
        this.ntpQueryFailure = ntpQueryFailure;
    }

    public NtpFailureDetails getNtpResolutionFailure() {
        return ntpResolutionFailure;
    }

    public void setNtpResolutionFailure(NtpFailureDetails ntpResolutionFailure) {
        this.ntpResolutionFailure = ntpResolutionFailure;
    }

    public String getNtpServiceFailureController() {
        return ntpServiceFailureController;
    }

    public void setNtpServiceFailureController(String ntpServiceFailureController) {
        this.ntpServiceFailureController = ntpServiceFailureController;
    }

    public String getOpenDrawerRef() {
        return openDrawerRef;
    }

    public void setOpenDrawerRef(String openDrawerRef) {
        this.openDrawerRef = openDrawerRef;
    }

    public String getPitGroupFailed() {
        return pitGroupFailed;
    }

    public void setPitGroupFailed(String pitGroupFailed) {
        this.pitGroupFailed = pitGroupFailed;
    }

    public String getPitGroupOverWarnThreshold() {
        return pitGroupOverWarnThreshold;
    }

    public void setPitGroupOverWarnThreshold(String pitGroupOverWarnThreshold) {
        this.pitGroupOverWarnThreshold = pitGroupOverWarnThreshold;
    }

    public String getPitGroupPendingCreateFailed() {
        return pitGroupPendingCreateFailed;
    }

    public void setPitGroupPendingCreateFailed(String pitGroupPendingCreateFailed) {
        this.pitGroupPendingCreateFailed = pitGroupPendingCreateFailed;
    }

    public String getPitGroupRepositoryFull() {
        return pitGroupRepositoryFull;
    }

    public void setPitGroupRepositoryFull(String pitGroupRepositoryFull) {
        this.pitGroupRepositoryFull = pitGroupRepositoryFull;
    }

    public String getPitRollbackPaused() {
        return pitRollbackPaused;
    }

    public void setPitRollbackPaused(String pitRollbackPaused) {
        this.pitRollbackPaused = pitRollbackPaused;
    }

    public String getPowerSupplyFail() {
        return powerSupplyFail;
    }

    public void setPowerSupplyFail(String powerSupplyFail) {
        this.powerSupplyFail = powerSupplyFail;
    }

    public String getPowerSupplyInvalid() {
        return powerSupplyInvalid;
    }

    public void setPowerSupplyInvalid(String powerSupplyInvalid) {
        this.powerSupplyInvalid = powerSupplyInvalid;
    }

    public String getPowerSupplyRemoved() {
        return powerSupplyRemoved;
    }

    public void setPowerSupplyRemoved(String powerSupplyRemoved) {
        this.powerSupplyRemoved = powerSupplyRemoved;
    }

    public String getPowerSupplyStatUnknown() {
        return powerSupplyStatUnknown;
    }

    public void setPowerSupplyStatUnknown(String powerSupplyStatUnknown) {
        this.powerSupplyStatUnknown = powerSupplyStatUnknown;
    }

    public DriveChannelList getRedundancyFail() {
        return redundancyFail;
    }

    public void setRedundancyFail(DriveChannelList redundancyFail) {
        this.redundancyFail = redundancyFail;
    }

    public String getRepositoryOverThreshold() {
        return repositoryOverThreshold;
    }

    public void setRepositoryOverThreshold(String repositoryOverThreshold) {
        this.repositoryOverThreshold = repositoryOverThreshold;
    }

    public LockKeyID getSecurityKeyNeeded() {
        return securityKeyNeeded;
    }

    public void setSecurityKeyNeeded(LockKeyID securityKeyNeeded) {
        this.securityKeyNeeded = securityKeyNeeded;
    }

    public SpeedNegErrorDetails getSpeedNegError() {
        return speedNegError;
    }

    public void setSpeedNegError(SpeedNegErrorDetails speedNegError) {
        this.speedNegError = speedNegError;
    }

    public SSDDataLossDetails getSsdDataLoss() {
        return ssdDataLoss;
    }

    public void setSsdDataLoss(SSDDataLossDetails ssdDataLoss) {
        this.ssdDataLoss = ssdDataLoss;
    }

    public String getSupportCruFail() {
        return supportCruFail;
    }

    public void setSupportCruFail(String supportCruFail) {
        this.supportCruFail = supportCruFail;
    }

    public String getSupportCruNoInput() {
        return supportCruNoInput;
    }

    public void setSupportCruNoInput(String supportCruNoInput) {
        this.supportCruNoInput = supportCruNoInput;
    }

    public String getSupportCruRemoved() {
        return supportCruRemoved;
    }

    public void setSupportCruRemoved(String supportCruRemoved) {
        this.supportCruRemoved = supportCruRemoved;
    }

    public String getSupportCruStatUnknown() {
        return supportCruStatUnknown;
    }

    public void setSupportCruStatUnknown(String supportCruStatUnknown) {
        this.supportCruStatUnknown = supportCruStatUnknown;
    }

    public String getTrayIDMismatch() {
        return trayIDMismatch;
    }

    public void setTrayIDMismatch(String trayIDMismatch) {
        this.trayIDMismatch = trayIDMismatch;
    }

    public String getUnsupportedHostBoard() {
        return unsupportedHostBoard;
    }

    public void setUnsupportedHostBoard(String unsupportedHostBoard) {
        this.unsupportedHostBoard = unsupportedHostBoard;
    }

    public String getVolDegraded() {
        return volDegraded;
    }

    public void setVolDegraded(String volDegraded) {
        this.volDegraded = volDegraded;
    }

    public String getVolFail() {
        return volFail;
    }

    public void setVolFail(String volFail) {
        this.volFail = volFail;
    }

    public String getVolHotSpareInUse() {
        return volHotSpareInUse;
    }

    public void setVolHotSpareInUse(String volHotSpareInUse) {
        this.volHotSpareInUse = volHotSpareInUse;
    }

    public static class KmsCertificateExpirationDetails implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    public static class NotOnPreferredPathDetails implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    public static class SasPortDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        private String channelPortRef;

        public String getChannelPortRef() {
            return channelPortRef;
        }

        public void setChannelPortRef(String channelPortRef) {
            this.channelPortRef = channelPortRef;
        }
    }

    public static class MirrorVolumeDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        private String mirrorVolume;

        public String getMirrorVolume() {
            return mirrorVolume;
        }

        public void setMirrorVolume(String mirrorVolume) {
            this.mirrorVolume = mirrorVolume;
        }
    }

    public static class ExcessiveRebootsDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        private String controllerRef;

        public String getControllerRef() {
            return controllerRef;
        }

        public void setControllerRef(String controllerRef) {
            this.controllerRef = controllerRef;
        }
    }

    public static class InconsistentRoleDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        private String drive;
        private String volumeGroup;

        public String getDrive() {
            return drive;
        }

        public void setDrive(String drive) {
            this.drive = drive;
        }

        public String getVolumeGroup() {
            return volumeGroup;
        }

        public void setVolumeGroup(String volumeGroup) {
            this.volumeGroup = volumeGroup;
        }
    }

    public static class HostRedundancyLossDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        private String hostRef;
        private String controllerRef;

        public String getHostRef() {
            return hostRef;
        }

        public void setHostRef(String hostRef) {
            this.hostRef = hostRef;
        }

        public String getControllerRef() {
            return controllerRef;
        }

        public void setControllerRef(String controllerRef) {
            this.controllerRef = controllerRef;
        }
    }

    public static class MetadataOfflineDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        private String metadataVolume;

        public String getMetadataVolume() {
            return metadataVolume;
        }

        public void setMetadataVolume(String metadataVolume) {
            this.metadataVolume = metadataVolume;
        }
    }

    public static class NtpFailureDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        private String ntpErrorController;

        public String getNtpErrorController() {
            return ntpErrorController;
        }

        public void setNtpErrorController(String ntpErrorController) {
            this.ntpErrorController = ntpErrorController;
        }
    }

    public static class SpeedNegErrorDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        private String parentRef;
        private int channel;

        public String getParentRef() {
            return parentRef;
        }

        public void setParentRef(String parentRef) {
            this.parentRef = parentRef;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }
    }
}
