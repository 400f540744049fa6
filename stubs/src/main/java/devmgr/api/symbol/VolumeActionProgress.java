// Stand-in for the vendor library's devmgr.api.symbol.VolumeActionProgress: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeActionProgress implements Serializable {
    private int percentComplete;
    private int timeToCompletion;

    public int getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public int getTimeToCompletion() {
        return timeToCompletion;
    }

    public void setTimeToCompletion(int timeToCompletion) {
        this.timeToCompletion = timeToCompletion;
    }
}
