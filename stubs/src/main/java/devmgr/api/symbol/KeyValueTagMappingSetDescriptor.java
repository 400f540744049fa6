// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagMappingSetDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagMappingSetDescriptor implements Serializable {
    private KeyValueTagObjectReference object;
    private KeyValueTagRefList keyValueTagRefList;

    public KeyValueTagObjectReference getObject() {
        return object;
    }

    public void setObject(KeyValueTagObjectReference object) {
        this.object = object;
    }

    public KeyValueTagRefList getKeyValueTagRefList() {
        return keyValueTagRefList;
    }

    public void setKeyValueTagRefList(KeyValueTagRefList keyValueTagRefList) {
        this.keyValueTagRefList = keyValueTagRefList;
    }
}
