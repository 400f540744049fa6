// Stand-in for the vendor library's devmgr.api.symbol.ComponentType: only the members this project calls.
package devmgr.api.symbol;

public enum ComponentType {
    drawer,
    tray;

    public final int value = ordinal();
}
