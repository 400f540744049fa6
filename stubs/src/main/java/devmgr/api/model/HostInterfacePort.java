// Stand-in for the vendor library's devmgr.api.model.HostInterfacePort: only the members this project calls.
package devmgr.api.model;

import java.io.Serializable;

/** A host-side I/O port of a controller, whatever its protocol. */
public interface HostInterfacePort extends Identifiable, Serializable {
    String getInterfaceId();

    /** The port's address as users know it (WWPN, IQN, SAS address, GUID, MAC). */
    String getNiceAddressId();

    void setControllerId(String controllerId);
}
