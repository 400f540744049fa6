// Stand-in for the vendor library's devmgr.api.symbol.MirrorProxyStatus: only the members this project calls.
package devmgr.api.symbol;

public enum MirrorProxyStatus {
    __UNDEFINED(-1),
    optimal(0),
    synchronizing(1),
    suspended(2);
    public final int value;

    MirrorProxyStatus(int value) {
        this.value = value;
    }
}
