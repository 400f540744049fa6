// Stand-in for the vendor library's devmgr.api.symbol.Capability: only the members this project calls.
package devmgr.api.symbol;

public enum Capability {
    __UNDEFINED, stagedDownload;

    public final int value = ordinal();
}
