// Stand-in for the vendor library's devmgr.api.symbol.AbstractVolRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AbstractVolRefList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] abstractVolRef;

    public String[] getAbstractVolRef() {
        return abstractVolRef;
    }

    public void setAbstractVolRef(String[] abstractVolRef) {
        this.abstractVolRef = abstractVolRef;
    }
}
