// Stand-in for the vendor library's devmgr.api.symbol.SecurityType: only the members this project calls.
package devmgr.api.symbol;

public enum SecurityType {
    __UNDEFINED, none, capable, enabled
}
