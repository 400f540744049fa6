// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagRefList implements Serializable {
    private String[] keyValueTagRef;

    public String[] getKeyValueTagRef() {
        return keyValueTagRef;
    }

    public void setKeyValueTagRef(String[] keyValueTagRef) {
        this.keyValueTagRef = keyValueTagRef;
    }
}
