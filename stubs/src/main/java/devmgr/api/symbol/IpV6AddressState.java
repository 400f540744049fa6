// Stand-in for the vendor library's devmgr.api.symbol.IpV6AddressState: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IpV6AddressState implements Serializable {
    private static final long serialVersionUID = 1L;
    private IpV6AddressType addressType;
    private IpConfigState interfaceAddressState;
    private IpV6RouterAddressState routerAddressState;

    public IpV6AddressType getAddressType() {
        return addressType;
    }

    public void setAddressType(IpV6AddressType addressType) {
        this.addressType = addressType;
    }

    public IpConfigState getInterfaceAddressState() {
        return interfaceAddressState;
    }

    public void setInterfaceAddressState(IpConfigState interfaceAddressState) {
        this.interfaceAddressState = interfaceAddressState;
    }

    public IpV6RouterAddressState getRouterAddressState() {
        return routerAddressState;
    }

    public void setRouterAddressState(IpV6RouterAddressState routerAddressState) {
        this.routerAddressState = routerAddressState;
    }
}
