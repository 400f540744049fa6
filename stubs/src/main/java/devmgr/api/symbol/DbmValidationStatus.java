// Stand-in for the vendor library's devmgr.api.symbol.DbmValidationStatus: only the members this project calls.
package devmgr.api.symbol;

public enum DbmValidationStatus {
    __UNDEFINED, noDrives, ok
}
