// Stand-in for the vendor library's devmgr.api.symbol.SamlServiceEntityId: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SamlServiceEntityId implements Serializable {
    private String entityId;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
