// Stand-in for the vendor library's devmgr.api.symbol.DayOfMonth: only the members this project calls.
package devmgr.api.symbol;

public enum DayOfMonth {
    __UNDEFINED
}
