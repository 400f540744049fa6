// Stand-in for the vendor library's devmgr.api.symbol.RecoveryFailureType: only the members this project calls.
package devmgr.api.symbol;

public enum RecoveryFailureType {
    piErrorLockdown,
    piErrorServiceMode,
    batteryFail,
    chFail,
    directoryServicesConfigError,
    diskPoolDriveFailure,
    diskPoolUtilizationCritical,
    driveFail,
    driveTraysNotGroupedTogether,
    esmFail,
    excessiveRebootsDetected
}
