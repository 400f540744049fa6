// Stand-in for the vendor library's devmgr.api.symbol.PITViewType: only the members this project calls.
package devmgr.api.symbol;

public enum PITViewType {
    standalone,
    member
}
