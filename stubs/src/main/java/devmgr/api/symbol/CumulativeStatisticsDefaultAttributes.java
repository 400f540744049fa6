// Stand-in for the vendor library's devmgr.api.symbol.CumulativeStatisticsDefaultAttributes: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CumulativeStatisticsDefaultAttributes implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean lowHighSamplingSupported;

    public boolean isLowHighSamplingSupported() {
        return lowHighSamplingSupported;
    }

    public void setLowHighSamplingSupported(boolean lowHighSamplingSupported) {
        this.lowHighSamplingSupported = lowHighSamplingSupported;
    }
}
