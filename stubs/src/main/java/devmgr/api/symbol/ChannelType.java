// Stand-in for the vendor library's devmgr.api.symbol.ChannelType: only the members this project calls.
package devmgr.api.symbol;

public enum ChannelType {
    driveside, hostside
}
