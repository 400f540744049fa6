// Stand-in for the vendor library's devmgr.api.symbol.IpAddressType: only the members this project calls.
package devmgr.api.symbol;

public enum IpAddressType {
    ipv4, ipv6
}
