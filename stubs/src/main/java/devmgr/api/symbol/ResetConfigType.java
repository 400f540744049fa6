// Stand-in for the vendor library's devmgr.api.symbol.ResetConfigType: only the members this project calls.
package devmgr.api.symbol;

public enum ResetConfigType {
    __UNDEFINED
}
