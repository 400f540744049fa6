// Stand-in for the vendor library's devmgr.api.symbol.DayOfWeek: only the members this project calls.
package devmgr.api.symbol;

public enum DayOfWeek {
    __UNDEFINED, sunday, monday, tuesday, wednesday, thursday, friday, saturday
}
