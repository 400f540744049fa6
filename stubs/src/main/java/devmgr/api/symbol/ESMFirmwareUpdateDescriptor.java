// Stand-in for the vendor library's devmgr.api.symbol.ESMFirmwareUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ESMFirmwareUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String trayRef;
    private FirmwareUpdateDescriptor firmwareUpdateDescriptor;

    public String getTrayRef() {
        return trayRef;
    }

    public void setTrayRef(String trayRef) {
        this.trayRef = trayRef;
    }

    public FirmwareUpdateDescriptor getFirmwareUpdateDescriptor() {
        return firmwareUpdateDescriptor;
    }

    public void setFirmwareUpdateDescriptor(FirmwareUpdateDescriptor firmwareUpdateDescriptor) {
        this.firmwareUpdateDescriptor = firmwareUpdateDescriptor;
    }
}
