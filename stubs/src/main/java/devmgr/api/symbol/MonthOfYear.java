// Stand-in for the vendor library's devmgr.api.symbol.MonthOfYear: only the members this project calls.
package devmgr.api.symbol;

public enum MonthOfYear {
    __UNDEFINED, january, february, march, april, may, june, july, august, september, october, november, december
}
