// Stand-in for the vendor library's devmgr.api.symbol.SamlServiceEventDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SamlServiceEventDesc implements Serializable {
    private SamlServiceEvent samlServiceEvent;
    private SamlServiceEntityId idpEntityId;
    private SamlServiceAssertionRejectedCause assertionRejectedCause;

    public SamlServiceEvent getSamlServiceEvent() {
        return samlServiceEvent;
    }

    public void setSamlServiceEvent(SamlServiceEvent samlServiceEvent) {
        this.samlServiceEvent = samlServiceEvent;
    }

    public SamlServiceEntityId getIdpEntityId() {
        return idpEntityId;
    }

    public void setIdpEntityId(SamlServiceEntityId idpEntityId) {
        this.idpEntityId = idpEntityId;
    }

    public SamlServiceAssertionRejectedCause getAssertionRejectedCause() {
        return assertionRejectedCause;
    }

    public void setAssertionRejectedCause(SamlServiceAssertionRejectedCause assertionRejectedCause) {
        this.assertionRejectedCause = assertionRejectedCause;
    }
}
