// Stand-in for the vendor library's devmgr.api.symbol.LockdownCause: only the members this project calls.
package devmgr.api.symbol;

public enum LockdownCause {
    cacheRestoreRecovery,
    dacstoreMismatch,
    dacstoreUprev,
    databaseRecovery,
    invalidMemoryConfig,
    missingDrives,
    t10PiLockdown,
    unknown
}
