// Stand-in for the vendor library's devmgr.api.symbol.TargetPortal: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Holds a portal's group tag, TCP port and IP address.
 */
public class TargetPortal implements Serializable {
    private int groupTag;
    private int tcpListenPort;
    private IpVxAddress ipAddress;

    public int getGroupTag() {
        return groupTag;
    }

    public void setGroupTag(int groupTag) {
        this.groupTag = groupTag;
    }

    public int getTcpListenPort() {
        return tcpListenPort;
    }

    public void setTcpListenPort(int tcpListenPort) {
        this.tcpListenPort = tcpListenPort;
    }

    public IpVxAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(IpVxAddress ipAddress) {
        this.ipAddress = ipAddress;
    }
}
