// Stand-in for the vendor library's devmgr.api.model.DriveSpindleSpeed: only the members this project calls.
package devmgr.api.model;

/** Drive speed classes; solid-state drives report 0 rpm. */
public enum DriveSpindleSpeed {
    ssd(0),
    rpm5400(5400),
    rpm7200(7200),
    rpm10k(10000),
    rpm15k(15000);

    private final int rpm;

    DriveSpindleSpeed(int rpm) {
        this.rpm = rpm;
    }

    /** The class whose nominal speed is nearest to the reported speed. */
    public static DriveSpindleSpeed normalize(int reportedRpm) {
        DriveSpindleSpeed best = ssd;
        for (DriveSpindleSpeed s : values()) {
            if (Math.abs((long) reportedRpm - s.rpm) < Math.abs((long) reportedRpm - best.rpm)) {
                best = s;
            }
        }
        return best;
    }
}
