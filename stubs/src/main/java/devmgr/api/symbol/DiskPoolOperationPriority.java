// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolOperationPriority: only the members this project calls.
package devmgr.api.symbol;

public enum DiskPoolOperationPriority {
    __UNDEFINED, high, highest, low, lowest, medium, useDefault
}
