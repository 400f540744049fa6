// Stand-in for the vendor library's devmgr.api.symbol.SmartBatteryData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SmartBatteryData implements Serializable {
}
