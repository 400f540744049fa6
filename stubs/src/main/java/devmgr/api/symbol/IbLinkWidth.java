// Stand-in for the vendor library's devmgr.api.symbol.IbLinkWidth: only the members this project calls.
package devmgr.api.symbol;

public enum IbLinkWidth {
    __UNDEFINED
}
