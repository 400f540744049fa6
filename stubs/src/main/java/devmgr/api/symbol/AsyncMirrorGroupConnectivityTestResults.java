// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupConnectivityTestResults: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupConnectivityTestResults implements Serializable {
    private static final long serialVersionUID = 1L;
    private AsyncMirrorGroupLinkLatencyTestResults linkTestResults;
    private AsyncMirrorGroupLinkBandwidthTestResults bandwidthTestResults;

    public AsyncMirrorGroupLinkLatencyTestResults getLinkTestResults() {
        return linkTestResults;
    }

    public void setLinkTestResults(AsyncMirrorGroupLinkLatencyTestResults linkTestResults) {
        this.linkTestResults = linkTestResults;
    }

    public AsyncMirrorGroupLinkBandwidthTestResults getBandwidthTestResults() {
        return bandwidthTestResults;
    }

    public void setBandwidthTestResults(AsyncMirrorGroupLinkBandwidthTestResults bandwidthTestResults) {
        this.bandwidthTestResults = bandwidthTestResults;
    }
}
