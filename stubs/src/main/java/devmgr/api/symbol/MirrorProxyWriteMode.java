// Stand-in for the vendor library's devmgr.api.symbol.MirrorProxyWriteMode: only the members this project calls.
package devmgr.api.symbol;

public enum MirrorProxyWriteMode {
    __UNDEFINED(-1),
    synchronousMode(0),
    asynchronousMode(1),
    consistentAsyncMode(2);

    public final int value;

    MirrorProxyWriteMode(int value) {
        this.value = value;
    }
}
