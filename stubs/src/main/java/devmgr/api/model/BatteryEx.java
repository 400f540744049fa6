// Stand-in for the vendor library's devmgr.api.model.BatteryEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.Battery;
import devmgr.api.symbol.SmartBatteryData;

/** A battery with the array's smart battery data when the array reports it. */
public class BatteryEx extends Battery implements Identifiable {
    private SmartBatteryData smartBatteryData;

    @Override
    public String getId() {
        return getBatteryRef();
    }

    public SmartBatteryData getSmartBatteryData() {
        return smartBatteryData;
    }

    public void setSmartBatteryData(SmartBatteryData smartBatteryData) {
        this.smartBatteryData = smartBatteryData;
    }
}
