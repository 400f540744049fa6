// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagMappingDeletionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagMappingDeletionDescriptor implements Serializable {
    private KeyValueTagObjectReference associatedObject;

    public KeyValueTagObjectReference getAssociatedObject() {
        return associatedObject;
    }

    public void setAssociatedObject(KeyValueTagObjectReference associatedObject) {
        this.associatedObject = associatedObject;
    }
}
