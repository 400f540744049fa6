// Stand-in for the vendor library's devmgr.api.model.SasInterfacePort: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.SasInterface;

/** A SAS host port; its address is the port's SAS identifier when the array reports it. */
public class SasInterfacePort extends SasInterface implements HostInterfacePort {
    private String controllerId;

    @Override
    public String getInterfaceId() {
        return getInterfaceRef();
    }

    @Override
    public String getNiceAddressId() {
        return getIocPort() == null || getIocPort().getPortTypeData() == null ? null
                : withColons(getIocPort().getPortTypeData().getPortIdentifier());
    }

    public String getControllerId() {
        return controllerId;
    }

    @Override
    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }

    /** "2000a0b8" becomes "20:00:a0:b8". */
    private static String withColons(String hex) {
        return hex == null ? null : hex.replaceAll("(..)(?!$)", "$1:");
    }
}
