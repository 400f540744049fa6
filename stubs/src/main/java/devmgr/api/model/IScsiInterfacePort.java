// Stand-in for the vendor library's devmgr.api.model.IScsiInterfacePort: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.IscsiInterface;

/** An iSCSI host port; its address is the target's IQN. */
public class IScsiInterfacePort extends IscsiInterface implements HostInterfacePort {
    private String controllerId;
    private String iqn;

    @Override
    public String getInterfaceId() {
        return getInterfaceRef();
    }

    @Override
    public String getNiceAddressId() {
        return iqn;
    }

    public String getControllerId() {
        return controllerId;
    }

    @Override
    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }

    public String getIqn() {
        return iqn;
    }

    public void setIqn(String iqn) {
        this.iqn = iqn;
    }
}
