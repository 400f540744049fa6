// Stand-in for the vendor library's devmgr.api.symbol.InterfaceSpeed: only the members this project calls.
package devmgr.api.symbol;

public enum InterfaceSpeed {
    __UNDEFINED;
    public final int value = ordinal();
}
