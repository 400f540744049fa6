// Stand-in for the vendor library's devmgr.api.symbol.DrivePfaReason: only the members this project calls.
package devmgr.api.symbol;

public enum DrivePfaReason {
    dataLoss
}
