// Stand-in for the vendor library's devmgr.api.symbol.ScheduleCalendar: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScheduleCalendar implements Serializable {
    private ScheduleMethod scheduleMethod;
    private ScheduleDaily daily;
    private ScheduleWeekly weekly;
    private ScheduleMonthlyByDate monthlyByDate;
    private ScheduleMonthlyByDay monthlyByDay;

    public ScheduleMethod getScheduleMethod() {
        return scheduleMethod;
    }

    public void setScheduleMethod(ScheduleMethod scheduleMethod) {
        this.scheduleMethod = scheduleMethod;
    }

    public ScheduleDaily getDaily() {
        return daily;
    }

    public void setDaily(ScheduleDaily daily) {
        this.daily = daily;
    }

    public ScheduleWeekly getWeekly() {
        return weekly;
    }

    public void setWeekly(ScheduleWeekly weekly) {
        this.weekly = weekly;
    }

    public ScheduleMonthlyByDate getMonthlyByDate() {
        return monthlyByDate;
    }

    public void setMonthlyByDate(ScheduleMonthlyByDate monthlyByDate) {
        this.monthlyByDate = monthlyByDate;
    }

    public ScheduleMonthlyByDay getMonthlyByDay() {
        return monthlyByDay;
    }

    public void setMonthlyByDay(ScheduleMonthlyByDay monthlyByDay) {
        this.monthlyByDay = monthlyByDay;
    }
}
