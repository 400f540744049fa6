// Stand-in for the vendor library's devmgr.api.symbol.ScheduleMonthlyByDay: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScheduleMonthlyByDay implements Serializable {
    private MonthOfYear[] monthsOfYear;

    public MonthOfYear[] getMonthsOfYear() {
        return monthsOfYear;
    }

    public void setMonthsOfYear(MonthOfYear[] monthsOfYear) {
        this.monthsOfYear = monthsOfYear;
    }
}
