// Stand-in for the vendor library's devmgr.api.symbol.PITViewStatus: only the members this project calls.
package devmgr.api.symbol;

public enum PITViewStatus {
    active,
    full,
    stopped
}
