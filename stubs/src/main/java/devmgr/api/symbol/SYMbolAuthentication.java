// Stand-in for the vendor library's devmgr.api.symbol.SYMbolAuthentication: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SYMbolAuthentication implements Serializable {
    private long configGeneration;
    private SAIdentifier arrayId;
    private int clientIp;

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

    public int getClientIp() {
        return clientIp;
    }

    public void setClientIp(int clientIp) {
        this.clientIp = clientIp;
    }
}
