// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroupAddMemberDescriptorList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroupAddMemberDescriptorList implements Serializable {
    private PITConsistencyGroupAddMemberDescriptor[] addMember;

    public PITConsistencyGroupAddMemberDescriptor[] getAddMember() {
        return addMember;
    }

    public void setAddMember(PITConsistencyGroupAddMemberDescriptor[] addMember) {
        this.addMember = addMember;
    }
}
