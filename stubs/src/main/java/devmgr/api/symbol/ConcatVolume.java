// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolume: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class ConcatVolume implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String concatVolRef;
    private long aggregateCapacity;
    private VolumeMediaScanParams mediaScanParams;

    public String getConcatVolRef() {
        return concatVolRef;
    }

    public void setConcatVolRef(String concatVolRef) {
        this.concatVolRef = concatVolRef;
    }

    public long getAggregateCapacity() {
        return aggregateCapacity;
    }

    public void setAggregateCapacity(long aggregateCapacity) {
        this.aggregateCapacity = aggregateCapacity;
    }

    public VolumeMediaScanParams getMediaScanParams() {
        return mediaScanParams;
    }

    public void setMediaScanParams(VolumeMediaScanParams mediaScanParams) {
        this.mediaScanParams = mediaScanParams;
    }

    public String getId() {
        return concatVolRef;
    }
}
