// Stand-in for the vendor library's devmgr.api.symbol.DailySchedule: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/** The times of day a schedule runs: timesPerDay runs, the first at startTime, intervalMinutes apart. */
public class DailySchedule implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Minutes after midnight. */
    private int startTime;
    private int intervalMinutes;
    private int timesPerDay;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getIntervalMinutes() {
        return intervalMinutes;
    }

    public void setIntervalMinutes(int intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
    }

    public int getTimesPerDay() {
        return timesPerDay;
    }

    public void setTimesPerDay(int timesPerDay) {
        this.timesPerDay = timesPerDay;
    }
}
