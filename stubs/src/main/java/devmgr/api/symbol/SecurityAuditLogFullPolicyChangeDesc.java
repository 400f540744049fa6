// Stand-in for the vendor library's devmgr.api.symbol.SecurityAuditLogFullPolicyChangeDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SecurityAuditLogFullPolicyChangeDesc implements Serializable {
    private SecurityAuditLogFullPolicy previousAuditLogFullPolicy;

    public SecurityAuditLogFullPolicy getPreviousAuditLogFullPolicy() {
        return previousAuditLogFullPolicy;
    }

    public void setPreviousAuditLogFullPolicy(SecurityAuditLogFullPolicy previousAuditLogFullPolicy) {
        this.previousAuditLogFullPolicy = previousAuditLogFullPolicy;
    }
}
