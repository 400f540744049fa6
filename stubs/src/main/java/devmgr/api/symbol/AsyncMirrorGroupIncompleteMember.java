// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupIncompleteMember: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupIncompleteMember implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private String memberRef;
    private String primaryVolUserLabel;

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public String getMemberRef() {
        return memberRef;
    }

    public void setMemberRef(String memberRef) {
        this.memberRef = memberRef;
    }

    public String getPrimaryVolUserLabel() {
        return primaryVolUserLabel;
    }

    public void setPrimaryVolUserLabel(String primaryVolUserLabel) {
        this.primaryVolUserLabel = primaryVolUserLabel;
    }
}
