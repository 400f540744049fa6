// Stand-in for the vendor library's devmgr.api.symbol.SecurityAuditLogEventDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SecurityAuditLogEventDesc implements Serializable {
    private SecurityAuditLogFullPolicy currentAuditLogFullPolicy;
    private SecurityAuditLogEventData eventData;

    public SecurityAuditLogFullPolicy getCurrentAuditLogFullPolicy() {
        return currentAuditLogFullPolicy;
    }

    public void setCurrentAuditLogFullPolicy(SecurityAuditLogFullPolicy currentAuditLogFullPolicy) {
        this.currentAuditLogFullPolicy = currentAuditLogFullPolicy;
    }

    public SecurityAuditLogEventData getEventData() {
        return eventData;
    }

    public void setEventData(SecurityAuditLogEventData eventData) {
        this.eventData = eventData;
    }
}
