// Stand-in for the vendor library's devmgr.api.symbol.NtpAcquisitionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NtpAcquisitionDescriptor implements Serializable {
    private NetworkAddress[] ntpServers;

    public NetworkAddress[] getNtpServers() {
        return ntpServers;
    }

    public void setNtpServers(NetworkAddress[] ntpServers) {
        this.ntpServers = ntpServers;
    }
}
