// Stand-in for the vendor library's devmgr.api.symbol.ControllerStatus: only the members this project calls.
package devmgr.api.symbol;

public enum ControllerStatus {
    degraded, failed, optimal, removed, serviceMode
}
