// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagObjectReference: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagObjectReference implements Serializable {
    private KeyValueTagObjectReferenceType objectType;
    private String volume;
    private String workload;

    public KeyValueTagObjectReferenceType getObjectType() {
        return objectType;
    }

    public void setObjectType(KeyValueTagObjectReferenceType objectType) {
        this.objectType = objectType;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getWorkload() {
        return workload;
    }

    public void setWorkload(String workload) {
        this.workload = workload;
    }
}
