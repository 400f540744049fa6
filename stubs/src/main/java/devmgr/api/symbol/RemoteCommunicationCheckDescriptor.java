// Stand-in for the vendor library's devmgr.api.symbol.RemoteCommunicationCheckDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RemoteCommunicationCheckDescriptor implements Serializable {
    private String remoteVolume;
    private int numSamples;

    public String getRemoteVolume() {
        return remoteVolume;
    }

    public void setRemoteVolume(String remoteVolume) {
        this.remoteVolume = remoteVolume;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public void setNumSamples(int numSamples) {
        this.numSamples = numSamples;
    }
}
