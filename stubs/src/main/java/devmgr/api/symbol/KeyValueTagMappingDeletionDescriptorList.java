// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagMappingDeletionDescriptorList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagMappingDeletionDescriptorList implements Serializable {
    private KeyValueTagMappingDeletionDescriptor[] descriptorList;

    public KeyValueTagMappingDeletionDescriptor[] getDescriptorList() {
        return descriptorList;
    }

    public void setDescriptorList(KeyValueTagMappingDeletionDescriptor[] descriptorList) {
        this.descriptorList = descriptorList;
    }
}
