// Stand-in for the vendor library's devmgr.api.symbol.CounterGroupDataLocation: only the members this project calls.
package devmgr.api.symbol;

public enum CounterGroupDataLocation {
    active, unknown
}
