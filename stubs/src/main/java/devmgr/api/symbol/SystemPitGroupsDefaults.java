// Stand-in for the vendor library's devmgr.api.symbol.SystemPitGroupsDefaults: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Holds three repository defaults as plain fields; percentages and thresholds are ints, the
 * minimum capacity a long in bytes.
 */
public class SystemPitGroupsDefaults implements Serializable {
    private int defaultRepositoryCapacityAsPercentOfBaseCapacity;
    private int defaultRepositoryUtilizationWarningThreshold;
    private long minimumRepositoryCapacityInBytes;

    public int getDefaultRepositoryCapacityAsPercentOfBaseCapacity() {
        return defaultRepositoryCapacityAsPercentOfBaseCapacity;
    }

    public void setDefaultRepositoryCapacityAsPercentOfBaseCapacity(int defaultRepositoryCapacityAsPercentOfBaseCapacity) {
        this.defaultRepositoryCapacityAsPercentOfBaseCapacity = defaultRepositoryCapacityAsPercentOfBaseCapacity;
    }

    public int getDefaultRepositoryUtilizationWarningThreshold() {
        return defaultRepositoryUtilizationWarningThreshold;
    }

    public void setDefaultRepositoryUtilizationWarningThreshold(int defaultRepositoryUtilizationWarningThreshold) {
        this.defaultRepositoryUtilizationWarningThreshold = defaultRepositoryUtilizationWarningThreshold;
    }

    public long getMinimumRepositoryCapacityInBytes() {
        return minimumRepositoryCapacityInBytes;
    }

    public void setMinimumRepositoryCapacityInBytes(long minimumRepositoryCapacityInBytes) {
        this.minimumRepositoryCapacityInBytes = minimumRepositoryCapacityInBytes;
    }
}
