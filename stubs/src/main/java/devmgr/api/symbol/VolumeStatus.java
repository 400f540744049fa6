// Stand-in for the vendor library's devmgr.api.symbol.VolumeStatus: only the members this project calls.
package devmgr.api.symbol;

public enum VolumeStatus {
    optimal, failed;

    public final int value = ordinal();
}
