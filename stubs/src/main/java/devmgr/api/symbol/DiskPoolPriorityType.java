// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolPriorityType: only the members this project calls.
package devmgr.api.symbol;

public enum DiskPoolPriorityType {
    __UNDEFINED, background, degradedReconstruct, criticalReconstruct
}
