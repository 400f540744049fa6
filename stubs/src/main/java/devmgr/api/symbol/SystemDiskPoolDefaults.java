// Stand-in for the vendor library's devmgr.api.symbol.SystemDiskPoolDefaults: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Holds four disk pool default values as plain fields; all read zero until their setters are
 * called.
 */
public class SystemDiskPoolDefaults implements Serializable {
    private long reposGranularity;
    private int minimumDriveCount;
    private int poolUtilizationWarningThreshold;
    private long maxVolumeSynchronousCreationInMegabytes;

    public long getReposGranularity() {
        return reposGranularity;
    }

    public void setReposGranularity(long reposGranularity) {
        this.reposGranularity = reposGranularity;
    }

    public int getMinimumDriveCount() {
        return minimumDriveCount;
    }

    public void setMinimumDriveCount(int minimumDriveCount) {
        this.minimumDriveCount = minimumDriveCount;
    }

    public int getPoolUtilizationWarningThreshold() {
        return poolUtilizationWarningThreshold;
    }

    public void setPoolUtilizationWarningThreshold(int poolUtilizationWarningThreshold) {
        this.poolUtilizationWarningThreshold = poolUtilizationWarningThreshold;
    }

    public long getMaxVolumeSynchronousCreationInMegabytes() {
        return maxVolumeSynchronousCreationInMegabytes;
    }

    public void setMaxVolumeSynchronousCreationInMegabytes(long maxVolumeSynchronousCreationInMegabytes) {
        this.maxVolumeSynchronousCreationInMegabytes = maxVolumeSynchronousCreationInMegabytes;
    }
}
