// Stand-in for the vendor library's devmgr.api.symbol.SNMPTrapDestinationAddDescriptorList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPTrapDestinationAddDescriptorList implements Serializable {
    private SNMPTrapDestinationAddDescriptor[] trapDestinationAddDescriptor;

    public SNMPTrapDestinationAddDescriptor[] getTrapDestinationAddDescriptor() {
        return trapDestinationAddDescriptor;
    }

    public void setTrapDestinationAddDescriptor(SNMPTrapDestinationAddDescriptor[] trapDestinationAddDescriptor) {
        this.trapDestinationAddDescriptor = trapDestinationAddDescriptor;
    }
}
