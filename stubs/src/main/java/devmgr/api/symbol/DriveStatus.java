// Stand-in for the vendor library's devmgr.api.symbol.DriveStatus: only the members this project calls.
package devmgr.api.symbol;

public enum DriveStatus {
    bypassed, failed, optimal, removed, unresponsive
}
