// Stand-in for the vendor library's devmgr.api.symbol.SNMPCommunity: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPCommunity implements Serializable {
    private String communityRef;
    private String communityName;
    private SNMPCommunityPermissions communityPermissions;

    public String getCommunityRef() {
        return communityRef;
    }

    public void setCommunityRef(String communityRef) {
        this.communityRef = communityRef;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public SNMPCommunityPermissions getCommunityPermissions() {
        return communityPermissions;
    }

    public void setCommunityPermissions(SNMPCommunityPermissions communityPermissions) {
        this.communityPermissions = communityPermissions;
    }
}
