// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagMapping: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagMapping implements Serializable {
    private KeyValueTagObjectReference associatedObject;
    private String keyValueTagRef;

    public KeyValueTagObjectReference getAssociatedObject() {
        return associatedObject;
    }

    public void setAssociatedObject(KeyValueTagObjectReference associatedObject) {
        this.associatedObject = associatedObject;
    }

    public String getKeyValueTagRef() {
        return keyValueTagRef;
    }

    public void setKeyValueTagRef(String keyValueTagRef) {
        this.keyValueTagRef = keyValueTagRef;
    }
}
