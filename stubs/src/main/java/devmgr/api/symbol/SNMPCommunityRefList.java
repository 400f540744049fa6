// Stand-in for the vendor library's devmgr.api.symbol.SNMPCommunityRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPCommunityRefList implements Serializable {
    private String[] communityRef;

    public String[] getCommunityRef() {
        return communityRef;
    }

    public void setCommunityRef(String[] communityRef) {
        this.communityRef = communityRef;
    }
}
