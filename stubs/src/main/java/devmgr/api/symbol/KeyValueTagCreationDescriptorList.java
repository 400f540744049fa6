// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagCreationDescriptorList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagCreationDescriptorList implements Serializable {
    private KeyValueTagCreationDescriptor[] descriptorList;

    public KeyValueTagCreationDescriptor[] getDescriptorList() {
        return descriptorList;
    }

    public void setDescriptorList(KeyValueTagCreationDescriptor[] descriptorList) {
        this.descriptorList = descriptorList;
    }
}
