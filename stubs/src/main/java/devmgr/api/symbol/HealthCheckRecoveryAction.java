// Stand-in for the vendor library's devmgr.api.symbol.HealthCheckRecoveryAction: only the members this project calls.
package devmgr.api.symbol;

public enum HealthCheckRecoveryAction {
    noAction, callSupport, correctRecoveryFailures, waitLonglivedOps
}
