// Stand-in for the vendor library's devmgr.api.symbol.ParentCruType: only the members this project calls.
package devmgr.api.symbol;

public enum ParentCruType {
    supportCru
}
