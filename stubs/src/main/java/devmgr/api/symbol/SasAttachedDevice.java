// Stand-in for the vendor library's devmgr.api.symbol.SasAttachedDevice: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SasAttachedDevice implements Serializable {
    private SasAttachedDeviceData sasAttachedDeviceData;

    public SasAttachedDeviceData getSasAttachedDeviceData() {
        return sasAttachedDeviceData;
    }

    public void setSasAttachedDeviceData(SasAttachedDeviceData sasAttachedDeviceData) {
        this.sasAttachedDeviceData = sasAttachedDeviceData;
    }
}
