// Stand-in for the vendor library's devmgr.api.symbol.ScheduleAction: only the members this project calls.
package devmgr.api.symbol;

public enum ScheduleAction {
    __UNDEFINED, createPIT, createCGPIT, recreateSnapshot
}
