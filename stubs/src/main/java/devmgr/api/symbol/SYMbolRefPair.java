// Stand-in for the vendor library's devmgr.api.symbol.SYMbolRefPair: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SYMbolRefPair implements Serializable {
    private String containerRef;
    private String itemRef;

    public String getContainerRef() {
        return containerRef;
    }

    public void setContainerRef(String containerRef) {
        this.containerRef = containerRef;
    }

    public String getItemRef() {
        return itemRef;
    }

    public void setItemRef(String itemRef) {
        this.itemRef = itemRef;
    }
}
