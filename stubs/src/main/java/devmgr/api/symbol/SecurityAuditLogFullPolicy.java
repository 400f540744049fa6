// Stand-in for the vendor library's devmgr.api.symbol.SecurityAuditLogFullPolicy: only the members this project calls.
package devmgr.api.symbol;

public enum SecurityAuditLogFullPolicy {
    overwrite, manualClear
}
