// Stand-in for the vendor library's devmgr.api.symbol.IbLinkState: only the members this project calls.
package devmgr.api.symbol;

public enum IbLinkState {
    active, defer, down, initialize, linkArm, unknown
}
