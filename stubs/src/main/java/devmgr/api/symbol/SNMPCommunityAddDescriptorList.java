// Stand-in for the vendor library's devmgr.api.symbol.SNMPCommunityAddDescriptorList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPCommunityAddDescriptorList implements Serializable {
    private SNMPCommunityAddDescriptor[] communityAddDescriptor;

    public SNMPCommunityAddDescriptor[] getCommunityAddDescriptor() {
        return communityAddDescriptor;
    }

    public void setCommunityAddDescriptor(SNMPCommunityAddDescriptor[] communityAddDescriptor) {
        this.communityAddDescriptor = communityAddDescriptor;
    }
}
