// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagMappingSetDescriptorList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyValueTagMappingSetDescriptorList implements Serializable {
    private KeyValueTagMappingSetDescriptor[] descriptorList;

    public KeyValueTagMappingSetDescriptor[] getDescriptorList() {
        return descriptorList;
    }

    public void setDescriptorList(KeyValueTagMappingSetDescriptor[] descriptorList) {
        this.descriptorList = descriptorList;
    }
}
