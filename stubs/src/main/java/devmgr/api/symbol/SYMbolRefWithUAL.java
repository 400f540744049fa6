// Stand-in for the vendor library's devmgr.api.symbol.SYMbolRefWithUAL: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SYMbolRefWithUAL implements Serializable {
    private String ref;
    private String label;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
