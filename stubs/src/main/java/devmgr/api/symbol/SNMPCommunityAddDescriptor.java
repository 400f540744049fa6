// Stand-in for the vendor library's devmgr.api.symbol.SNMPCommunityAddDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPCommunityAddDescriptor implements Serializable {
    private String communityName;
    private SNMPCommunityPermissions communityPermissions;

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
