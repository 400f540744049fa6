// Stand-in for the vendor library's devmgr.api.symbol.VolumeGroupState: only the members this project calls.
package devmgr.api.symbol;

public enum VolumeGroupState {
    complete, partial, incomplete, forced
}
