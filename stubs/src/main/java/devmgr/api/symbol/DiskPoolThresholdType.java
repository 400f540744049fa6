// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolThresholdType: only the members this project calls.
package devmgr.api.symbol;

public enum DiskPoolThresholdType {
    __UNDEFINED, warning, critical
}
