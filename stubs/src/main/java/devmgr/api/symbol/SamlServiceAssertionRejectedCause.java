// Stand-in for the vendor library's devmgr.api.symbol.SamlServiceAssertionRejectedCause: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SamlServiceAssertionRejectedCause implements Serializable {
    private SamlServiceEntityId idpEntityId;
    private SamlServiceAssertionRejectReason rejectReason;

    public SamlServiceEntityId getIdpEntityId() {
        return idpEntityId;
    }

    public void setIdpEntityId(SamlServiceEntityId idpEntityId) {
        this.idpEntityId = idpEntityId;
    }

    public SamlServiceAssertionRejectReason getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(SamlServiceAssertionRejectReason rejectReason) {
        this.rejectReason = rejectReason;
    }
}
