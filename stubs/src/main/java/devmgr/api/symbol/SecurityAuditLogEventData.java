// Stand-in for the vendor library's devmgr.api.symbol.SecurityAuditLogEventData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SecurityAuditLogEventData implements Serializable {
    private SecurityAuditLogEvent auditLogEvent;
    private SecurityAuditLogFullPolicyChangeDesc fullPolicyChange;

    public SecurityAuditLogEvent getAuditLogEvent() {
        return auditLogEvent;
    }

    public void setAuditLogEvent(SecurityAuditLogEvent auditLogEvent) {
        this.auditLogEvent = auditLogEvent;
    }

    public SecurityAuditLogFullPolicyChangeDesc getFullPolicyChange() {
        return fullPolicyChange;
    }

    public void setFullPolicyChange(SecurityAuditLogFullPolicyChangeDesc fullPolicyChange) {
        this.fullPolicyChange = fullPolicyChange;
    }
}
