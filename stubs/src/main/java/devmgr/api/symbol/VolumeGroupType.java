// Stand-in for the vendor library's devmgr.api.symbol.VolumeGroupType: only the members this project calls.
package devmgr.api.symbol;

public enum VolumeGroupType {
    traditional, diskPool
}
