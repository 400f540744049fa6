// Stand-in for the vendor library's devmgr.api.symbol.SnapshotStatus: only the members this project calls.
package devmgr.api.symbol;

public enum SnapshotStatus {
    active
}
