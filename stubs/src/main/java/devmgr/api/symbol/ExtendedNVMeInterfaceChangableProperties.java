// Stand-in for the vendor library's devmgr.api.symbol.ExtendedNVMeInterfaceChangableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ExtendedNVMeInterfaceChangableProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    private NVMeoFRDMAProvider rdmaProvider;
    private NVMeoFIbChangeableProperties ibProperties;
    private NVMeoFRoceV2ChangeableProperties roceV2Properties;

    public NVMeoFRDMAProvider getRdmaProvider() {
        return rdmaProvider;
    }

    public void setRdmaProvider(NVMeoFRDMAProvider rdmaProvider) {
        this.rdmaProvider = rdmaProvider;
    }

    public NVMeoFIbChangeableProperties getIbProperties() {
        return ibProperties;
    }

    public void setIbProperties(NVMeoFIbChangeableProperties ibProperties) {
        this.ibProperties = ibProperties;
    }

    public NVMeoFRoceV2ChangeableProperties getRoceV2Properties() {
        return roceV2Properties;
    }

    public void setRoceV2Properties(NVMeoFRoceV2ChangeableProperties roceV2Properties) {
        this.roceV2Properties = roceV2Properties;
    }
}
