// Stand-in for the vendor library's devmgr.api.symbol.RecurrenceType: only the members this project calls.
package devmgr.api.symbol;

public enum RecurrenceType {
    endDate,
    unlimited
}
