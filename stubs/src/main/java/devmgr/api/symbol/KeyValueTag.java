// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTag: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTag implements Serializable {
    private String keyValueTagRef;
    private String key;
    private String value;

    public String getKeyValueTagRef() {
        return keyValueTagRef;
    }

    public void setKeyValueTagRef(String keyValueTagRef) {
        this.keyValueTagRef = keyValueTagRef;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
