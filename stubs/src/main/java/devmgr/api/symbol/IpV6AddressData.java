// Stand-in for the vendor library's devmgr.api.symbol.IpV6AddressData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IpV6AddressData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String address;
    private IpV6AddressState addressState;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public IpV6AddressState getAddressState() {
        return addressState;
    }

    public void setAddressState(IpV6AddressState addressState) {
        this.addressState = addressState;
    }
}
