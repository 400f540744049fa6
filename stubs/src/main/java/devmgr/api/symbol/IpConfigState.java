// Stand-in for the vendor library's devmgr.api.symbol.IpConfigState: only the members this project calls.
package devmgr.api.symbol;

public enum IpConfigState {
    acquiring
}
