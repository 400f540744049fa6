// Stand-in for the vendor library's devmgr.api.symbol.HotSpareCoverageList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HotSpareCoverageList implements Serializable {
    private static final long serialVersionUID = 1L;
    private HotSpareCoverage[] hotSpareCoverage;

    public HotSpareCoverage[] getHotSpareCoverage() {
        return hotSpareCoverage;
    }

    public void setHotSpareCoverage(HotSpareCoverage[] hotSpareCoverage) {
        this.hotSpareCoverage = hotSpareCoverage;
    }
}
