// Stand-in for the vendor library's devmgr.api.symbol.ScheduleMethod: only the members this project calls.
package devmgr.api.symbol;

public enum ScheduleMethod {
    daily, weekly, monthlyDate, monthlyDay
}
