// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupConnectivityTestType: only the members this project calls.
package devmgr.api.symbol;

public enum AsyncMirrorGroupConnectivityTestType {
    basicConnectivityTest, linkBandwidthTest, linkLatencyTest
}
