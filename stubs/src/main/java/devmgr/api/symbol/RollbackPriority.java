// Stand-in for the vendor library's devmgr.api.symbol.RollbackPriority: only the members this project calls.
package devmgr.api.symbol;

public enum RollbackPriority {
    lowest,
    low,
    medium,
    high,
    highest
}
