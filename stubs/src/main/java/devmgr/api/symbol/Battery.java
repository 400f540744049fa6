// Stand-in for the vendor library's devmgr.api.symbol.Battery: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class Battery implements Serializable {
    private static final long serialVersionUID = 1L;
    private String batteryRef;

    public String getBatteryRef() {
        return batteryRef;
    }

    public void setBatteryRef(String batteryRef) {
        this.batteryRef = batteryRef;
    }
}
