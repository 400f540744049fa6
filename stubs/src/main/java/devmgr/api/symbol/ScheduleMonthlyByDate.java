// Stand-in for the vendor library's devmgr.api.symbol.ScheduleMonthlyByDate: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScheduleMonthlyByDate implements Serializable {
    private MonthOfYear[] monthsOfYear;
    private DayOfMonth[] daysOfMonth;
    private DailySchedule dailySchedule;

    public MonthOfYear[] getMonthsOfYear() {
        return monthsOfYear;
    }

    public void setMonthsOfYear(MonthOfYear[] monthsOfYear) {
        this.monthsOfYear = monthsOfYear;
    }

    public DayOfMonth[] getDaysOfMonth() {
        return daysOfMonth;
    }

    public void setDaysOfMonth(DayOfMonth[] daysOfMonth) {
        this.daysOfMonth = daysOfMonth;
    }

    public DailySchedule getDailySchedule() {
        return dailySchedule;
    }

    public void setDailySchedule(DailySchedule dailySchedule) {
        this.dailySchedule = dailySchedule;
    }
}
