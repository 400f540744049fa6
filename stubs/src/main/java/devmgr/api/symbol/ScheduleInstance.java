// Stand-in for the vendor library's devmgr.api.symbol.ScheduleInstance: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScheduleInstance implements Serializable {
    private String schedRef;
    private ScheduleAction action;
    private Schedule schedule;

    public String getSchedRef() {
        return schedRef;
    }

    public void setSchedRef(String schedRef) {
        this.schedRef = schedRef;
    }

    public ScheduleAction getAction() {
        return action;
    }

    public void setAction(ScheduleAction action) {
        this.action = action;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public String getId() {
        return schedRef;
    }
}
