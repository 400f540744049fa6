// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroupView: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroupView implements Serializable {
    private String cgViewRef;
    private String groupRef;
    private String label;

    public String getCgViewRef() {
        return cgViewRef;
    }

    public void setCgViewRef(String cgViewRef) {
        this.cgViewRef = cgViewRef;
    }

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
