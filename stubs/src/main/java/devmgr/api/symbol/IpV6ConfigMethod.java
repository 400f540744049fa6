// Stand-in for the vendor library's devmgr.api.symbol.IpV6ConfigMethod: only the members this project calls.
package devmgr.api.symbol;

public enum IpV6ConfigMethod {
    __UNDEFINED, configStateless, configStatic
}
