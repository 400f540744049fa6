// Stand-in for the vendor library's devmgr.api.symbol.SecurityAuditLogEvent: only the members this project calls.
package devmgr.api.symbol;

public enum SecurityAuditLogEvent {
    warnThresh, full, cleared, fullPolicyChg
}
