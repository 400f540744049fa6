// Stand-in for the vendor library's devmgr.api.symbol.MirrorProxyRole: only the members this project calls.
package devmgr.api.symbol;

public enum MirrorProxyRole {
    __UNDEFINED,
    invalid,
    primary,
    secondary
}
