// Stand-in for the vendor library's devmgr.api.symbol.IpV6AddressType: only the members this project calls.
package devmgr.api.symbol;

public enum IpV6AddressType {
    typeInterface, typeRouter
}
