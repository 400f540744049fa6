// Stand-in for the vendor library's devmgr.api.symbol.ScheduleWeekly: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScheduleWeekly implements Serializable {
    private DayOfWeek[] daysOfWeek;
    private DailySchedule dailySchedule;

    public DayOfWeek[] getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(DayOfWeek[] daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public DailySchedule getDailySchedule() {
        return dailySchedule;
    }

    public void setDailySchedule(DailySchedule dailySchedule) {
        this.dailySchedule = dailySchedule;
    }
}
