// Stand-in for the vendor library's devmgr.api.symbol.ScheduleDaily: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScheduleDaily implements Serializable {
    private DailySchedule dailySchedule;

    public DailySchedule getDailySchedule() {
        return dailySchedule;
    }

    public void setDailySchedule(DailySchedule dailySchedule) {
        this.dailySchedule = dailySchedule;
    }
}
