// Stand-in for the vendor library's devmgr.api.symbol.LinkStatus: only the members this project calls.
package devmgr.api.symbol;

public enum LinkStatus {
    none,
    up,
    down,
    failed
}
