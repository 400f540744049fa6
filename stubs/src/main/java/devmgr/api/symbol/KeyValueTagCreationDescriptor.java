// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagCreationDescriptor implements Serializable {
    private String key;
    private String value;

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
