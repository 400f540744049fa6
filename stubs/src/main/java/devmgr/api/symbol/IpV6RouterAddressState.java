// Stand-in for the vendor library's devmgr.api.symbol.IpV6RouterAddressState: only the members this project calls.
package devmgr.api.symbol;

public enum IpV6RouterAddressState {
    __UNDEFINED, unknown
}
