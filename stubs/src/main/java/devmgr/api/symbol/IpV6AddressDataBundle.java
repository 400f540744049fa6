// Stand-in for the vendor library's devmgr.api.symbol.IpV6AddressDataBundle: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IpV6AddressDataBundle implements Serializable {
    private static final long serialVersionUID = 1L;
    public IpV6AddressData[] value;
}
