// Stand-in for the vendor library's devmgr.api.symbol.CpuUtilizationStats: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CpuUtilizationStats implements Serializable {
    private static final long serialVersionUID = 1L;
    private int maxCpuUtilization;
    private int ssqCpuUtilization;
    private int sumCpuUtilization;

    public int getMaxCpuUtilization() {
        return maxCpuUtilization;
    }

    public CpuUtilizationStats setMaxCpuUtilization(int maxCpuUtilization) {
        this.maxCpuUtilization = maxCpuUtilization;
        return this;
    }

    public int getSsqCpuUtilization() {
        return ssqCpuUtilization;
    }

    public CpuUtilizationStats setSsqCpuUtilization(int ssqCpuUtilization) {
        this.ssqCpuUtilization = ssqCpuUtilization;
        return this;
    }

    public int getSumCpuUtilization() {
        return sumCpuUtilization;
    }

    public CpuUtilizationStats setSumCpuUtilization(int sumCpuUtilization) {
        this.sumCpuUtilization = sumCpuUtilization;
        return this;
    }
}
