// Stand-in for the vendor library's devmgr.api.symbol.RemoteCommunicationCheckSample: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/** One call of a remote mirror communication test: its round trip to the peer array, in microseconds. */
public class RemoteCommunicationCheckSample implements Serializable {
    private long roundTripTime;

    public long getRoundTripTime() {
        return roundTripTime;
    }

    public void setRoundTripTime(long roundTripTime) {
        this.roundTripTime = roundTripTime;
    }
}
