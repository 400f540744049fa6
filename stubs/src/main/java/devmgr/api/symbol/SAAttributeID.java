// Stand-in for the vendor library's devmgr.api.symbol.SAAttributeID: only the members this project calls.
package devmgr.api.symbol;

public enum SAAttributeID {
    controllerLockedDown, controllerLockdownCause, t10PiAnalysisLockdown, databaseRecoveryMode, veosArray, symbolAuthHmac256Support;

    public final int value = ordinal();
}
