// Stand-in for the vendor library's devmgr.api.symbol.SnapshotStatus: only the members this project calls, and the state a disabled snapshot takes.
package devmgr.api.symbol;

public enum SnapshotStatus {
    active,
    disabled
}
