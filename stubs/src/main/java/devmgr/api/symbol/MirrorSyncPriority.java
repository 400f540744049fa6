// Stand-in for the vendor library's devmgr.api.symbol.MirrorSyncPriority: only the members this project calls.
package devmgr.api.symbol;

public enum MirrorSyncPriority {
    __UNDEFINED(-1),
    priority0(0),
    priority1(1),
    priority2(2),
    priority3(3),
    priority4(4),
    unknown(5);

    public final int value;

    MirrorSyncPriority(int value) {
        this.value = value;
    }
}
