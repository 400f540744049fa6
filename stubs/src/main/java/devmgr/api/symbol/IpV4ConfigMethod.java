// Stand-in for the vendor library's devmgr.api.symbol.IpV4ConfigMethod: only the members this project calls.
package devmgr.api.symbol;

public enum IpV4ConfigMethod {
    __UNDEFINED, configDhcp, configStatic
}
