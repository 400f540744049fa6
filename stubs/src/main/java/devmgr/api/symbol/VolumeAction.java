// Stand-in for the vendor library's devmgr.api.symbol.VolumeAction: only the members this project calls.
package devmgr.api.symbol;

public enum VolumeAction {
    none, initializing, rollback
}
