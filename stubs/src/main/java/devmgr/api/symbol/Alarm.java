// Stand-in for the vendor library's devmgr.api.symbol.Alarm: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class Alarm implements Serializable {
    private static final long serialVersionUID = 1L;
    private String alarmRef;

    public String getAlarmRef() {
        return alarmRef;
    }

    public void setAlarmRef(String alarmRef) {
        this.alarmRef = alarmRef;
    }
}
