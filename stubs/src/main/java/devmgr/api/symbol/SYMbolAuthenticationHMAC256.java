// Stand-in for the vendor library's devmgr.api.symbol.SYMbolAuthenticationHMAC256: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SYMbolAuthenticationHMAC256 implements Serializable {
    private long configGeneration;
    private SAIdentifier arrayId;
    private IpVxAddress clientIp;

    public long getConfigGeneration() {
        return configGeneration;
    }

    public void setConfigGeneration(long configGeneration) {
        this.configGeneration = configGeneration;
    }

    public SAIdentifier getArrayId() {
        return arrayId;
    }

    public void setArrayId(SAIdentifier arrayId) {
        this.arrayId = arrayId;
    }

    public IpVxAddress getClientIp() {
        return clientIp;
    }

    public void setClientIp(IpVxAddress clientIp) {
        this.clientIp = clientIp;
    }
}
